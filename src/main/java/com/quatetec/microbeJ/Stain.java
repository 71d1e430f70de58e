package com.quatetec.microbeJ;

import java.io.Serializable;

/**
 * Feature type Stain; it detects through Feature.getFeature.
 */
public class Stain extends Feature implements Serializable {

	private static final long serialVersionUID = 1L;

	public Stain() {
	}

	@Override
	public String getTitle() {
		return "Stain";
	}
}
