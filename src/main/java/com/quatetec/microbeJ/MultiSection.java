/*
 * A Feature subclass that only overrides its title, "MultiSection"; everything else comes from
 * Feature.
 */
package com.quatetec.microbeJ;

import java.io.Serializable;

/**
 * Feature type MultiSection; it detects through Feature.getFeature.
 */
public class MultiSection extends Feature implements Serializable {

	private static final long serialVersionUID = 1L;

	public MultiSection() {
	}

	@Override
	public String getTitle() {
		return "MultiSection";
	}
}
