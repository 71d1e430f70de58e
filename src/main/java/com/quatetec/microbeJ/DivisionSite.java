/*
 * Differs from the base feature only in its title.
 */
package com.quatetec.microbeJ;

import java.io.Serializable;

/**
 * Feature type DivisionSite; it detects through Feature.getFeature.
 */
public class DivisionSite extends Feature implements Serializable {

	private static final long serialVersionUID = 1L;

	public DivisionSite() {
	}

	@Override
	public String getTitle() {
		return "DivisionSite";
	}
}
