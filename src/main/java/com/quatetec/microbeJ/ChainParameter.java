/*
 * Reads whether a shape class holds chains, together with the association settings used to list
 * the chained cells.
 */
package com.quatetec.microbeJ;

import com.quatetec.resultJ.Property;

import java.io.Serializable;

/**
 * The chain settings of a shape class: whether its objects are chains of attached cells, and how
 * the cells are listed.
 */
public class ChainParameter implements Serializable {

	// -------------------------------------------------------------------------
	// Variables
	// -------------------------------------------------------------------------
	public final boolean active;
	public final Association association;

	private static final long serialVersionUID = 1L;

	// -------------------------------------------------------------------------
	// Constructor(s)
	// -------------------------------------------------------------------------
	/**
	 * Reads the keys after the prefix, e.g. "SHAPE_0_CHAIN" and "SHAPE_0_CHAIN_ASSOCIATION_RESULT_MODE".
	 */
	public ChainParameter(Property parameter, String prefix) {
		// When the key is missing the class is not treated as chains.
		active = parameter.getB(prefix + "CHAIN", false);
		// The association keys are nested one level deeper, under prefix + "CHAIN_".
		association = new Association(parameter, prefix + "CHAIN_");
	}
}
