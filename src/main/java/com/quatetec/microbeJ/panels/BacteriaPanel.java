/*
 * Builds a two-column grid of labelled controls, each bound to one key of the parent's Property. A
 * control starts from the stored value or a default and writes back on every change. Check boxes,
 * numeric fields, text choices and index choices each have a helper, and the order of calls in the
 * constructor sets the order of the rows. The entries offered for threshold, feature type and
 * feature source come from AutoThresholder, FeatureParameter and Feature.
 */
package com.quatetec.microbeJ.panels;

import com.quatetec.microbeJ.Feature;
import com.quatetec.microbeJ.FeatureField;
import com.quatetec.microbeJ.FeatureParameter;
import com.quatetec.resultJ.Property;
import com.quatetec.resultJ.panels.ParameterPanel;
import com.quatetec.resultJ.panels.ParentPanel;
import com.quatetec.resultJ.ui.MicrobeJCheckBox;
import com.quatetec.resultJ.ui.MicrobeJTextField;

import ij.process.AutoThresholder;

import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * The bacteria detection settings of the parent's Property; each change is written back at once.
 */
public class BacteriaPanel extends ParameterPanel
{
	private static final long serialVersionUID = 1L;

	public BacteriaPanel(ParentPanel parent, boolean associationDisplayed)
	{
		super(parent);
		// Zero rows and two columns let the grid grow one row for each pair of components, so
		// every helper must add exactly two.
		setLayout(new GridLayout(0, 2, 4, 2));
		ArrayList<String> methods = new ArrayList<String>(Arrays.asList(AutoThresholder.getMethods()));
		// The two extra threshold entries follow ImageJ's automatic methods; the choice is stored
		// by its text, so its place in the list does not matter.
		methods.add("ROI Manager");
		methods.add("Manual");
		addChoice("Threshold", "THRESHOLD_METHOD", methods.toArray(new String[0]));
		addIndexChoice("Background", "BACKGROUND", new String[]{"Dark", "Bright"}, 1);
		addCheck("Thresholding", "THRESHOLD_ACTIVE", true);
		addField("Object area min", "AREA_MIN", 0);
		addField("Object area max", "AREA_MAX", Double.MAX_VALUE);
		// These bounds write the keys of the first shape class, the ones ShapeFilter reads for
		// index 0.
		addField("Cell area min", "SHAPE_0_MIN_AREA", 0);
		addField("Cell area max", "SHAPE_0_MAX_AREA", Double.MAX_VALUE);
		addCheck("Exclude on edges", "EXCLUDE_ON_EDGES", true);
		addCheck("Include holes", "INCLUDE_HOLES", true);
		addCheck("Segmentation", "SHAPE_0_SEGMENTATION", false);
		addCheck("Segment edge objects", "SEGMENTATION_EDGE", false);
		addCheck("Chains", "SHAPE_0_CHAIN", false);
		addField("Cut-off", "CUT_OFF", 1000);
		addCheck("Features", "SHAPE_0_FEATURE", false);
		FeatureField[] fields = FeatureParameter.getFeatureFields();
		String[] types = new String[fields.length];
		// Each title goes to its field's index, not to the loop position, so the stored
		// FEATURE_TYPE index matches FeatureParameter's numbering.
		for (FeatureField field : fields) types[field.getIndex()] = FeatureParameter.getFeatureTitle(field.getIndex());
		addIndexChoice("Feature", "FEATURE_TYPE", types, FeatureParameter.FEATURE_CONSTRICTION);
		ArrayList<String> sources = new ArrayList<String>(Arrays.asList("width", "length"));
		sources.addAll(Arrays.asList(Feature.SOURCES));
		// The source is stored as text: "width", "length" or one of Feature.SOURCES.
		addChoice("Feature source", "FEATURE_SOURCE", sources.toArray(new String[0]));
		addIndexChoice("Profile method", "FEATURE_METHOD", Feature.PROFILE_DETECTION_METHOD, 0);
		addField("Feature threshold min", "FEATURE_MIN_THRESHOLD", 0);
		addField("Feature threshold max", "FEATURE_MAX_THRESHOLD", Double.MAX_VALUE);
		if (associationDisplayed) addCheck("Association: set center", "ASSOCIATION_SET_CENTER", false);
	}

	private void addCheck(String label, final String key, boolean defaultValue)
	{
		final JCheckBox box = new MicrobeJCheckBox();
		box.setText(label);
		box.setSelected(getProperty().getB(key, defaultValue));
		box.addActionListener(e -> getProperty().set(key, box.isSelected()));
		add(box);
		// An empty label fills the second column so the next control starts a new row.
		add(new JLabel(""));
	}

	private void addField(String label, final String key, double defaultValue)
	{
		final JTextField field = new MicrobeJTextField();
		double value = getProperty().getD(key, defaultValue);
		// Double.MAX_VALUE is shown as "max", which setNumber turns back into Double.MAX_VALUE.
		field.setText(value == Double.MAX_VALUE ? "max" : String.valueOf(value));
		// Pressing Enter and leaving the field both commit the text, so an edit is kept even
		// without Enter.
		field.addActionListener(e -> setNumber(key, field.getText()));
		field.addFocusListener(new java.awt.event.FocusAdapter()
		{
			@Override
			public void focusLost(java.awt.event.FocusEvent e)
			{
				setNumber(key, field.getText());
			}
		});
		add(new JLabel(label));
		add(field);
	}

	private void setNumber(String key, String text)
	{
		// Text that is neither numeric nor "max" is ignored and leaves the stored value as it was:
		// typing "abc" changes nothing.
		if (Property.isNumeric(text)) getProperty().set(key, Property.toDouble(text));
		else if ("max".equals(text.trim())) getProperty().set(key, Double.MAX_VALUE);
	}

	private void addChoice(String label, final String key, String[] items)
	{
		final JComboBox<String> choice = new JComboBox<String>(items);
		// the item shown first is the setting until another is chosen
		if (getProperty().get(key, null) == null) getProperty().set(key, items[0]);
		choice.setSelectedItem(getProperty().getS(key));
		choice.addActionListener(e -> getProperty().set(key, choice.getSelectedItem()));
		add(new JLabel(label));
		add(choice);
	}

	private void addIndexChoice(String label, final String key, String[] items, int defaultIndex)
	{
		final JComboBox<String> choice = new JComboBox<String>(items);
		// A stored index outside the list is clamped into range: 5 with two items selects 1, and
		// -1 selects 0.
		choice.setSelectedIndex(Math.max(0, Math.min(items.length - 1, getProperty().getI(key, defaultIndex))));
		// The position is stored, not the text, so reordering the items would change what stored
		// values mean.
		choice.addActionListener(e -> getProperty().set(key, choice.getSelectedIndex()));
		add(new JLabel(label));
		add(choice);
	}
}
