/*
 * Stand-in for MPAndroidChart (not the library itself). It does only what this project calls.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.model.GradientColor;

import java.util.ArrayList;
import java.util.List;

/** The bars of one series; each bar can be painted with a gradient. */
public class BarDataSet extends DataSet<BarEntry> implements IBarDataSet {
    private List<GradientColor> gradientColors = new ArrayList<GradientColor>();
    private boolean drawIcons = true;

    public BarDataSet(List<BarEntry> values, String label) {
        super(values, label);
    }

    /** Bar i is painted with gradient i modulo the list size. */
    public void setGradientColors(List<GradientColor> gradientColors) {
        this.gradientColors = gradientColors;
    }

    public List<GradientColor> getGradientColors() {
        return gradientColors;
    }

    /** The entries here carry no icons, so this only keeps the setting. */
    public void setDrawIcons(boolean enabled) {
        drawIcons = enabled;
    }

    public boolean isDrawIconsEnabled() {
        return drawIcons;
    }
}
