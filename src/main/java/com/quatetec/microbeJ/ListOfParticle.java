/*
 * Base store for one kind of detected particle. Particles are grouped in lists under an integer
 * image position, kept in ascending position order, next to the Parameter built from the given
 * properties. Subclasses supply the label, the particle factory and the panels. put is the single
 * insertion path that add and set lead into, and it also advances the increment used to name new
 * particles. Listeners are transient, so they are lost when the list is saved and read back and
 * must be registered again.
 */
package com.quatetec.microbeJ;

import com.quatetec.resultJ.ImCalibration;
import com.quatetec.resultJ.ImPosition;
import com.quatetec.resultJ.Property;
import com.quatetec.resultJ.panels.EditListPanel;
import com.quatetec.resultJ.panels.ParameterPanel;
import com.quatetec.resultJ.panels.ParentPanel;

import ij.gui.Roi;
import ij.process.ByteProcessor;
import ij.process.ImageProcessor;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.TreeMap;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The particles of one kind found in an image, listed by image position, with the settings they
 * were detected with.
 */
public abstract class ListOfParticle implements Serializable
{
	/**
	 * A TreeMap, so toArray() returns particles ordered by position, then by insertion order
	 * within a position.
	 */
	private final TreeMap<Integer, ArrayList<Particle>> particles = new TreeMap<Integer, ArrayList<Particle>>();
	private final Parameter parameters;
	/**
	 * Counts the counted puts, not the current size: remove leaves it unchanged and only clear
	 * resets it.
	 */
	private int increment;
	private transient ArrayList<ChangeListener> listeners;

	private static final long serialVersionUID = 1L;

	public ListOfParticle(Property property)
	{
		// A null property gives default settings instead of failing.
		this.parameters = property != null ? new Parameter(property) : new Parameter();
	}

	public abstract String getLabel();

	public abstract Particle newParticle(Roi roi, ImPosition position);

	public abstract ParameterPanel newParameterPanel(ParentPanel parent);

	public abstract EditListPanel getEditPanel(boolean isSaveActive);

	public abstract ListOfParticle newList();

	/**
	 * Adds the particle at the image position index.
	 */
	public void put(int index, Particle particle)
	{
		put(index, particle, true);
	}

	/**
	 * Adds the particle at the image position index; count adds it to the number getIncrement
	 * names new particles from.
	 */
	public void put(int index, Particle particle, boolean count)
	{
		ArrayList<Particle> list = particles.get(index);
		// Position lists are created on demand; a list emptied by remove stays in the map.
		if (list == null)
		{
			list = new ArrayList<Particle>();
			particles.put(index, list);
		}
		list.add(particle);
		if (count) increment++;
	}

	public void add(int index, Particle particle)
	{
		put(index, particle);
	}

	/**
	 * Removes the particle from its image position.
	 */
	public void remove(Particle particle)
	{
		// Scans every position instead of the particle's own, dropping at most the first equal
		// entry from each list; the increment is not lowered.
		for (ArrayList<Particle> list : particles.values()) list.remove(particle);
	}

	/**
	 * Removes every particle; new particles are named from 0 again.
	 */
	public void clear()
	{
		particles.clear();
		increment = 0;
	}

	/**
	 * Adds the particles of a collection at their image position, or those of another list.
	 */
	public void set(Object object)
	{
		if (object instanceof ListOfParticle)
		{
			// Each particle is filed under its own ImPosition, and every one counts toward the
			// increment.
			for (Particle particle : ((ListOfParticle)object).toArray()) put(particle.getImPosition().getPosition(), particle);
		}
		else if (object instanceof Collection)
		{
			for (Object particle : (Collection)object)
			{
				// Elements that are not particles are skipped, and an object that is neither a
				// list nor a collection adds nothing.
				if (particle instanceof Particle) put(((Particle)particle).getImPosition().getPosition(), (Particle)particle);
			}
		}
	}

	/**
	 * All the particles, by image position.
	 */
	public Particle[] toArray()
	{
		ArrayList<Particle> all = new ArrayList<Particle>();
		for (ArrayList<Particle> list : particles.values()) all.addAll(list);
		return all.toArray(new Particle[0]);
	}

	/**
	 * The particles at the image position index.
	 */
	public Particle[] toArray(int index)
	{
		ArrayList<Particle> list = particles.get(index);
		return list != null ? list.toArray(new Particle[0]) : new Particle[0];
	}

	/**
	 * Tells the listener when the particles have changed.
	 */
	public void addChangeListener(ChangeListener listener)
	{
		if (listeners == null) listeners = new ArrayList<ChangeListener>();
		listeners.add(listener);
	}

	/**
	 * Tells the listeners that the particles have changed.
	 */
	public void fireStateChanged()
	{
		if (listeners == null) return;
		// Each listener gets its own event, with this list as the source.
		for (ChangeListener listener : listeners) listener.stateChanged(new ChangeEvent(this));
	}

	/**
	 * The number of particles put so far, which names the next one.
	 */
	public int getIncrement()
	{
		return increment;
	}

	public Parameter getParameters()
	{
		return parameters;
	}

	public ImCalibration getCalibration()
	{
		return parameters.getCalibration();
	}

	/**
	 * Writes the list to a file, which load reads back.
	 */
	public void save(String path) throws IOException
	{
		// Uses Java serialization for the whole list, parameters and particles included; the
		// transient listeners are not written.
		ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(path));
		oos.writeObject(this);
		oos.close();
	}

	/**
	 * True when the number of objects found at a position is outside the range the settings allow
	 * (SLICE_EXCLUSION on, SLICE_EXCLUSION_MIN to SLICE_EXCLUSION_MAX): the position is then left
	 * out.
	 */
	public static boolean isSliceExluded(int count, Parameter parameters, ImPosition position)
	{
		// With SLICE_EXCLUSION off, nothing is excluded. With it on, a minimum of 2 and a maximum
		// of 10 exclude a count of 1 or 11.
		return parameters.getB("SLICE_EXCLUSION", false)
			&& !parameters.getRange("SLICE_EXCLUSION_MIN", "SLICE_EXCLUSION_MAX", 0, Double.MAX_VALUE).contains(count);
	}

	/**
	 * A binary mask (objects 255) of the particles' rois.
	 */
	public static ImageProcessor getMask(ArrayList<Particle> particles, int width, int height)
	{
		// A new ByteProcessor is all 0, so pixels outside every roi stay background; particles
		// without a roi are skipped.
		ByteProcessor mask = new ByteProcessor(width, height);
		mask.setValue(255);
		for (Particle particle : particles)
		{
			Roi roi = particle.getRoi();
			if (roi != null) mask.fill(roi);
		}
		return mask;
	}
}
