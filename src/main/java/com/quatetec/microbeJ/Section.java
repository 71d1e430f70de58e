/*
 * Adds no state or logic to Feature; its only own behaviour is reporting the fixed title
 * "Section".
 */
package com.quatetec.microbeJ;

import java.io.Serializable;

/**
 * Feature type Section; it detects through Feature.getFeature.
 */
public class Section extends Feature implements Serializable {

	private static final long serialVersionUID = 1L;

	public Section() {
	}

	@Override
	public String getTitle() {
		return "Section";
	}
}
