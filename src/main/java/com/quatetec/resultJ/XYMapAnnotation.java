/*
 * Draws one or more 2D value grids as a colored raster over a JFreeChart XY plot, inside a
 * data-space rectangle. The constructor passes each map's value range to the matching scale axis
 * of the dataset. Drawing then reads those axes' scales to turn values into colors. Drawing runs
 * through a chain of static methods: the map's data rectangle is converted to screen pixels and
 * clipped to the plot, the grids are cropped to the visible axis window, resized to the clipped
 * pixel size and painted one pixel at a time, and several grids are blended into one RGB color.
 * The getImage methods turn a single grid into a standalone image, colored by the first scale
 * axis.
 */
package com.quatetec.resultJ;

import ij.process.FloatProcessor;
import ij.process.ImageProcessor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import org.jfree.chart.annotations.AbstractXYAnnotation;
import org.jfree.chart.annotations.XYAnnotationBoundsInfo;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.ui.RectangleEdge;
import org.jfree.chart.util.PublicCloneable;

public class XYMapAnnotation extends AbstractXYAnnotation implements Cloneable, PublicCloneable, XYAnnotationBoundsInfo
{
	/**
	 * Supplies the scale axes; axis i holds the scale for map i, and getImage uses axis 0 only.
	 */
	protected final ScaleDataset dataset;
	/**
	 * Channels drawn together; when there are several, their colors are summed per pixel.
	 */
	protected final Map2D[] map2D;
	/**
	 * Data-space rectangle the maps cover; it is set once in the constructor.
	 */
	protected final Rectangle2D area;
	private boolean includeInDataBounds;
		
	public XYMapAnnotation(ScaleDataset dataset, Map2D[] map)
	{
		this.dataset = dataset;
		map2D = map;
		// With a null dataset or map array the area is an empty rectangle at the origin, and no
		// axis range is touched.
		if (this.dataset != null && map2D != null)
		{
			ListOfScaleAxis axes = this.dataset.getScaleAxes();
			
			int i = 0;
			Rectangle2D a = new Rectangle2D.Double();
			for (Map2D aMap2D: map)
			{
				// Map i passes its value range to scale axis i, so the array order must match the
				// axis order; the area ends up as the last map's area, so with two maps only the
				// second map's rectangle is kept.
				axes.updateDataRange(i++, aMap2D.getRange());
				a = aMap2D.getArea();
			}
			area = a;
		}
		else area = new Rectangle2D.Double();	
	}
	
	public Rectangle2D getArea() {return area;}
	
	public double getX() 
	{
		Rectangle2D area = getArea();
		return area != null ? area.getX(): Double.NaN;
	}

	public double getY() 
	{
		Rectangle2D area = getArea();
		return area != null ? area.getY(): Double.NaN;
	}

	public double getWidth() 
	{
		Rectangle2D area = getArea();
		return area != null ? area.getWidth(): Double.NaN;
	}

	public double getHeight() 
	{
		Rectangle2D area = getArea();
		return area != null ? area.getHeight(): Double.NaN;
	}

	public Map2D[] getMap2D() {return map2D;}
    
    public boolean getIncludeInDataBounds() {return includeInDataBounds;}

	/**
	 * The range runs from x to x+width; e.g. area x=2, width=3 gives 2..5.
	 */
	public org.jfree.data.Range getXRange() 
	{
		Rectangle2D area = getArea();
		return new org.jfree.data.Range(area.getX(), area.getX()+area.getWidth());
	} 
	
	public org.jfree.data.Range getYRange() 
	{
		Rectangle2D area = getArea();
		return new org.jfree.data.Range(area.getY(), area.getY()+area.getHeight());
	}     
	
	public Image getImage(Rectangle2D area, ValueAxis xValueAxis, ValueAxis yValueAxis) {return null;}
	
	public Image getImage(FloatProcessor processor)
	{
		// Pixels are read row-major at index x+y*w; e.g. with w=4 the point (1,2) is at index 9.
		float[] pixels = (float[])processor.getPixels();
		int w = processor.getWidth();
    	int h = processor.getHeight();
    	BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
    	Graphics2D g2 = image.createGraphics();
    	
    	// get min/max
    	Scale scale = null;
    	ListOfScaleAxis scaleAxes = dataset.getScaleAxes();
    	
    	ScaleAxis scaleAxis = scaleAxes.get(0);
		if (scaleAxis != null) scale = scaleAxis.getScale();
		
    	// Only a ColorScale from the first scale axis colors pixels; without one the returned ARGB
    	// image stays fully transparent.
    	if (scale != null && scale instanceof ColorScale)
    	{
    		double lowerBound = scale.getLowerBound();
    		double upperBound = scale.getUpperBound();
    		for (int x=0; x<w; x++)
    		{
    			for (int y=0; y<h; y++)
    			{
    				int pixel = x+y*w;
    				// NaN values, and values whose paint is null, stay transparent.
    				if (!Float.isNaN(pixels[pixel]))
    				{
	    				Paint paint = ((ColorScale)scale).getPaint(pixels[pixel], lowerBound, upperBound);
						if (paint != null)
	    				{
	    					g2.setPaint(paint);
	    					// Image rows grow downward, so data row y goes to image row h-y-1;
	    					// with h=100, row 0 lands on the bottom row 99.
	    					g2.fillRect(x, h-y-1, 1, 1);
	    				}
    				}
    			}
 
    		}
    	}
    	return image;
	}
	
	public Image getImage(double[][] pixels)
	{
		long t0 = System.currentTimeMillis();
		// The grid is indexed [x][y], so its width is the outer length and its height is the
		// length of the first column; an empty outer array gives size 0x0.
		int w = pixels.length;
		int h = (w > 0) ? pixels[0].length: 0;		
    	BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
    	Graphics2D g2 = image.createGraphics();
    	
    	// get min/max
    	Scale scale = null;
		ListOfScaleAxis scaleAxes = dataset.getScaleAxes();

		ScaleAxis scaleAxis = scaleAxes.get(0);
		if (scaleAxis != null) scale = scaleAxis.getScale();

    	if (scale != null && scale instanceof ColorScale)
    	{
    		double lowerBound = scale.getLowerBound();
    		double upperBound = scale.getUpperBound();
    		for (int x=0; x<w; x++)
    		{
	    		for (int y=0; y<h; y++)
    			{
    				if (!Double.isNaN(pixels[x][y]))
    				{
	    				Paint paint = ((ColorScale)scale).getPaint(pixels[x][y], lowerBound, upperBound);
						if (paint != null)
	    				{
	    					g2.setPaint(paint);
	    					g2.fillRect(x, h-y-1, 1, 1);
	    				}
    				}
    			}
	    		// Elapsed time is checked after each full column; past 2000 ms an error is shown,
	    		// memory is cleared and the partly painted image is returned, with the later
	    		// columns left transparent.
	    		if ((System.currentTimeMillis()-t0) > 2000)
	    		{
	    			RJ.showError("XYDataSetAnnotation timeout");
	    			RJ.clearMemory();
	    			return image;
	    		}
    		}
    	}
    	return image;
	}	
    
	public void draw(Graphics2D g2, XYPlot plot, Rectangle2D dataArea, ValueAxis domainAxis, ValueAxis rangeAxis, int rendererIndex,  PlotRenderingInfo info)
	{
		// Draws only when map2D is set; the returned screen rectangle becomes the entity area when
		// a tooltip or URL exists.
		if (map2D != null)
		{
			Rectangle area = draw(g2, plot, dataArea, domainAxis, rangeAxis, dataset.getScaleAxes().toArray(), map2D);
	        String toolTip = getToolTipText();
	        String url = getURL();
	        if (toolTip != null || url != null) addEntity(info, area, rendererIndex, toolTip, url);							
		}    
	}

	public static Rectangle draw(Graphics2D g2, XYPlot plot, Rectangle2D plotArea, ValueAxis xValueAxis, ValueAxis yValueAxis, ScaleAxis[] scaleAxes, Map2D[] map2D)
	{
		Rectangle2D area = new Rectangle2D.Double();
		int interpolation = ImageProcessor.NONE;
		
		double[][][] map = new double [map2D.length][][];
		
		// Area and interpolation come from the last map in the loop, so all maps are drawn into
		// one rectangle with one interpolation method.
		for (int i=0; i<map2D.length; i++)
		{
			map[i] = map2D[i].getMap();
			area = map2D[i].getArea();
			interpolation = map2D[i].getInterpolationMethod();
		}
		return draw(g2, plot, plotArea, xValueAxis, yValueAxis, scaleAxes, area, map, interpolation);
	}
	
	public static Rectangle draw(Graphics2D g2, XYPlot plot, Rectangle2D plotArea, ValueAxis xValueAxis, ValueAxis yValueAxis, ScaleAxis[] scaleAxes, Rectangle2D area, double[][][] pixels, int interpolation)
	{		
		// A null or empty channel array draws nothing and returns null, so the caller gets no
		// screen area.
		if (pixels == null || pixels.length == 0) return null;	

		// Sizes come from channel 0, indexed [x][y]; every channel is cropped with the same
		// indices.
		int iWidth = pixels[0].length;
		int iHeight = iWidth > 0 ? pixels[0][0].length: 0;

		PlotOrientation orientation = plot.getOrientation(); 
		
		
        Rectangle bounds = getJava2DArea(area, plot, plotArea, xValueAxis, yValueAxis);
		// Index range of the part of the grid inside the current axis window; e.g. area x 0..10
		// over 100 columns with an axis of 2.5..7.5 gives columns 25 to 75.
		int iStartX = getIndex(area.getX(), area.getWidth(), xValueAxis.getLowerBound(), iWidth);
		int iEndX   = getIndex(area.getX(), area.getWidth(), xValueAxis.getUpperBound(), iWidth);
		int iStartY = getIndex(area.getY(), area.getHeight(), yValueAxis.getLowerBound(), iHeight);
		int iEndY   = getIndex(area.getY(), area.getHeight(), yValueAxis.getUpperBound(), iHeight);
		
		// picture within plot
		int pointStartX = (int)Math.max(bounds.getX(), plotArea.getX());
		// Clipping to the plot: a map spanning screen x 50..250 in a plot spanning 100..300 gives
		// 100..250.
		int pointEndX   = (int)Math.min(bounds.getX()+bounds.getWidth(), plotArea.getX()+plotArea.getWidth());
		int pointStartY = (int)Math.max(bounds.getY(), plotArea.getY());
		int pointEndY   = (int)Math.min(bounds.getY()+bounds.getHeight(), plotArea.getY()+plotArea.getHeight());
		
		// Min and abs keep the origin at the smaller edge and the width and height non-negative.
		Rectangle plotArea2D = new Rectangle(Math.min(pointStartX, pointEndX), Math.min(pointStartY, pointEndY), Math.abs(pointEndX-pointStartX), Math.abs(pointEndY-pointStartY));


		// crop pixels
		double[][][] croppedPixels = new double[pixels.length][][];
		for (int i=0; i<pixels.length; i++)
			croppedPixels[i] = Geometry.sub(pixels[i], iStartX, iEndX, iStartY, iEndY);
		
		Scale[] scales = new Scale[scaleAxes.length];
		// A null axis gives a null scale for that channel.
		for (int i=0; i<scaleAxes.length; i++) scales[i] = (scaleAxes[i] != null) ? scaleAxes[i].getScale(): null;

	
		draw(g2, croppedPixels, plotArea2D, scales, orientation, interpolation);
		
		return plotArea2D;
	}
	
	public static void draw(Graphics2D g2, double[][] pixels, Rectangle2D plotArea, Scale scale, PlotOrientation orientation, int interpolation)
	{
		// The grid is resized to exactly the clipped pixel size, so each output cell is one screen
		// pixel; for horizontal plots the grid is transposed first.
		int plotWidth = (int)plotArea.getWidth();
		int plotHeight = (int)plotArea.getHeight();
		
		double[][] scaled;
		
		if (orientation == PlotOrientation.HORIZONTAL)
			scaled = ImProcessor.resize(Geometry.transpose(pixels), plotWidth, plotHeight, interpolation);
		else scaled = ImProcessor.resize(pixels, plotWidth, plotHeight, interpolation);

		// Without a ColorScale nothing is painted.
		ColorScale colorScale = (scale instanceof ColorScale) ? (ColorScale)scale: null;

		// get min/max
    	if (colorScale != null)
    	{
    		double min = colorScale.getLowerBound();
    		double max = colorScale.getUpperBound();

    		for (int x=0; x<scaled.length; x++)
    		{
	    		for (int y=0; y<scaled[x].length; y++)
    			{
    				
    				if (!Double.isNaN(scaled[x][y]))
	    			{
    					Paint paint = colorScale.getPaint(scaled[x][y], min, max);
						if (paint != null)
	    				{
	    					g2.setPaint(paint);
	    					// Rows are flipped inside plotArea, so y=0 is drawn on its bottom
	    					// pixel row.
	    					g2.fillRect((int)(plotArea.getX()+x), (int)(plotArea.getY()+plotHeight-y-1), 1, 1);
	    				}
    				}	    				
    			}
    		}
    	}
	}
  
	
	public static void draw(Graphics2D g2, double[][][] pixels, Rectangle2D plotArea, Scale[] scales, PlotOrientation orientation, int interpolation)
	{
		// One channel uses its own scale directly; with more channels every scale must be a
		// non-null ColorScale, because each is cast without a check.
		if (pixels.length == 1) draw(g2, pixels[0], plotArea, scales[0], orientation, interpolation);
		else
		{
			int plotWidth = (int)plotArea.getWidth();
			int plotHeight = (int)plotArea.getHeight();
			
			double[][][] scaled = new double[pixels.length][][];
			double[] vMin = new double[pixels.length];
			double[] vMax = new double[pixels.length];

			for (int i=0; i<pixels.length; i++)
			{
				if (orientation == PlotOrientation.HORIZONTAL)
					scaled[i] = ImProcessor.resize(Geometry.transpose(pixels[i]), plotWidth, plotHeight, interpolation);
				else scaled[i] = ImProcessor.resize(pixels[i], plotWidth, plotHeight, interpolation);
				vMin[i] = scales[i].getLowerBound();
				vMax[i] = scales[i].getUpperBound();
			}

			// Loop bounds come from channel 0, which relies on every channel being resized to the
			// same plot size.
			for (int x=0; x<scaled[0].length; x++)
    		{
	    		for (int y=0; y<scaled[0][x].length; y++)
    			{
	    			int nc = 0;
	    			int ir = 0;
	    			int ig = 0;
	    			int ib = 0;

	    			for (int i=0; i<pixels.length; i++)
	    			{
	    				if (!Double.isNaN(scaled[i][x][y])) 
		    			{	    	    				
	    					Paint paint = ((ColorScale)scales[i]).getPaint(scaled[i][x][y], vMin[i], vMax[i]);
						
	    					//linear color mixing
	    					if (paint instanceof Color)
	    					{
	    						ir += ((Color)paint).getRed();
	    						ig += ((Color)paint).getGreen();
	    						ib += ((Color)paint).getBlue();
	    					}
	    					// nc only flags that at least one channel has a value here, so a pixel
	    					// is skipped only when all channels are NaN.
	    					nc = pixels.length;
	    					
	    				}
	    			}	    				
    				
    				if (nc != 0) 
    				{
    					// Channel colors are summed and clamped, not averaged: red (255,0,0) plus
    					// green (0,255,0) gives yellow, while two red components of 200 give 255.
    					int r = (int)Geometry.clamp(ir, 0, 255);
    					int gr= (int)Geometry.clamp(ig, 0, 255);
    					int b = (int)Geometry.clamp(ib, 0, 255);
    					g2.setPaint(new Color(r, gr, b));
    					g2.fillRect((int)(plotArea.getX()+x), (int)(plotArea.getY()+plotHeight-y-1), 1, 1);
    				}
    			}
    		}
		}
	}
	
	/**
	 * Maps x to a cell index, with [startX, startX+width] split into total cells; values at or
	 * below the start give 0 and values beyond the end give total. E.g. startX=0, width=10, x=2.5,
	 * total=100 gives 25.
	 */
	public static int getIndex(double startX, double width, double x, int total)
	{
		if (x > startX)
		{
			if (x > startX+width) return total;
			return (int)Math.floor(total*(x-startX)/width);
		}
		else return 0;
	}
	
	/**
	 * Uses this annotation's own data rectangle.
	 */
	public Rectangle getJava2DArea(XYPlot plot, Rectangle2D dataArea, ValueAxis domainAxis, ValueAxis rangeAxis) {return getJava2DArea(getArea(), plot, dataArea, domainAxis, rangeAxis);}
	
	public static Rectangle getJava2DArea(Rectangle2D area, XYPlot plot, Rectangle2D dataArea, ValueAxis xValueAxis, ValueAxis yValueAxis)
	{			
		PlotOrientation orientation = plot.getOrientation(); 

		// Axis edges are resolved from the plot's axis locations and orientation, which
		// valueToJava2D needs in order to know the screen direction.
		RectangleEdge domainEdge = Plot.resolveDomainAxisLocation(plot.getDomainAxisLocation(), orientation);
		RectangleEdge rangeEdge = Plot.resolveRangeAxisLocation(plot.getRangeAxisLocation(), orientation);
		
		float dX1 = (float) xValueAxis.valueToJava2D(area.getX(), dataArea, domainEdge);
		float dY1 = (float) yValueAxis.valueToJava2D(area.getY(), dataArea, rangeEdge);

		float dX2 = (float) xValueAxis.valueToJava2D(area.getX() + area.getWidth(), dataArea, domainEdge);
		float dY2 = (float) yValueAxis.valueToJava2D(area.getY() + area.getHeight(), dataArea, rangeEdge);
		
		float dXmin = 0;
		float dXmax = 0;
		float dYmin = 0;
		float dYmax = 0;
        
        // In a horizontal plot the domain axis runs vertically, so converted domain values become
        // screen y and range values become screen x.
        if (orientation == PlotOrientation.HORIZONTAL) 
		{
			dXmin = dY1;
			dXmax = dY2;
			dYmin = dX1;
			dYmax = dX2;
		} 
		else if (orientation == PlotOrientation.VERTICAL) 
		{
			dXmin = dX1;
			dXmax = dX2;
			dYmin = dY1;
			dYmax = dY2;
		}
		
        // Java2D y grows downward, so the lower data bound usually maps to the larger screen y;
        // e.g. data y 0..10 at screen 400 and 100 gives y=100, height 300. The float values are
        // truncated to int.
        return new Rectangle((int)Math.min(dXmin, dXmax), (int)Math.min(dYmin, dYmax), (int)Math.abs(dXmax-dXmin), (int)Math.abs(dYmax-dYmin));
	}
	
	
	public boolean equals(Object obj) 
	{
        if (obj == this) return true;
        if (!super.equals(obj)) return false;
        if (!(obj instanceof XYMapAnnotation)) return false;
        XYMapAnnotation that = (XYMapAnnotation) obj;
        // Beyond the superclass, equality checks only geometry and includeInDataBounds; the
        // dataset and map contents are not compared.
        if (this.getX() != that.getX()) return false;
        if (this.getY() != that.getY()) return false;
        if (this.getWidth() != that.getWidth()) return false;
        if (this.getHeight() != that.getHeight()) return false;
        if (this.includeInDataBounds != that.includeInDataBounds) return false;
        return true;
    }

	public Object clone() throws CloneNotSupportedException {return super.clone();}
}
