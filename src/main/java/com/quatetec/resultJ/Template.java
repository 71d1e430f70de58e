/*
 * Serializable class with no state of its own beyond its serial version.
 */
package com.quatetec.resultJ;

import java.io.Serializable;

/**
 * Output template of an experiment: the outputs listed in its Template tab.
 */
public class Template implements Serializable {

    private static final long serialVersionUID = 1L;
}
