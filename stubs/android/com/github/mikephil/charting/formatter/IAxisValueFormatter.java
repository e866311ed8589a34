/*
 * Stand-in for MPAndroidChart (not the library itself). It does only what this project calls.
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

/** Turns an axis position into the label drawn there. */
public interface IAxisValueFormatter {
    String getFormattedValue(float value, AxisBase axis);
}
