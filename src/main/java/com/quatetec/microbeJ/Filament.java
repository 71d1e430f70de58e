/*
 * A Bacteria subclass that passes 4 as the first constructor argument and reports its title as
 * "Filament"; all other behaviour is inherited.
 */
package com.quatetec.microbeJ;

import java.io.Serializable;

/**
 * A filamentous cell (shape mode 4), whose axis may follow its curves (updateAxis).
 */
public class Filament extends Bacteria implements Serializable
{
	private static final long serialVersionUID = 1L;

	public Filament(String id, Shape shape, Parameter parameter)
	{
		super(4, id, shape, parameter);
	}

	@Override
	public String getTitle()
	{
		return "Filament";
	}
}
