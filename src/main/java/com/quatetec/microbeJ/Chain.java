/*
 * Same as Bacteria except for the title, so code can tell a chain of cells apart from a single
 * cell.
 */
package com.quatetec.microbeJ;

import java.io.Serializable;

/**
 * A chain of attached cells; setChain lists the cells as its members.
 */
public class Chain extends Bacteria implements Serializable
{
	private static final long serialVersionUID = 1L;

	public Chain(int mode, String id, Shape shape, Parameter parameter)
	{
		super(mode, id, shape, parameter);
	}

	@Override
	public String getTitle()
	{
		return "Chain";
	}
}
