/*
 * Wraps one double in an immutable, serializable value whose text form is RJ.d2s of that number.
 */
package com.quatetec.microbeJ.value;

import com.quatetec.resultJ.RJ;

import java.io.Serializable;

/**
 * A relative position along the cell axis, from 0 at one pole to 1 at the other.
 */
public class LongitudinalPositionValue implements Serializable {

	public final double position;

	private static final long serialVersionUID = 1L;

	public LongitudinalPositionValue(double position) {
		this.position = position;
	}

	@Override
	public String toString() {
		return RJ.d2s(position);
	}
}
