/*
 * Stand-in for MPAndroidChart (not the library itself). It does only what this project calls.
 */
package com.github.mikephil.charting.components;

/** A vertical axis at the left or right of the plot. */
public class YAxis extends AxisBase {
    private boolean drawTopYLabelEntry = true;

    /** Whether the label at the top of the axis is drawn. */
    public void setDrawTopYLabelEntry(boolean enabled) {
        drawTopYLabelEntry = enabled;
    }

    public boolean isDrawTopYLabelEntryEnabled() {
        return drawTopYLabelEntry;
    }
}
