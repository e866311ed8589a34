/*
 * Stand-in for MPAndroidChart (not the library itself). It does only what this project calls.
 */
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

/** Shows a value with one decimal and a percent sign, e.g. 12.5 %. */
public class PercentFormatter {
    private final DecimalFormat format = new DecimalFormat("0.0");

    public String getFormattedValue(float value) {
        return format.format(value) + " %";
    }
}
