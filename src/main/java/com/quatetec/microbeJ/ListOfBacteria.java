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
		super.put(index, particle instanceof Bacteria?particle:new Bacteria(modeParticle, particle), true);
	}

	public static ArrayList<Particle> get(ImMask mask)
	{
		return get(mask, null);
	}

	public static ArrayList<Particle> get(ImMask mask, Particle ancestor)
	{
		ImPosition position = mask.getImPosition();
		int ch = mask.getChannel();
		Parameter parameters = mask.parameters;
		ImPlus imp = parameters.getImage();
		ListParticle listBacteria = new ListParticle();
		int segIndex = ancestor != null?ancestor.getSegmentationIndex() + 1:0;
		boolean candidate4Seg = parameters.isSegmentationEdgeActive();
		boolean excludeOnEdges = parameters.isExcludeOnEdges();
		boolean includeHoles = parameters.includeHoles;
		if (parameters.isThresholdActive())
		{
			if (parameters.isDetectionActive())
			{
				Shape[] roilist = mask.getShape(false, includeHoles, new Range(0, Integer.MAX_VALUE), parameters.getCalibration());
				int shapeCount = roilist.length;
				if ((ancestor == null) && isSliceExluded(shapeCount, parameters, position)) return new ArrayList();
				int cutoff = parameters.getCutOff();
				Range area = parameters.area;
				boolean darkBackground = mask.isDarkBackground(parameters);
				ShapeFilter[] shapes = parameters.getShapes();
				int actives = parameters.getActiveShapesCount();
				int first = parameters.getFirstActiveShape();
				double areaMax = parameters.getAreaMax();
				Particle[] particle_Parent = new Particle[shapes.length];
				ImageProcessor ip_Parent = mask.getProcessor();
				if ((ip_Parent == null) || (actives <= 0)) {
					return null;
				}
				ip_Parent.setRoi((Roi)null);
				ImageStatistics stats = ImageStatistics.getStatistics(ip_Parent, 2 + 4, null);

				int randomSleepCount = 0;
				ArrayList<Particle> failedParticles = new ArrayList();
				ArrayList<Particle> segmentCandidates = new ArrayList();
				int lastShapeActive = 0;
				ImChannel channel = ancestor != null ? ancestor.getChannels() : null;
				if (channel == null)
				{
					ImageProcessor[] channels = imp != null ? imp.getChannelProcessors(position) : new ImageProcessor[ch + 1];
					if (ch >= channels.length) channels = Arrays.copyOf(channels, ch + 1);
					if (ch >= 0) channels[ch] = mask.getProcessor();
					channel = new ImChannel(ch, channels);
					channel.setMask(mask.getMask());
				}
				for (int  i=0 ; i < shapes.length ; i++)
				{
					if ((shapes[i] != null) && shapes[i].isActive()) shapes[i].setImage(imp);
				}
				for (int i = 0; i < shapeCount; i++)
				{
					Shape roi_i = roilist[i];
					if (roi_i != null)
					{
						double area_i = roi_i.getArea();
						if (randomSleepCount < cutoff)
						{
							if (((area_i > 0) && (area_i >= area.min) && (area_i <= areaMax)) || roi_i.isPolyLine())
							{
								
								if (excludeOnEdges && roi_i.isOnEdge() && !candidate4Seg)
								{
									Bacteria bacteria2 = new Bacteria(0, "", roi_i, parameters);
									bacteria2.setCategory(0);
									listBacteria.add(bacteria2);
								}
								else
								{
									randomSleepCount++;
									Roi outline = roi_i.getRoi();
									for (int i_p = 0; i_p < shapes.length; i_p++)
									{
										if ((shapes[i_p] == null) || !shapes[i_p].isActive()) continue;
										lastShapeActive = i_p;
										particle_Parent[i_p] = null;
										// the shape is replaced by its convex hull, the original outline becomes the inner roi
										Roi innerRoi = null;
										if (shapes[i_p].isConvexHullActive())
										{
											innerRoi = outline;
											roi_i.update(new DoublePolygon(innerRoi, 2).getConvexHull().getRoi());
										}
										else roi_i.roi = outline;
										roi_i.setAncestor(ancestor);
										roi_i.setShapeIndex(i_p);
										if (shapes[i_p].isChainActive())
										{
											particle_Parent[i_p] = new Chain(shapes[i_p].mode, "", roi_i, parameters);
										}
										else if (shapes[i_p].mode == 4) {
											particle_Parent[i_p] = new Filament("", roi_i, parameters);
										}
										else 
										{
											particle_Parent[i_p] = new Bacteria(shapes[i_p].mode, "", roi_i, parameters);
										}
										particle_Parent[i_p].setIntensity(ip_Parent, stats);
										particle_Parent[i_p].setChannel(channel);
										if (innerRoi != null) particle_Parent[i_p].setInnerRoi(Shape.getSmoothedRoi(innerRoi, shapes[i_p], 1, false));
										particle_Parent[i_p].setCategory(i_p, shapes);
										if (particle_Parent[i_p].isAccepted())
										{
											if ((shapes[i_p].axisCorrection) && (particle_Parent[i_p] instanceof Filament))
											{
												particle_Parent[i_p].updateAxis(ip_Parent, shapes[i_p]);
											}
											if (shapes[i_p].feature.isActive()) particle_Parent[i_p].setFeature(channel, shapes[i_p]);
											if (shapes[i_p].isChainActive())
											{
												((Bacteria)particle_Parent[i_p]).setChain(ch, channel, shapes[i_p], darkBackground);
											}
											if (particle_Parent[i_p].isAccepted())
											{
												if (shapes[i_p].isChainActive() && shapes[i_p].chain.association.resultMode == 1)
												{
													listBacteria.addAll(particle_Parent[i_p].affiliation.getList(2));
												}
												else listBacteria.add(particle_Parent[i_p]);
											}
											else if (shapes[i_p].isSegmentationActive()) segmentCandidates.add(particle_Parent[i_p]);
											else failedParticles.add(particle_Parent[i_p]);
											particle_Parent[i_p] = null;
											break;
										}
									}
									if (particle_Parent[lastShapeActive] != null)
									{
										if (shapes[first].isSegmentationActive()) segmentCandidates.add(particle_Parent[first]);
										else failedParticles.add(particle_Parent[first]);
									}
								}
							}
							else
							{
								Bacteria bacteria0 = new Bacteria(0, "", roi_i, parameters);
								bacteria0.setCategory(0);
								listBacteria.add(bacteria0);
							}
						}
					}
					if (MJ.escapePressed()) return null;
				}
				if (randomSleepCount >= cutoff)
				{
					MJ.showWarning("Cut-off (" + cutoff + ") has been reached for position " + position);
				}
				if (!segmentCandidates.isEmpty())
				{
					for (Particle current4Seg : segmentCandidates)
					{
						current4Seg.setSegmentationIndex(segIndex);
						if (current4Seg.toSegment())
						{
							listBacteria.addAll(current4Seg.getSegmentation(channel, parameters, darkBackground));
						}
						else
						{
							listBacteria.add(current4Seg);
						}
					}
					if (MJ.escapePressed()) return null;
				}
				listBacteria.addAll(failedParticles);
			}
		}
		else
		{
			ShapeFilter shape1 = parameters.getShape();
			ListOfMaxima listOfMaxima = new ListOfMaxima();
			listOfMaxima.set(mask, parameters);
			ImageProcessor ip = mask.getProcessor();
			if ((ancestor == null) && isSliceExluded(listOfMaxima.size(), parameters, position)) return new ArrayList();
			Particle[] spots = listOfMaxima.toArray(position.getPosition());
			for (Particle spot : spots)
			{
				if (spot != null)
				{
					Bacteria bacteria = new Bacteria(shape1.mode, "b", spot, parameters);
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


	public void set(Shape[] roilist, int shape_index, int mode, Parameter parameter)
	{
		for ( Shape roi_i : roilist)
		{
			if ((roi_i != null) && (parameter.getShape().area.contains(roi_i.getArea())))
			{
				Bacteria bacteria = new Bacteria(this.modeParticle, "p", roi_i, parameter);
				bacteria.setCategory(parameter.getShapes());
				add(shape_index, bacteria);
			}
		}
	}

	@Override
	public Particle newParticle(Roi roi, ImPosition position)
	{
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

	public static ListOfParticle getParticles(Object object, Property property)
	{
		ListOfBacteria list = new ListOfBacteria(property);
		list.set(object);
		return list;
	}
}
