/*
 * A Feature subclass whose only own behaviour is the title "Nucleus".
 */
package com.quatetec.microbeJ;

import java.io.Serializable;

/**
 * Feature type Nucleus; it detects through Feature.getFeature.
 */
public class Nucleus extends Feature implements Serializable {

	private static final long serialVersionUID = 1L;

	public Nucleus() {
	}

	@Override
	public String getTitle() {
		return "Nucleus";
	}
}
