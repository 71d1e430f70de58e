package com.quatetec.microbeJ;

import com.quatetec.resultJ.JComboBoxIconItem;
import com.quatetec.resultJ.RJ;

import java.io.Serializable;

import javax.swing.Icon;

/**
 * Combo-box item for one feature class. The label is the simple class name.
 */
public class FeatureField implements Serializable, JComboBoxIconItem {

	// -------------------------------------------------------------------------
	// Variables
	// -------------------------------------------------------------------------
	private final Feature feature;
	private final String id, title;
	/**
	 * Set by FeatureParameter.getFeatureFields to the class's position in FEATURE_DETECTION_CLASS;
	 * it stays 0 otherwise.
	 */
	private int index;

	// -------------------------------------------------------------------------
	// Constructor(s)
	// -------------------------------------------------------------------------
	public FeatureField() {
		this(Feature.class);
	}

	/**
	 * Constructor for the FeatureField object
	 *
	 * @param detection the feature class
	 */
	public FeatureField(Class detection) {
		id = detection.getName();
		// Keeps the text after the last dot, so "com.quatetec.microbeJ.Spot" gives "Spot". A name
		// without a dot is kept whole.
		title = id.substring(id.lastIndexOf(".") + 1, id.length());
		this.feature = FeatureParameter.getFeatureInstance(detection);
	}

	// -------------------------------------------------------------------------
	// Method(s)
	// -------------------------------------------------------------------------
	/**
	 * Gets the feature attribute of the FeatureField object
	 *
	 * @return The feature value
	 */
	public Feature getFeature() {
		return feature;
	}

	/**
	 * Gets the icon attribute of the FeatureField object
	 *
	 * @return The icon value
	 */
	@Override
	public Icon getIcon() {
		// The icon is looked up by the lowercased simple name, e.g. "spot".
		return RJ.getIcon(title.toLowerCase());
	}

	/**
	 * Gets the label attribute of the FeatureField object
	 *
	 * @return The label value
	 */
	@Override
	public String getLabel() {
		return title;
	}

	/**
	 * Gets the title attribute of the FeatureField object
	 *
	 * @return The title value
	 */
	public String getTitle() {
		return (feature != null) ? feature.getTitle() : "Feature";
	}

	public int getIndex() {
		return index;
	}
	
	public void  setIndex(int index) {
		this.index = index;
	}
	
	
}
