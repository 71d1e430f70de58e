/*
 * Holds bacteria particles and detects them in one image plane. With thresholding, each contour
 * that passes the area limits is tried against the active shape filters in order until one accepts
 * it. Contours no filter accepts go to segmentation or to a failed list. Without thresholding,
 * intensity maxima become particles instead. put wraps every added particle as Bacteria with the
 * list's mode, and load restores a list from a serialized file.
 */
package com.quatetec.microbeJ;

import com.quatetec.microbeJ.panels.BacteriaPanel;
import com.quatetec.microbeJ.panels.EditListOfBacteriaPanel;
import com.quatetec.resultJ.DoublePolygon;
import com.quatetec.resultJ.ImChannel;
import com.quatetec.resultJ.ImPlus;
import com.quatetec.resultJ.ImPosition;
import com.quatetec.resultJ.Property;
import com.quatetec.resultJ.Range;
import com.quatetec.resultJ.panels.EditListPanel;
import com.quatetec.resultJ.panels.ParameterPanel;
import com.quatetec.resultJ.panels.ParentPanel;

import ij.gui.Roi;
import ij.measure.Measurements;
import ij.process.ImageProcessor;
import ij.process.ImageStatistics;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

public class ListOfBacteria extends ListOfParticle implements Serializable
{
	/**
	 * Mode given to every Bacteria this list creates or wraps.
	 */
	public int modeParticle;
	public final static int DEFAULT_MODE = 2;

	private static final long serialVersionUID = 1L;

	public ListOfBacteria()
	{
		this(DEFAULT_MODE);
	}

	public ListOfBacteria(int modeParticle)
	{
		this(modeParticle, null);
	}

	public ListOfBacteria(Property property)
	{
		// The MODE property sets the mode, with DEFAULT_MODE used when it is absent or property is
		// null.
		this(property != null ? property.getI("MODE", DEFAULT_MODE) : DEFAULT_MODE, property);
	}

	public ListOfBacteria(int modeParticle, Property property)
	{
		super(property);
		this.modeParticle = modeParticle;
	}

	@Override
	public String getLabel()
	{
		return "Bacteria";
	}

	@Override
	public void put(int index, Particle particle)
	{
		// Particles of other types are wrapped in a new Bacteria.
		super.put(index, particle instanceof Bacteria?particle:new Bacteria(modeParticle, particle), true);
	}

	public static ArrayList<Particle> get(ImMask mask)
	{
		return get(mask, null);
	}

	/**
	 * Returns the detected particles, an empty list when the slice is excluded, or null when there
	 * is no processor, no active shape, or Escape is pressed. Segmentation depth is one more than
	 * the ancestor's.
	 */
	public static ArrayList<Particle> get(ImMask mask, Particle ancestor)
	{
		ImPosition position = mask.getImPosition();
		int ch = mask.getChannel();
		Parameter parameters = mask.parameters;
		ImPlus imp = parameters.getImage();
		ListParticle listBacteria = new ListParticle();
		int segIndex = ancestor != null?ancestor.getSegmentationIndex() + 1:0;
		boolean segmentEdge = parameters.isSegmentationEdgeActive();
		boolean excludeOnEdges = parameters.isExcludeOnEdges();
		boolean includeHoles = parameters.includeHoles;
		if (parameters.isThresholdActive())
		{
			if (parameters.isDetectionActive())
			{
				// Contours are traced without edge exclusion and with an unbounded area, so that
				// edge and size decisions happen below and rejected contours can still be listed
				// with category 0.
				Shape[] contours = mask.getShape(false, includeHoles, new Range(0, Integer.MAX_VALUE), parameters.getCalibration());
				int shapeCount = contours.length;
				if ((ancestor == null) && isSliceExluded(shapeCount, parameters, position)) return new ArrayList();
				int cutoff = parameters.getCutOff();
				Range area = parameters.area;
				boolean darkBackground = mask.isDarkBackground(parameters);
				ShapeFilter[] shapes = parameters.getShapes();
				int actives = parameters.getActiveShapesCount();
				int first = parameters.getFirstActiveShape();
				double areaMax = parameters.getAreaMax();
				Particle[] shapeParticles = new Particle[shapes.length];
				ImageProcessor ip = mask.getProcessor();
				if ((ip == null) || (actives <= 0)) {
					return null;
				}
				// The ROI is cleared first, so the mean and standard deviation passed to every
				// particle cover the whole plane.
				ip.setRoi((Roi)null);
				ImageStatistics stats = ImageStatistics.getStatistics(ip, Measurements.MEAN + Measurements.STD_DEV, null);

				int tested = 0;
				ArrayList<Particle> failedParticles = new ArrayList();
				ArrayList<Particle> segmentCandidates = new ArrayList();
				int lastShapeActive = 0;
				ImChannel channel = ancestor != null ? ancestor.getChannels() : null;
				// Without an ancestor channel, one is built from the image's channels with this
				// plane at index ch, and the array grows when ch lies beyond it.
				if (channel == null)
				{
					ImageProcessor[] channels = imp != null ? imp.getChannelProcessors(position) : new ImageProcessor[ch + 1];
					if (ch >= channels.length) channels = Arrays.copyOf(channels, ch + 1);
					if (ch >= 0) channels[ch] = mask.getProcessor();
					channel = new ImChannel(ch, channels);
					channel.setMask(mask.getMask());
				}
				for (int i = 0; i < shapes.length; i++)
				{
					if ((shapes[i] != null) && shapes[i].isActive()) shapes[i].setImage(imp);
				}
				for (int i = 0; i < shapeCount; i++)
				{
					Shape contour = contours[i];
					if (contour != null)
					{
						double contourArea = contour.getArea();
						if (tested < cutoff)
						{
							// Only contours counted in tested use up the cutoff; polylines bypass
							// the area test.
							if (((contourArea > 0) && (contourArea >= area.min) && (contourArea <= areaMax)) || contour.isPolyLine())
							{
								
								// Edge-touching contours are listed as rejected unless edge
								// segmentation is on, in which case they are tested normally.
								if (excludeOnEdges && contour.isOnEdge() && !segmentEdge)
								{
									Bacteria rejected = new Bacteria(0, "", contour, parameters);
									rejected.setCategory(0);
									listBacteria.add(rejected);
								}
								else
								{
									tested++;
									Roi outline = contour.getRoi();
									// The first active filter that accepts the particle wins
									// through break; its slot is set to null so the check after
									// the loop knows the contour was placed.
									for (int shapeIndex = 0; shapeIndex < shapes.length; shapeIndex++)
									{
										if ((shapes[shapeIndex] == null) || !shapes[shapeIndex].isActive()) continue;
										lastShapeActive = shapeIndex;
										shapeParticles[shapeIndex] = null;
										// the shape is replaced by its convex hull, the original outline becomes the inner roi
										Roi innerRoi = null;
										if (shapes[shapeIndex].isConvexHullActive())
										{
											innerRoi = outline;
											contour.update(new DoublePolygon(innerRoi, Roi.POLYGON).getConvexHull().getRoi());
										}
										else contour.roi = outline;
										contour.setAncestor(ancestor);
										contour.setShapeIndex(shapeIndex);
										// Chain filters build a Chain, mode 4 builds a Filament,
										// and any other mode builds a Bacteria.
										if (shapes[shapeIndex].isChainActive())
										{
											shapeParticles[shapeIndex] = new Chain(shapes[shapeIndex].mode, "", contour, parameters);
										}
										else if (shapes[shapeIndex].mode == 4) {
											shapeParticles[shapeIndex] = new Filament("", contour, parameters);
										}
										else 
										{
											shapeParticles[shapeIndex] = new Bacteria(shapes[shapeIndex].mode, "", contour, parameters);
										}
										shapeParticles[shapeIndex].setIntensity(ip, stats);
										shapeParticles[shapeIndex].setChannel(channel);
										if (innerRoi != null) shapeParticles[shapeIndex].setInnerRoi(Shape.getSmoothedRoi(innerRoi, shapes[shapeIndex], 1, false));
										shapeParticles[shapeIndex].setCategory(shapeIndex, shapes);
										if (shapeParticles[shapeIndex].isAccepted())
										{
											if ((shapes[shapeIndex].axisCorrection) && (shapeParticles[shapeIndex] instanceof Filament))
											{
												shapeParticles[shapeIndex].updateAxis(ip, shapes[shapeIndex]);
											}
											if (shapes[shapeIndex].feature.isActive()) shapeParticles[shapeIndex].setFeature(channel, shapes[shapeIndex]);
											if (shapes[shapeIndex].isChainActive())
											{
												((Bacteria)shapeParticles[shapeIndex]).setChain(ch, channel, shapes[shapeIndex], darkBackground);
											}
											// Acceptance is checked again because setting features
											// or chain links may revoke it; the particle then goes
											// to segmentation or the failed list, but the filter
											// loop still stops.
											if (shapeParticles[shapeIndex].isAccepted())
											{
												// With chain result mode 1, the chain's members are
												// listed instead of the chain.
												if (shapes[shapeIndex].isChainActive() && shapes[shapeIndex].chain.association.resultMode == 1)
												{
													listBacteria.addAll(shapeParticles[shapeIndex].affiliation.getList(Affiliation.MEMBER));
												}
												else listBacteria.add(shapeParticles[shapeIndex]);
											}
											else if (shapes[shapeIndex].isSegmentationActive()) segmentCandidates.add(shapeParticles[shapeIndex]);
											else failedParticles.add(shapeParticles[shapeIndex]);
											shapeParticles[shapeIndex] = null;
											break;
										}
									}
									// When no filter accepted the contour, the particle built for
									// the first active filter is kept, either for segmentation or
									// as a failure.
									if (shapeParticles[lastShapeActive] != null)
									{
										if (shapes[first].isSegmentationActive()) segmentCandidates.add(shapeParticles[first]);
										else failedParticles.add(shapeParticles[first]);
									}
								}
							}
							else
							{
								Bacteria rejected = new Bacteria(0, "", contour, parameters);
								rejected.setCategory(0);
								listBacteria.add(rejected);
							}
						}
					}
					if (MJ.escapePressed()) return null;
				}
				// tested never passes cutoff, so reaching it means the remaining contours were
				// skipped.
				if (tested >= cutoff)
				{
					MJ.showWarning("Cut-off (" + cutoff + ") has been reached for position " + position);
				}
				if (!segmentCandidates.isEmpty())
				{
					// Each candidate gets the next segmentation index; candidates that segment are
					// replaced by their pieces, and the others are listed as they are.
					for (Particle candidate : segmentCandidates)
					{
						candidate.setSegmentationIndex(segIndex);
						if (candidate.toSegment())
						{
							listBacteria.addAll(candidate.getSegmentation(channel, parameters, darkBackground));
						}
						else
						{
							listBacteria.add(candidate);
						}
					}
					if (MJ.escapePressed()) return null;
				}
				// Failed particles come last, after accepted and segmented ones.
				listBacteria.addAll(failedParticles);
			}
		}
		else
		{
			// Each maximum becomes a Bacteria with the first shape's mode; the mask is then
			// rebuilt from these particles so later calls see their outlines.
			ShapeFilter firstShape = parameters.getShape();
			ListOfMaxima listOfMaxima = new ListOfMaxima();
			listOfMaxima.set(mask, parameters);
			ImageProcessor ip = mask.getProcessor();
			if ((ancestor == null) && isSliceExluded(listOfMaxima.size(), parameters, position)) return new ArrayList();
			Particle[] spots = listOfMaxima.toArray(position.getPosition());
			for (Particle spot : spots)
			{
				if (spot != null)
				{
					Bacteria bacteria = new Bacteria(firstShape.mode, "b", spot, parameters);
					bacteria.setIntensity(ip);
					bacteria.setCategory(parameters.getShapes());
					listBacteria.add(bacteria);
				}
				if (MJ.escapePressed()) return null;
			}
			mask.setMask(listBacteria);
		}
		return listBacteria;
	}


	/**
	 * Null contours, and contours whose area lies outside the first shape's range, are skipped.
	 */
	public void set(Shape[] contours, int position, int mode, Parameter parameter)
	{
		for ( Shape contour : contours)
		{
			if ((contour != null) && (parameter.getShape().area.contains(contour.getArea())))
			{
				Bacteria bacteria = new Bacteria(this.modeParticle, "p", contour, parameter);
				bacteria.setCategory(parameter.getShapes());
				add(position, bacteria);
			}
		}
	}

	@Override
	public Particle newParticle(Roi roi, ImPosition position)
	{
		// New particles are named b followed by the list's increment.
		return new Bacteria(this.modeParticle, "b" + getIncrement(), roi, position, getCalibration(), getParameters());
	}

	@Override
	public ParameterPanel newParameterPanel(ParentPanel parent)
	{
		return new BacteriaPanel(parent, getParameters().association.isDisplayed());
	}

	@Override
	public EditListPanel getEditPanel(boolean isSaveActive)
	{
		return new EditListOfBacteriaPanel(this, isSaveActive);
	}

	/**
	 * Any read or class error yields an empty list instead of an exception.
	 */
	public static ListOfBacteria load(String path)
	{
		try
		{
			FileInputStream fis = new FileInputStream(path);
			ObjectInputStream ois = new ObjectInputStream(fis);
			ListOfBacteria objects = ( ListOfBacteria)ois.readObject();
			ois.close();
			fis.close();
			return objects;
		}
		catch (IOException ioe)
		{
			return new ListOfBacteria();
		}
		catch (ClassNotFoundException cnfe)
		{
			return new ListOfBacteria();
		}
	}

	@Override
	public ListOfBacteria newList()
	{

		return new ListOfBacteria();
	}

	/**
	 * Builds a list configured from property and fills it from object.
	 */
	public static ListOfParticle getParticles(Object object, Property property)
	{
		ListOfBacteria list = new ListOfBacteria(property);
		list.set(object);
		return list;
	}
}
