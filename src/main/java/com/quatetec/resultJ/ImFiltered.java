/*
 * Wraps one source processor and caches what is derived from it: filtered versions per filter, the
 * background statistics and auto-threshold levels per method, each computed on first request and
 * reused afterwards.
 */
package com.quatetec.resultJ;

import com.quatetec.resultJ.value.Signal;

import ij.process.AutoThresholder;
import ij.process.ImageProcessor;

import java.util.HashMap;

public class ImFiltered {

    private final ImageProcessor parent;
    private Signal background;
    private HashMap<AutoThresholder.Method, Integer> threshold;
    private HashMap<ImFilter, ImageProcessor> processed;

    public ImFiltered(ImageProcessor ip) {
        parent = ip;
    }

    public ImageProcessor getProcessor() {
        return parent;
    }

    public ImageProcessor getFilteredProcessor(ImFilter filter, boolean light) {
        if (processed == null) {
            processed = new HashMap<>();
        }
        // Filters are keyed by instance, since ImFilter does not override equals or hashCode, so
        // two filters with equal settings are each computed; a non-operating filter returns the
        // parent without caching.
        ImageProcessor ip = filter.isOperating() ? processed.get(filter) : parent;
        if (ip == null) {
            ip = filter.get(parent, light);
            processed.put(filter, ip);  
        }
        return ip;
    }

    public int getWidth() {
        return parent.getWidth();
    }

    public int getHeight() {
        return parent.getHeight();
    }
    
    public Signal getBackgroundSignal(ImageProcessor bgdMask) {
        if (background == null) {
            // Computed once from the first mask given; later calls return the same result even for
            // a different mask.
            background = ImStatistics.getStatistics(parent, bgdMask, true);
        }
        return background;
    }

    public int getThreshold(final AutoThresholder.Method method) {
        if (threshold == null) {
            threshold = new HashMap<>();
        }
        Integer val = threshold.get(method);
        if (val == null) {
            val = ImProcessor.getThreshold(parent, method, 0, true);
            threshold.put(method, val);
        }
        return val;
    }
}
