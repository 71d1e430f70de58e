package com.quatetec.microbeJ;

import java.io.Serializable;

/**
 * Feature type Shift; it detects through Feature.getFeature.
 */
public class Shift extends Feature implements Serializable {

	private static final long serialVersionUID = 1L;

	public Shift() {
	}

	@Override
	public String getTitle() {
		return "Shift";
	}
}
