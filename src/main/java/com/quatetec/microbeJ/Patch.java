/*
 * Adds no state or logic to Feature; its only own behaviour is reporting the fixed title "Patch".
 */
package com.quatetec.microbeJ;

import java.io.Serializable;

/**
 * Feature type Patch; it detects through Feature.getFeature.
 */
public class Patch extends Feature implements Serializable {

	private static final long serialVersionUID = 1L;

	public Patch() {
	}

	@Override
	public String getTitle() {
		return "Patch";
	}
}
