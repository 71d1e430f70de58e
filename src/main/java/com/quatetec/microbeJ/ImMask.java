/*
 * Builds a binary mask from an image plane and turns it into outlines. The mask either comes from
 * outside through setMask, or is computed by thresholding a copy of the plane the first time
 * getMask is called. That thresholding can apply a treatment, crop to the location bounds, upscale
 * by scale and build an edge map for refining outlines. getRoi traces contours on the mask,
 * adjusts them against the edge map when one exists, and translates them by deltaX, deltaY and
 * scale; getShape wraps them as shapes and filters them by area. The mask and edge map are
 * transient, so after deserialization getMask recomputes the mask.
 */
package com.quatetec.microbeJ;

import com.quatetec.resultJ.ContourRoi;
import com.quatetec.resultJ.GaussianBlurS;
import com.quatetec.resultJ.ImCalibration;
import com.quatetec.resultJ.ImPlus;
import com.quatetec.resultJ.ImPosition;
import com.quatetec.resultJ.ImProcessor;
import com.quatetec.resultJ.ListOfRoi;
import com.quatetec.resultJ.Property;
import com.quatetec.resultJ.Range;
import com.quatetec.resultJ.ThresholdParameter;

import ij.gui.PolygonRoi;
import ij.gui.Roi;
import ij.plugin.frame.RoiManager;
import ij.process.Blitter;
import ij.process.ByteProcessor;
import ij.process.FloatProcessor;
import ij.process.ImageProcessor;

import java.awt.Rectangle;
import java.io.Serializable;
import java.util.ArrayList;

public class ImMask extends ImProcessor implements Serializable
{
	/**
	 * Enlargement of the mask relative to the plane; resizing and the location calls use it
	 * truncated to int.
	 */
	public  double 		scale;
	public  double 		resolution;
	/**
	 * Offsets applied when outlines are translated back in getRoi, and subtracted again in
	 * getRoiMask.
	 */
	public  int 		deltaX;
	public  int 		deltaY;
	public  final ImPosition position;
	private ImPlus image;
	public  final Parameter parameters;
	/**
	 * Mask set from outside; while it holds a processor, getMask returns it instead of
	 * thresholding.
	 */
	public  ImProcessor 		userDefinedMask;
	public ImProcessor removeMask;
	/**
	 * Cached result of getMask; transient, so it is null after deserialization and rebuilt on
	 * demand.
	 */
	private transient ImageProcessor  mask;
	/**
	 * Float edge map built during thresholding when edges are active; getRoi refines contours
	 * against it only if it is non-null.
	 */
	private transient FloatProcessor  edge;
	private double edgeFilterSize;
	private double edgeThickness;
	private boolean edgeDebug;
	private transient Location location;
	private boolean useRoiManager;
	private boolean isManualDetection;
	public boolean useEdgeCorrection;

	private static final long serialVersionUID = 1L;

	public ImMask(ImProcessor ip,
				  int deltaX,
				  int deltaY,
				  double scale,
				  ImPosition position,
				  Parameter parameters)
	{
		// The title is copied after delegation because the delegated constructor receives only the
		// raw processor.
		this(ip!=null?ip.getProcessor():null, deltaX, deltaY, scale, position, parameters);
		if (ip != null)
		{
			setTitle(ip.getTitle());
		}
	}

	public ImMask(ImageProcessor ip,
				  int deltaX,
				  int deltaY,
				  double scale,
				  ImPosition position,
				  Parameter parameters)
	{
		super(ip);
		this.deltaX = deltaX;
		this.deltaY = deltaY;
		this.scale  = scale;
		// A null Parameter is replaced by defaults, so parameters itself is never null.
		this.parameters = parameters!=null?parameters:new Parameter();
		this.useRoiManager = this.parameters.threshold.isRoiManagerActive();
		this.isManualDetection = this.parameters.threshold.isManualDetection();
		this.position = position;
  }

	public void setMask(ImageProcessor mask)
	{
		setMask(mask, false);
	}

	/**
	 * Always clears the previous outside mask, so a null argument makes getMask fall back to
	 * thresholding. A copy is stored. With checkSize and a scale other than 1, a mask whose width
	 * and height both differ from the scaled plane is resized without interpolation. For example,
	 * a 100x80 plane at scale 2 with a 100x80 mask yields a 200x160 mask.
	 */
	public void setMask(ImageProcessor mask, boolean checkSize)
	{
		userDefinedMask = null;
		if (mask == null) return;
		ImageProcessor maskProcessor = mask.duplicate();
		if (scale != 1 && checkSize)
		{
			if ((getWidth() * scale  != mask.getWidth()) && (getHeight() * scale != mask.getHeight()))
			{
				maskProcessor.setInterpolationMethod(ImageProcessor.NONE);
				userDefinedMask  = new ImProcessor(
						maskProcessor.resize((int)(getWidth() * scale), (int)(getHeight() * scale)));
				return;
			}
		}
		userDefinedMask = new ImProcessor(maskProcessor);
	}

	/**
	 * Rasterizes the particles into a mask of this plane's width and height.
	 */
	public void setMask(ArrayList<Particle> particles)
	{
		setMask(ListOfParticle.getMask(particles, width, height));
	}

	public boolean isMaskEmpty()
	{
		return (userDefinedMask == null) || (userDefinedMask.getProcessor() == null);
	}

	public ImageProcessor getMask()
	{
		// An outside mask always wins and overwrites the cache; otherwise the cached mask is
		// reused, and thresholding runs only when the cache is empty.
		if (!isMaskEmpty()) mask = userDefinedMask.getProcessor();
		else this.mask = this.mask!=null?this.mask:getMask(this.parameters.threshold);
		return mask;
	}

	public ImageProcessor getMaskProcessor()
	{
		if (!isMaskEmpty()) return userDefinedMask.getProcessor();
		else return null;
	}

	public ImageProcessor getEdgeProcessor()
	{
		return edge;
	}

	public void setLocation(Location location)
	{
		this.location = location;
	}

	public void setLocationTo(ImageProcessor ip)
	{
		if (location != null) location.set(ip);
	}

	public static Parameter getDefaultParameter(boolean darkBackground)
	{
		Property property = new Property();
		property.set("BACKGROUND",darkBackground?0:1);
		return new Parameter(property);
	}

	/**
	 * Thresholds a copy of the plane. A plane that is already a binary byte image is returned as a
	 * copy untouched. Otherwise the steps run in order: treatment, crop to bounds, resize, edge
	 * map, threshold, and finally pasting into a full-size canvas so coordinates match the whole
	 * scaled plane.
	 */
	private ImageProcessor getMask(ThresholdParameter threshold)
	{
		ImageProcessor ip = getProcessor();
		if (ip == null) 
		{
			return null;
		}
		ImageProcessor thresholding = ip.duplicate();
		ImageProcessor edge = null;
		if (threshold.isEdgesActive())
		{
			// The edge channel is 1-based, hence the -1; without a channel or attached image, a
			// copy of the plane serves as the edge source.
			int edgeChannel = threshold.getEdgeChannel();
			if ((edgeChannel > 0) && (image != null))
			{
				edge = image.getProcessor(edgeChannel-1, getSlice(), getFrame());
			}
			else
				edge = ip.duplicate();
		}

		if ((ip instanceof ByteProcessor) && ((ByteProcessor)ip).isBinary())
		{
			return thresholding;
		}
		else
		{
			Rectangle bounds = null;
			int w = thresholding.getWidth();
			int h = thresholding.getHeight();
			if (threshold.isTreatmentActive()) thresholding = applyTreatment(thresholding, threshold.treatment);
			if (location != null)
			{
				bounds = location.getBounds();
				// Cropping before thresholding confines threshold statistics to the location's
				// rectangle; the edge source is cropped the same way so both stay aligned.
				if ((bounds != null) && threshold.isRoiThresholdActive())
				{
					thresholding.setRoi(bounds.x, bounds.y, bounds.width, bounds.height);
					thresholding = thresholding.crop();
					if (edge != null)
					{
						edge.setRoi(bounds.x, bounds.y, bounds.width, bounds.height);
						edge = edge.crop();
					}
				}
			}
			if (scale != 1)
			{
				thresholding.setInterpolationMethod(threshold.interpolationMethod);
				thresholding = resize(thresholding,(int)scale);
				if (edge != null)
				{
					edge.setInterpolationMethod(threshold.interpolationMethod);
					edge = resize(edge,(int)scale);
				}
			}
			if (threshold.isEdgesActive())
			{
				this.edge = edge != null ? edge.convertToFloatProcessor() : null;
				// Edge settings are converted to scaled pixels. For example, edgeSigma 2 at scale
				// 2 gives filterSize 4, a first blur of sigma 2, and a second blur of sigma 1
				// after edge detection.
				double filterSize = threshold.edgeSigma * scale;
				this.edgeThickness = threshold.edgeThickness * scale;
				this.edgeFilterSize = filterSize / 2;
				this.edgeDebug = threshold.edgeDebug;
				if ((this.edge != null) && threshold.isEdgesProcessActive())
				{
					GaussianBlurS.blurFloat(this.edge, edgeFilterSize, edgeFilterSize, 0.1);
					this.edge.findEdges();
					GaussianBlurS.blurFloat(this.edge, filterSize / 4, filterSize / 4, 0.1);
				}
			}
			if (!isBinary(thresholding)) 
			{
				thresholding = getThresholdedMask(thresholding, threshold, false);
			}
			if (bounds != null)
			{
				// If the crop did not happen before thresholding, it happens now, so the threshold
				// was computed on the whole plane but only the bounds area is kept.
				if (!threshold.useRoiThreshold)
				{
					thresholding.setRoi((int)(bounds.x * scale), (int)(bounds.y * scale), (int)(bounds.width * scale), (int)(bounds.height * scale));
					thresholding = thresholding.crop();
					if (this.edge != null)
					{
						this.edge.setRoi((int)(bounds.x * scale), (int)(bounds.y * scale), (int)(bounds.width * scale), (int)(bounds.height * scale));
						this.edge = (FloatProcessor)this.edge.crop();
					}
				}
				// The cropped result is added at the scaled bounds origin into an empty
				// inverted-LUT canvas, so everything outside the bounds stays background.
				ByteProcessor bp = new ByteProcessor((int)(w * scale), (int)(h * scale));
				bp.invertLut();
				bp.copyBits(thresholding, (int)(bounds.x * scale), (int)(bounds.y * scale), Blitter.ADD);
				thresholding = bp;
			}
			if (location != null) location.setMask(thresholding, (int)scale);
			return thresholding;
		}
	}

	public Shape[] getShape()
	{
		return getShape(this.parameters.excludeOnEdges, this.parameters.includeHoles, this.parameters.area, this.parameters.calibration);
	}

	/**
	 * Area filtering is skipped in ROI Manager mode, so manual outlines are kept whatever their
	 * size; pressing Escape returns an empty array.
	 */
	public Shape[] getShape(boolean excludeOnEdges, boolean includeHoles, Range area, ImCalibration calibration)
	{
		Roi[] rois = getRoi(excludeOnEdges, includeHoles);
		ArrayList<Shape> shapes = new ArrayList();
		for (Roi roi : rois)
		{
			if (roi != null)
			{
				Shape shape = new Shape(roi, this.position, calibration);
				if ((area == null) || useRoiManager || area.contains(shape.getArea())) shapes.add(shape);
				if (MJ.escapePressed()) return new Shape[0];
			}
		}
		return shapes.toArray(new Shape[0]);
	}

	public Roi[] getRoi(boolean excludeOnEdges, boolean includeHole)
	{
		// Manual detection yields no outlines, and ROI Manager mode bypasses the mask entirely.
		if (isManualDetection) return new Roi[0];
		if (useRoiManager) return getRoiFromROIManager(this.position, false);
		ImageProcessor mask = getMask();
		if (mask == null) return new Roi[0];
		if (location != null) location.set(mask, (int)scale);
		ContourRoi[] rois = ListOfRoi.getContourRoi(mask, excludeOnEdges, includeHole);
		if (edge != null)
		{
			// Edge refinement proceeds in steps of 0.1, using the thickness and filter size stored
			// during thresholding.
			double step = 0.1;
			for (int i = 0; i < rois.length; i++)
			{
				if (rois[i] != null) rois[i] = rois[i].adjustEdges(mask, edge, edgeThickness, step, edgeFilterSize, edgeDebug);
				if (MJ.escapePressed()) return new Roi[0];
			}
		}
		return ListOfRoi.translate(rois, deltaX, deltaY, scale, position);
	}

	/**
	 * Collects clones of the manager entries active at position, so the manager's own ROIs stay
	 * unchanged. Each clone is placed on the given slice and frame with channel 0. Returns empty
	 * when no manager is open.
	 */
	public Roi[] getRoiFromROIManager(ImPosition position, boolean smooth)
	{
		RoiManager rm = RoiManager.getInstance();
		ArrayList<Roi> rois = new ArrayList();
		if (rm != null)
		{
			for (Roi roi : rm.getRoisAsArray())
			{
				if ((roi != null) && position.isRoiActive(roi))
				{
					roi = (Roi)roi.clone();
					if (smooth && (roi instanceof PolygonRoi)) ((PolygonRoi)roi).fitSpline();
					roi.setPosition(0,position.getSlice(), position.getFrame());
					rois.add(roi);
				}
			}
		}
		return rois.toArray(new Roi[0]);
	}

	/**
	 * Keeps only the bounding rectangle, scaled. For example, bounds (3,4,10,5) at scale 2 become
	 * (6,8,20,10).
	 */
	public static Roi getScaledRoi(Roi roi, int scale)
	{
		if (roi != null)
		{
			Rectangle bounds = roi.getBounds();
			return new Roi(bounds.x * scale, bounds.y * scale, bounds.width * scale, bounds.height * scale);
		}
		return null;
	}

	/**
	 * Each ROI is shifted back by deltaX and deltaY, and the mask under it is cropped, keeping
	 * only the pixels inside its shape. Only scale 1 is handled; any other scale returns an empty
	 * array.
	 */
	public ImageProcessor[] getRoiMask(Roi[] rois)
	{
		ImageProcessor ip = getMask();
		if (ip == null) return new ImageProcessor[0];
		ImageProcessor ipClone = ip.duplicate();
		ImageProcessor[] ipCrop = new ImageProcessor[rois.length];
		if (scale == 1)
		{
			for (int i = 0; i < rois.length; i++)
			{
				Roi roi = (Roi)rois[i].clone();
				Rectangle bounds = roi.getBounds();
				roi.setLocation(bounds.x - deltaX, bounds.y - deltaY);
				ipClone.setRoi(roi);
				ipCrop[i] = ImProcessor.applyMask(roi.getMask(), ipClone.crop());
			}
			return ipCrop;
		}
		return new ImageProcessor[0];
	}

	public void setRoiManagerActive(boolean use)
	{
		this.useRoiManager = use;
	}

	public boolean isRoiManagerActive()
	{
		return this.useRoiManager;
	}

	public int getSlice()
	{
		return position.getSlice();
	}

	public int getFrame()
	{
		return position.getFrame();
	}

	public int getPosition()
	{
		return position.getPosition();
	}

	public int getChannel() { return position.getChannel(); 	}

	public ImPosition getImPosition()
	{
		return position;
	}

	public void setImPlus(ImPlus imp)
	{
		image = imp;
	}

	public ImPlus getImPlus()
	{
		return image;
	}

	public static ImMask getImMask(ImPlus image, int ch, int pos, Parameter parameters, int deltaX, int deltaY)
	{
		// Slice and frame are derived from the stack position index.
		return getImMask(image, new ImPosition(image, ch, pos, image.getSliceFromPosition(pos), image.getFrameFromPosition(pos)), parameters, deltaX, deltaY);
	}
	
	/**
	 * Takes either a Z projection for the channel and frame or the single plane at position. It
	 * then picks the mask source: a stored binary mask fitted to the scale, a channel-calculator
	 * mask, or none, in which case getMask thresholds later. The location is attached last;
	 * getMask reads it.
	 */
	public static ImMask getImMask(ImPlus image, ImPosition position, Parameter parameters, int deltaX, int deltaY)
	{
		if (image == null) return null;
		ThresholdParameter threshold = parameters.threshold;
		ImProcessor ip;
		if (threshold.isProjectionActive()) ip = image.getZImProcessor(position.getChannel(), position.getFrame(), threshold.projectionMethod);
		else ip = image.getImProcessor(position);
		ImMask imMask = new ImMask(ip, deltaX, deltaY, threshold.scale, position, parameters);
		imMask.setImPlus(image);
		if (position.isBinaryActive() || threshold.isBinaryActive())
		{
			imMask.setMask(image.getMaskProcessor(position), true);
		}
		else if ((threshold instanceof AdvancedThresholdParameter) && (((AdvancedThresholdParameter)threshold).isCalculatorActive()))
		{
			ImageProcessor[] channels = image.getChannelProcessors(position);
			imMask.setMask(ImMaskCalculator.getMask(threshold.scale, channels, ((AdvancedThresholdParameter)threshold).getCalculatorActions()));
		}
		Location location = getLocation(image, position.getChannel(), parameters);
		imMask.setLocation(location);
		return imMask;
	}

	public static Location getLocation(ImPlus image, int ch, Parameter parameters)
	{
		Roi roi = image.getRoi(ch);
		Location location = parameters.getLocation();
		// An area ROI on the channel restricts the location unless its name is "2".
		if ((roi != null) && roi.isArea() && !"2".equals(roi.getName()))
		{
			location.setRoi(roi);
		}
		return location;
	}
}
