/*
 * Adds no state or logic to Feature; its only own behaviour is reporting the fixed title "Ring".
 */
package com.quatetec.microbeJ;

import java.io.Serializable;

/**
 * Feature type Ring; it detects through Feature.getFeature.
 */
public class Ring extends Feature implements Serializable {

	private static final long serialVersionUID = 1L;

	public Ring() {
	}

	@Override
	public String getTitle() {
		return "Ring";
	}
}
