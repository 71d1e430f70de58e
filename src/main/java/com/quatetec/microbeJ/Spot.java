package com.quatetec.microbeJ;

import java.io.Serializable;

/**
 * Feature type Spot; it detects through Feature.getFeature.
 */
public class Spot extends Feature implements Serializable {

	private static final long serialVersionUID = 1L;

	public Spot() {
	}

	@Override
	public String getTitle() {
		return "Spot";
	}
}
