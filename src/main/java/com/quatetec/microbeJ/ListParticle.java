/*
 * An ArrayList of Particle with no behaviour of its own.
 */
package com.quatetec.microbeJ;

import java.util.ArrayList;

/**
 * The particles a detection returns.
 */
public class ListParticle extends ArrayList<Particle>
{
	private static final long serialVersionUID = 1L;
}
