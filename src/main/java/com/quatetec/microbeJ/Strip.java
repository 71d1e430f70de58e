/*
 * Detects strips (positions across an axis) and turns each into a Strip feature. getFeature
 * resamples the first axis polygon as a spline and builds one profile from it, either channel
 * intensity or calibrated width. It filters the profile and runs findLocalMaxima, which can add a
 * peak fit. Each peak gets a side polygon and is kept only if its position lies in the position
 * range and its y in the threshold. Each kept peak becomes a feature named s1, s2 and so on. The
 * "length" source takes a different path: getLongitudinalConstriction splits the parent boundary's
 * profile where it crosses the parent polygon.
 */
package com.quatetec.microbeJ;

import com.quatetec.resultJ.DoublePolygon;
import com.quatetec.resultJ.FloatLine;
import com.quatetec.resultJ.FloatPoint;
import com.quatetec.resultJ.Geometry;
import com.quatetec.resultJ.ImCalibration;
import com.quatetec.resultJ.ImChannel;
import com.quatetec.resultJ.ImPosition;
import com.quatetec.resultJ.ImStatistics;
import com.quatetec.resultJ.LocalMax;
import com.quatetec.resultJ.Pair;
import com.quatetec.resultJ.PeakFit;
import com.quatetec.resultJ.PeakPoint;
import com.quatetec.resultJ.Profile;
import com.quatetec.resultJ.ProfilePoint;
import com.quatetec.resultJ.value.PeakFitValue;
import com.quatetec.resultJ.value.PeakValue;
import com.quatetec.resultJ.value.Signal;

import ij.gui.Overlay;
import ij.gui.Roi;
import ij.process.ImageProcessor;

import java.awt.Color;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Feature whose sides array holds the side polygons drawn over the boundary in the overlay; all
 * peak detection is done by the static and instance methods below.
 */
public class Strip extends Feature implements Cloneable, Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Returned by getSources, so the source list shown for this feature type is these six fixed
     * channel names.
     */
    public static final String[] STRIP_SOURCES = {"Channel 1", "Channel 2",
        "Channel 3", "Channel 4", "Channel 5", "Channel 6"};
    /**
     * Stays null until setSides is called; getOverlayBoundary checks for null and then draws only
     * the inherited boundary.
     */
    private DoublePolygon[] sides;

    /**
     * Leaves sides null and every inherited field at whatever the superclass no-arg constructor
     * sets.
     */
    public Strip() {

    }

    /**
     * Passes -1 as the first superclass argument; createFeature forwards the peak height as ratio,
     * so that value comes from the detected peak.
     */
    public Strip(final String type, final Roi roi, final ImPosition pos, final double ratio,
            final ImCalibration calibration, final Parameter parameter) {
        super(-1, type, roi, pos, ratio, calibration, parameter);

        // A three-point polyline, like the side built in the two-profile branch of getFeature (t1,
        // axis intersection, t2), has the axis crossing as its middle vertex, so that vertex
        // becomes the center; other shapes keep the inherited center.
        DoublePolygon shape = new DoublePolygon(roi);
        if (shape.npoints == 3) {
            setCenter(shape.xpoints[1], shape.ypoints[1]);
        }
    }

    /**
     * Only delegates to the superclass; synchronized makes the copy wait for any other thread
     * holding this object's monitor.
     */
    @Override
    synchronized public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public int getDefaultStroke() {
        return 1;
    }

    /**
     * These capability flags all return true unconditionally for strips, whatever the parameters.
     */
    @Override
    public boolean isToleranceActive() {
        return true;
    }

    @Override
    public boolean isRangeActive() {
        return true;
    }

    @Override
    public boolean isPeakFitActive() {
        return true;
    }

    @Override
    public boolean isSignalZscoreActive() {
        return true;
    }

    @Override
    public String[] getSources() {
        return STRIP_SOURCES;
    }

    /**
     * Starts from the inherited boundary overlay and adds each side polygon only when sides is set
     * and the peak display is active. The polygons are recoloured with the peak colour on every
     * call, and the rejected colour is passed along for addToOverlay to use.
     */
    @Override
    public Overlay getOverlayBoundary(boolean selected, boolean labels) {
        Overlay ov = super.getOverlayBoundary(selected, labels);

        if (sides != null) {
            Display d = getDisplayFilter();
            if (d.peak.isActive()) {
                for (DoublePolygon side : sides) {
                    side.setStrokeColor(d.peak.getColor());
                    Roi sideRoi = side.getRoi("side", d.peak);
                    addToOverlay(sideRoi, ov, d.peak.isActive(), selected, labels, null,
                            d.rejected.getColor());
                }
            }
        }

        return ov;
    }

    /**
     * Copies only the array; the DoublePolygon objects inside stay shared with the caller. The
     * four measurements are stored together as the PEAK property.
     */
    public void setSides(DoublePolygon[] sides, double leftSide, double rightSide, double peak, double center) {
        this.sides = Arrays.copyOf(sides, sides.length);
        this.setProperty("PEAK", new PeakValue(leftSide, rightSide, peak, center));
    }

    @Override
    public String getTitle() {
        return "Strip";
    }

    /**
     * getFeature passes a counter starting at 1, so features are named s1, s2, ... and value is
     * the peak height.
     */
    public Feature createFeature(int i, Roi roi, ImPosition pos, double value,
            ImCalibration calibration, Parameter parameter) {
        return new Strip("s" + i, roi, pos, value, calibration, parameter);
    }

    /**
     * Runs detection on the profile itself, not its derivative.
     */
    @Override
    public Feature[] getFeature(Axis axis, ImChannel channels, FeatureParameter parameter) {
        return getFeature(axis, channels, parameter, false);
    }

    /**
     * Builds a profile along the axis, finds peaks, attaches a side polygon to each peak, filters
     * them and creates one feature per surviving peak. Returns an empty array when the axis is too
     * short or no profile could be built.
     */
    public Feature[] getFeature(final Axis axis, ImChannel channels, final FeatureParameter parameter, boolean derivative) {
        ArrayList<Feature> features = new ArrayList<>();

        // Read before the "length" check, but only the profile path below uses it.
        DoublePolygon axisPolygon = axis.get(0);

        // The "length" source does not use a profile; it returns constrictions split from the
        // parent boundary instead.
        if("length".equals(parameter.source)) {
            return getLongitudinalConstriction(axis, channels, parameter);
        }
        // A profile needs at least two axis points to define a direction.
        if(axisPolygon == null || axisPolygon.npoints < 2) {
            return new Feature[0];
        }

        // Every array below (profile values, distances, relative positions, points) is indexed by
        // sample of this resampled polygon. findLocalMaxima reads them all at the same index, so
        // they must stay aligned.
        DoublePolygon polygon = axisPolygon.fitSplineForStraightening(parameter.profileResolution);
        DoublePolygon boundary = parameter.profileBoundary ? axis.getBoundary() : null;
        // Empty defaults: if neither source branch fills them, the check before peak search fails
        // and no features are returned.
        double[][] profiles = new double[0][0];
        FloatPoint[][] points = new FloatPoint[0][0];
        boolean modeInverted = false;
        String profileUnits = "";
        ImCalibration calibration = parameter.getCalibration();
        int channel = axis.getChannel();
        Signal signal = null;

        // Thickness is the fixed profileThickness when positive, otherwise the axis's widest width
        // times the ratio; for example, a max width of 12 and a ratio of 0.5 give 6.
        if(parameter.sourceChannelIndex >= 0) {
            int thickness =
                    (int) (parameter.profileThickness > 0 ?
                            parameter.profileThickness :
                            Math.round(axis.getMaxWidth() * parameter.profileThicknessRatio));
            ImageProcessor ip = channels.getFilteredProcessor(parameter.sourceChannelIndex, parameter.imageFilter,
                    parameter.mode != 0);
            // A null processor leaves profiles empty, so no peaks are found. The inversion flag
            // and the signal are still set.
            if(ip != null) {
                channel = parameter.sourceChannelIndex;
                profiles = new double[1][];
                profiles[0] = Profile
                        .getProfile(ip, polygon, thickness, parameter.profileMethod, boundary);
                points = new FloatPoint[1][];
                points[0] = polygon.toArray();
            }
            modeInverted = parameter.modeInverted;
            profileUnits = "Intensity";
            // Statistics of the unfiltered channel inside the parent ROI; they are passed to
            // setIntensity for every feature created later.
            signal = ImStatistics.getStatistics(channels.getProcessor(parameter.sourceChannelIndex), axis.getParentRoi());
        } else if("width".equals(parameter.source)) {
            profiles = new double[1][];
            profiles[0] = axis.getWidths(polygon, calibration, true);
            points = new FloatPoint[1][];
            points[0] = polygon.toArray();
            profileUnits = "Width[" + calibration.getFormattedUnit() + "]";
            if(parameter.modeAuto) {
                modeInverted = true;
            } else {
                modeInverted = parameter.modeNormal;
            }
        }

        // Only the first profile's length is checked, which is enough for the single-profile case
        // built above.
        if(profiles.length > 0 && profiles[0].length > 0) {

            // Cumulated polygon distances are converted to calibrated units. The last one is the
            // total length, and relative positions derived from it become the peak x values.
            double[] absoluteDistances = calibration.getDistance(polygon.getCumulatedDistance());
            double totalLength = absoluteDistances.length > 0 ? absoluteDistances[absoluteDistances.length - 1] : 0;
            double[] relativePositions = Geometry.relative(absoluteDistances, totalLength);

            LocalMax[][] allPeaks = new LocalMax[profiles.length][];
            double[][] allFilteredProfiles = new double[profiles.length][];

            // Analyse des peaks par profil
            for (int profileIndex = 0; profileIndex < profiles.length; profileIndex++) {

                // With derivative on, the absolute slope is searched instead, so steep edges
                // rather than levels become peaks.
                double[] filteredProfile = parameter.filter(profiles[profileIndex]);
                if (derivative) {
                    filteredProfile = Geometry.abs(
                            Geometry.getDerivative(
                                    filteredProfile,
                                    parameter.profileDerivativeDelta
                            )
                    );
                }

                // This processed profile is what peaks are measured and plotted on, while
                // filteredProfile is kept as the initial values for each peak.
                allFilteredProfiles[profileIndex] = parameter.getProfile(axis, filteredProfile);

                List<LocalMax> currentProfilePeaks = new ArrayList<>();
                currentProfilePeaks.addAll(Arrays.asList(findLocalMaxima(
                        relativePositions,
                        allFilteredProfiles[profileIndex],
                        absoluteDistances,
                        filteredProfile,
                        points[profileIndex],
                        parameter.tolerance,
                        true,
                        modeInverted,
                        parameter.peakfit
                )));

                // modeBoth appends a second search with opposite inversion, so both maxima and
                // minima are reported. The combined list is then not sorted as a whole.
                if (parameter.modeBoth) {
                    currentProfilePeaks.addAll(Arrays.asList(
                            findLocalMaxima(
                                relativePositions,
                                allFilteredProfiles[profileIndex],
                                absoluteDistances,
                                filteredProfile,
                                points[profileIndex],
                                parameter.tolerance,
                                true,
                                !modeInverted,
                                parameter.peakfit
                    )));
                } else if(parameter.modeAuto && currentProfilePeaks.isEmpty()) {
                    // Try with inverted profile to find center local minima
                    currentProfilePeaks.addAll(Arrays.asList(findLocalMaxima(
                            relativePositions,
                            allFilteredProfiles[profileIndex],
                            absoluteDistances,
                            filteredProfile,
                            points[profileIndex],
                            parameter.tolerance,
                            true,
                            !modeInverted,
                            parameter.peakfit
                    )));

                    // If even the inverted search gives fewer than two peaks, one synthetic peak
                    // is placed at the middle sample. For 101 distances this is (101 − 1) / 2 =
                    // 50; for 100 it is 49.
                    if(currentProfilePeaks.size() < 2) {
                        currentProfilePeaks.clear();

                        int middleIndex = (absoluteDistances.length - 1) / 2;
                        currentProfilePeaks.add(
                                new LocalMax(
                                        middleIndex,
                                        relativePositions[middleIndex],
                                        allFilteredProfiles[profileIndex][middleIndex],
                                        absoluteDistances[middleIndex],
                                        filteredProfile[middleIndex]
                                ));
                    }
                }
                allPeaks[profileIndex] = currentProfilePeaks.toArray(new LocalMax[0]);
            }

            // Peaks that survive this step get a side polygon and are the only ones turned into
            // features.
            LocalMax[] mergedPetersStripPeaks;
            if (allPeaks.length == 2) {
                List<LocalMax> mergedPeaks = new ArrayList<>();
                // With two profiles, d holds the gap in x between every pair of peaks, one peak
                // from each profile. Each round takes the closest remaining pair, and at most as
                // many pairs as the shorter list are tried.
                int minimumProfilePeaks = Math.min(allPeaks[0].length, allPeaks[1].length);
                double[][] d = new double[allPeaks[0].length][allPeaks[1].length];
                for (int j = 0; j < allPeaks[0].length; j++) {
                    for (int k = 0; k < allPeaks[1].length; k++) {
                        d[j][k] = Math.abs(allPeaks[0][j].x - allPeaks[1][k].x);
                    }
                }

                double distanceThreshold = 0.10;
                for (int i = 0; i < minimumProfilePeaks; i++) {
                    Pair xy = Geometry.minIndex(d);
                    // A pair 0.10 or more apart is not merged, and its cell is not cleared.
                    if (!xy.isActive() || xy.value >= distanceThreshold) {
                        continue;
                    }
                    d[xy.a][xy.b] = Double.NaN;
                    // The two matched peak positions are joined and the joint is cut with the
                    // axis. The side runs t1 → crossing → t2, and the merged peak sits at the
                    // nearest axis sample with zero height values.
                    FloatLine l = new FloatLine(allPeaks[0][xy.a].position, allPeaks[1][xy.b].position, 1);
                    FloatPoint p = l.getIntersection(polygon);
                    DoublePolygon side = new DoublePolygon(Roi.POLYLINE);
                    side.addPoint(l.t1);
                    side.addPoint(p);
                    side.addPoint(l.t2);

                    int index = polygon.getNearestIndex(p);
                    LocalMax peak = new LocalMax(index, 0, 0, 0, 0, p);
                    peak.setPolygon(side);
                    mergedPeaks.add(peak);
                }

                mergedPetersStripPeaks = mergedPeaks.toArray(new LocalMax[0]);
            } else {
                // Single profile: each peak keeps its own values and gets the transverse axis at
                // its relative x as its side.
                mergedPetersStripPeaks = allPeaks[0];
                for (int i = 0; i < mergedPetersStripPeaks.length; i++) {
                    DoublePolygon side = axis.getTranservalAxisRel(mergedPetersStripPeaks[i].x, polygon);
                    mergedPetersStripPeaks[i].setPolygon(side);
                }
            }

            if (mergedPetersStripPeaks.length > 0) {
                // Keep the peaks within the position range
                List<LocalMax> filteredPeaks = new ArrayList<>();
                for (LocalMax peak : mergedPetersStripPeaks) {
                    // The range is tested on the relative x or on raw.x, depending on whether the
                    // position parameter is relative.
                    double peakPosition = parameter.isPositionRelative()
                            ? peak.x
                            : peak.raw.x;
                    if (parameter.position.contains(peakPosition)) {
                        filteredPeaks.add(peak);
                    }
                }
                mergedPetersStripPeaks = filteredPeaks.toArray(new LocalMax[0]);
            }

            Color stripColor = parameter.getShape().display.boundary.getColor();

            // Debug chart of all profiles, not only the merged peaks. For each peak an arrow runs
            // from its lowest valley up to its y. Without a valley the arrow starts at the profile
            // minimum, or at the maximum when inverted. The fit curves are added as polygons.
            if(parameter.isChartActive()) { // Debug plot
                FeaturePlot plot = new FeaturePlot("Strip " + parameter.source, "Relative Position",
                        parameter.getLabel(profileUnits), relativePositions, allFilteredProfiles,
                        polygon, parameter.treshold, parameter.position);
                plot.setParent(axis.getParent());
                for (int i = 0; i < allPeaks.length; i++) {
                    double[] x = new double[allPeaks[i].length];
                    double[] startY = new double[allPeaks[i].length];
                    double[] endY = new double[allPeaks[i].length];
                    double[] y = new double[allPeaks[i].length];

                    double minimumYDefaultValue = modeInverted ? Geometry.max(allFilteredProfiles[i]): Geometry.min(allFilteredProfiles[i]);
                    for (int j = 0; j < allPeaks[i].length; j++) {
                        x[j] = endY[j] = allPeaks[i][j].x;
                        ProfilePoint lowestValley = allPeaks[i][j].getLowestValley();
                        startY[j] = (lowestValley != null ? lowestValley.y : minimumYDefaultValue);
                        y[j] = allPeaks[i][j].y;
                        DoublePolygon[] polygons = allPeaks[i][j].getFitPolygons();
                        for (DoublePolygon peakPolygon : polygons) {
                            plot.addPolygon(peakPolygon);
                        }
                    }
                    plot.addArrows(x, startY, endY, y, stripColor);
                }
                MJ.addDebugItems(plot);
            }

            // Counts only features actually created, so peaks that are rejected or have no side
            // leave no gaps in the names.
            int index = 1;
            for (LocalMax peak : mergedPetersStripPeaks) {
                // The threshold is tested on peak.y, the value of the processed profile at the
                // peak, and inactive peaks from the fit are dropped.
                if(peak != null && parameter.treshold.contains(peak.y) && peak.isActive()) {

                    DoublePolygon side = peak.getPolygon();
                    if(side != null) {
                        Roi roi = side.getRoi();
                        // The side's length, once calibrated, becomes the feature width. Area and
                        // length are zeroed because a strip is a line across the axis.
                        double length = side.getLength(true);
                        roi.setStrokeColor(stripColor);

                        Feature f = createFeature(index, roi, axis.getImPosition(), peak.y, calibration,
                                parameter);
                        f.setArea(0);
                        f.setLength(0);
                        f.setRelativePosition(peak.x);
                        // With peak fitting on, the fitted peak point is stored alongside the
                        // plain relative position.
                        if (parameter.peakfit.isActive()) {
                            f.setProperty("RELATIVE_POSITION", new PeakFitValue(peak.peak));
                        }
                        f.setWidth(calibration.getDistance(length));
                        // Intensity is measured on the source channel when its processor was
                        // found, otherwise on the axis channel, together with the whole-object
                        // signal.
                        f.setIntensity(channels.getProcessor(channel), signal);
                        f.updateShapeProperty();
                        features.add(f);
                        index++;
                    }
                }
            }
        }
        return features.toArray(new Feature[0]);
    }

    /**
     * Scans a profile for peaks that rise above their surroundings by more than tolerance, records
     * valleys on each side and optionally replaces or splits peaks with a curve fit. Returns them
     * sorted by ascending y.
     */
    public static LocalMax[] findLocalMaxima(double[] position, double[] values, double[] distance, double[] valuesInit,
            FloatPoint[] interpolatedPoints, double tolerance, boolean normalize, boolean modeInverted, PeakFitParameters peakfit) {

        // Inverted mode uses normalizeInv, so the same rising-peak scan below can find dips.
        double[] normalizedValues = normalize ?
                (modeInverted?Geometry.normalizeInv(values):Geometry.normalize(values)) :
                values;
        int length = normalizedValues.length;
        if (length < 2) {
            return new LocalMax[0];
        }

        if (tolerance < 0) {
            tolerance = 0;
        }

        // Leading NaN samples are skipped; an all-NaN profile gives no peaks.
        int start = -1;
        for (int i = 0; i < length; i++) {
            if (!Double.isNaN(normalizedValues[i])) {
                start = i;
                break;
            }
        }
        if (start < 0) {
            return new LocalMax[0];
        }

        //search for peaks
        double max = normalizedValues[start];
        double previousV = normalizedValues[start];
        double currentV;
        int maximumIndex = 0;
        int minimumIndex = -1;
        int lastAscending = -1;
        int leftValleyIndex = 0;
        LocalMax peak = null;
        List<LocalMax> detectedPeaks = new ArrayList<>();

        // Scan state: lastAscending ≥ 0 means a rise is in progress and max follows the highest
        // sample since then. A drop of more than tolerance below max closes a peak. Plain descents
        // move previousV and minimumIndex along the valley floor. NaN samples are skipped without
        // changing any state.
        for (int i = start + 1; i < length; i++) {
            currentV = normalizedValues[i];
            if (Double.isNaN(currentV)) {
                continue;
            }

            //remember ascending (valley) and descending (sommet) times
            if (currentV > previousV + tolerance || i == length - 1) {
                // Only the first rise after a valley sets the valleys: the left valley of the next
                // peak and the right valley of the previous one.
                if (lastAscending < 0) { //register only the first occurence
                    leftValleyIndex = minimumIndex;
                    if (peak != null) {
                        peak.setRightValley(minimumIndex, position[minimumIndex], values[minimumIndex], distance[minimumIndex], valuesInit[minimumIndex]);
                    }
                }
                lastAscending = i;
            }

            if (currentV > max && lastAscending >= 0) { //new peak
                max = currentV;
                maximumIndex = i;
            }

            if (currentV < max - tolerance && lastAscending >= 0) { //end of peak
                peak = new LocalMax(maximumIndex, position[maximumIndex], values[maximumIndex], distance[maximumIndex], valuesInit[maximumIndex], interpolatedPoints[maximumIndex]);
                peak.setInverted(modeInverted);
                // A peak found before any descent has no valley index yet (-1), so sample 0 is
                // used as its left valley.
                leftValleyIndex = leftValleyIndex >= 0 ? leftValleyIndex : 0;
                peak.setLeftValley(leftValleyIndex, position[leftValleyIndex], values[leftValleyIndex], distance[leftValleyIndex], valuesInit[leftValleyIndex]);
                detectedPeaks.add(peak);
                lastAscending = -1;
                // Resetting previousV and max to the current value starts the next valley search
                // from where this peak ended.
                previousV = currentV;
                max = currentV;
            }

            if (currentV <= previousV) { //register the last occurence of a continuous descending
                previousV = currentV;
                minimumIndex = i;
                if (lastAscending < 0) {
                    max = currentV;
                }
            }
        }

        // A flat top moves the peak to the plateau middle. For example, index 10 with equal values
        // up to 13 gives x and y averaged between 10 and 13, and index (10 + 13) / 2 = 11 by
        // integer division.
        LocalMax[] peaks = detectedPeaks.toArray(new LocalMax[0]);
        for (LocalMax peak1 : peaks) {
            int j = peak1.index;
            while (j < length - 1 && normalizedValues[j] == normalizedValues[j + 1])j++;
            if (j != peak1.index) {
                peak1.x = (float) ((position[peak1.index] + position[j]) / 2.0);
                peak1.y = (float) ((values[peak1.index] + values[j]) / 2.0);
                peak1.index = (int) Math.floor((peak1.index + j) / 2);
            }
        }

        // With fitting on, only peaks produced by a successful fit are returned. Peaks without
        // both valleys, with valleys two or fewer samples apart, or with a failed fit are dropped.
        if(peakfit != null && peakfit.isActive()) {
            double maxDistance = Geometry.max(distance);
            List<LocalMax> filteredPeaks = new ArrayList<>();

            for (LocalMax m : peaks) {
                ProfilePoint rightValley = m.getRightValley();
                ProfilePoint leftValley = m.getLeftValley();

                if (rightValley == null || leftValley == null || rightValley.index - leftValley.index <= 2) continue;

                // The fit window runs from the left valley up to, but not including, the right
                // valley.
                double[] filteredPosition = Arrays.copyOfRange(position, leftValley.index, rightValley.index);
                double[] filteredDistance = Arrays.copyOfRange(distance, leftValley.index, rightValley.index);
                double[] filteredValues = Arrays.copyOfRange(values, leftValley.index, rightValley.index);

                PeakFit peakFit = new PeakFit(PeakFit.MODE_DEFAULT);
                // Relative x is multiplied by the largest distance to get the starting centre in
                // distance units, the same scale the points are divided by below.
                double[] coefficients = peakFit.doFit(filteredDistance, filteredValues, m.x * maxDistance, 2000);

                // A type above zero also tries the multi-peak model and keeps whichever has the
                // higher R².
                if (peakfit.type > 0 && coefficients != null && coefficients.length > 0) {
                    double rSquared = peakFit.getRsquared(coefficients);

                    // Keep the alternative model if it fits better
                    PeakFit multiPeakFit = new PeakFit(PeakFit.MODE_MULTI);
                    double[] multiCoefficients = multiPeakFit.doFit(filteredDistance, filteredValues, m.x * maxDistance, 2000);
                    double multiRSquared = multiPeakFit.getRsquared(multiCoefficients);

                    if (multiRSquared > rSquared) {
                        coefficients = multiCoefficients;
                        peakFit = multiPeakFit;
                    }
                }

                if (coefficients == null || coefficients.length <= 0) continue;

                PeakPoint[] peaksPoints = peakFit.getPeakPoints(coefficients);
                if (peaksPoints.length > 0) {
                    for (int i = 0; i < peaksPoints.length; i++) {
                        // Fitted centres are converted back to relative x; for example, a centre
                        // at 3.0 with a largest distance of 12 gives 0.25.
                        float x = (float) (peaksPoints[i].x / maxDistance);
                        LocalMax fitPeak = null;

                        // The first fitted point updates the original peak. Others become new
                        // peaks only when their x falls within 0–1.
                        if (i == 0) {
                            fitPeak = m;
                        } else if (x >= 0 && x <= 1) {
                            // Example: x = 0.5 over 101 samples gives round(0.5 × 100) = 50.
                            int index = (int) Math.round(x * (position.length - 1));
                            fitPeak = new LocalMax(index, position[index], values[index],
                                    distance[index], valuesInit[index], interpolatedPoints[index]);
                        }

                        if (fitPeak != null) {
                            fitPeak.peak = peaksPoints[i];
                            fitPeak.setActive(peaksPoints[i].isActive());

                            // The fitted x replaces the detected one only above rMin. Otherwise
                            // the original peak keeps its detected x, and an added peak keeps its
                            // sample position.
                            if (fitPeak.peak.rSquared > peakfit.rMin) {
                                fitPeak.x = x;
                            }

                            // Each component's curve is drawn over the window. The main peak is
                            // blue and added peaks are gray, while a peak marked inactive is red.
                            DoublePolygon c = new DoublePolygon(Roi.POLYLINE);
                            double[] peakProfile = peaksPoints[i].getValues(filteredDistance);
                            for (int j = 0; j < filteredDistance.length; j++) {
                                c.add(filteredPosition[j], peakProfile[j]);
                            }

                            if (i == 0) {
                                c.setColor(peaksPoints[i].isActive() ? Color.BLUE : Color.RED);
                            } else {
                                c.setColor(peaksPoints[i].isActive() ? Color.GRAY : Color.RED);
                            }

                            fitPeak.addFitPolygon(c);

                            filteredPeaks.add(fitPeak);
                        }
                    }

                    // The summed fit is attached to the original peak as a thicker orange curve.
                    double[] f = peakFit.getValues(coefficients);
                    DoublePolygon c = new DoublePolygon(Roi.POLYLINE);
                    for (int j = 0; j < filteredDistance.length; j++) {
                        c.add(filteredPosition[j], f[j]);
                    }
                    c.setColor(Color.ORANGE);
                    c.setStrokeWidth(2);
                    m.addFitPolygon(c);
                }
            }

            peaks = filteredPeaks.toArray(new LocalMax[0]);
        }

        // Sorting is by height, not position, so features from a single search are numbered from
        // lowest y upward.
        Arrays.sort(peaks, new Comparator<LocalMax>() {
            @Override
            public int compare(LocalMax m1, LocalMax m2) {
                return Double.compare(m1.y, m2.y);
            }
        });

        return peaks;
    }

    /**
     * Splits the parent boundary's profile at the points where it crosses the parent polygon. Each
     * inside section becomes a Constriction whose ratio is its share of the whole profile length.
     */
    public static Constriction[] getLongitudinalConstriction(Axis axis, ImChannel channels, FeatureParameter parameter) {
        List<Constriction> ret = new ArrayList<>();

        Boundary parent = axis.getParent();
        DoublePolygon profile = parent.getProfile(10);
        DoublePolygon axisPolygon = parent.getPolygon();
        DoublePolygon intersection = profile.getIntersection(axisPolygon);

        ImCalibration calibration = parameter.getCalibration();
        // Without any crossing there is nothing to split, and an empty array is returned.
        if(intersection.npoints >= 1) {

            double profileLength = profile.getLength(true);

            int k = 0;
            DoublePolygon[] sections = profile.split(intersection.toArray());
            // The upper bound is capped at 0.99, so a section covering almost the whole profile is
            // never kept.
            double maxRatio = Math.min(0.99, parameter.treshold.max);
            for(DoublePolygon p : sections) {
                // A section counts only if its midpoint lies inside the polygon, and that single
                // test decides inside or outside for the whole section.
                if(p != null && p.npoints > 1 && axisPolygon.contains(p.getPointRelative(0.5))) {
                    double length = p.getLength(true);
                    // For example, a section of 10 on a profile of 50 gives a ratio of 0.2, which
                    // is kept when it lies between the threshold minimum and the capped maximum.
                    double ratio = length / profileLength;
                    if(ratio >= parameter.treshold.min && ratio <= maxRatio) {
                        Constriction c = new Constriction("c" + k, p.getRoi(), axis.getImPosition(), ratio,
                                calibration, parameter);

                        c.setLength(calibration.getDistance(length));
                        c.setArea(0);
                        c.setRelativePosition(0);
                        c.setWidth(0);
                        c.updateShapeProperty();
                        ret.add(c);
                        k++;
                    }
                }
            }
        }
        return ret.toArray(new Constriction[0]);
    }

}
