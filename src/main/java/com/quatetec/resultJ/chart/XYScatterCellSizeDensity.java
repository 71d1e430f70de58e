/*
 * Reuses the XYScatterCellSize dataset unchanged but turns its scale on, and swaps in its own
 * settings: field labels naming X and Y axes, a Lut and a Rendering entry, a third Normalize
 * checkbox, and a DensityOptionPanel options panel. duplicate keeps the subclass type.
 */
package com.quatetec.resultJ.chart;

import com.quatetec.resultJ.Property;
import com.quatetec.resultJ.Result;
import com.quatetec.resultJ.ResultChart;

import java.io.Serializable;

/**
 * XYScatterCellSizeDensity
 */
public class XYScatterCellSizeDensity extends XYScatterCellSize implements Serializable {

    public static String[] FIELDS =
                {"XYCellSizeDensity", "X axis", "Y axis", "",
                        "Series", "Grid", "Criteria",
                        "Legend", "", "Lut", "",
                        "", "Shape", "", "", "Rendering"};

    public static String[] CHECKBOXES =
            {"Shape", "Line", "Normalize"};

    /**
     * Matched by position to CHECKBOXES, so Shape and Normalize start checked and Line unchecked.
     */
    public static boolean[] CHECKBOXES_DEFAULT =
            {true, false, true};

    public static String ICON = "XSizeCellDensity_icon";
    public static final String[]
            OPTION_PANELS = {"DensityOptionPanel"};
    public static final int
            CATEGORY = 1;
    private static final long serialVersionUID = 1L;

    public XYScatterCellSizeDensity(Property parameters) {
        this(null, parameters);
    }

    public XYScatterCellSizeDensity(Result result, Property parameters) {
        super(result, parameters);
    }

    @Override
    public boolean isScaleActive() {
        return true;
    }

    @Override
    public ResultChart duplicate() {
        return new XYScatterCellSizeDensity(getResult(), getParameters());
    }
}
