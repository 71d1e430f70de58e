/*
 * Keeps three separate lists of related particles, each chosen by a type constant. Callers add
 * relatives through add and read or clear a list through getList.
 */
package com.quatetec.microbeJ;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The relatives of a particle: the particle it was split from, the cells it is made of and the
 * features found in it.
 */
public class Affiliation implements Serializable
{
	public static final int PARENT = 1;
	public static final int MEMBER = 2;
	public static final int FEATURE = 3;
	private final ArrayList<Particle> parents = new ArrayList<Particle>();
	private final ArrayList<Particle> members = new ArrayList<Particle>();
	private final ArrayList<Particle> features = new ArrayList<Particle>();

	private static final long serialVersionUID = 1L;

	public void add(int type, Particle particle)
	{
		// A null particle is ignored, so the lists never hold null.
		if (particle != null) getList(type).add(particle);
	}

	/**
	 * The relatives of a type: PARENT, MEMBER or FEATURE.
	 */
	public ArrayList<Particle> getList(int type)
	{
		// Any type other than PARENT or FEATURE, for example 0 or 7, selects the member list.
		return type == PARENT ? parents : type == FEATURE ? features : members;
	}
}
