/*
 * Stand-in for MPAndroidChart (not the library itself). It does only what this project calls.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.PercentFormatter;

import java.util.List;

/** The entries of one series with its label, colors and value-text settings. */
public abstract class DataSet<T extends Entry> {
    private List<T> values;
    private final String label;
    private int color = Color.rgb(140, 234, 255);
    private int valueTextColor = Color.BLACK;
    private float valueTextSize = 9f;
    private boolean drawValues = true;
    private boolean highlightEnabled = true;
    private PercentFormatter valueFormatter;
    private float xMin, xMax, yMin, yMax;

    public DataSet(List<T> values, String label) {
        // A null list makes calcMinMax throw a NullPointerException here, whereas MPAndroidChart
        // returns early on null or empty entries and keeps its starting extremes.
        this.values = values;
        this.label = label;
        calcMinMax();
    }

    public void setValues(List<T> values) {
        this.values = values;
        calcMinMax();
    }

    public List<T> getValues() {
        return values;
    }

    public String getLabel() {
        return label;
    }

    /** Recomputes the x and y range after the entries changed. */
    public void notifyDataSetChanged() {
        calcMinMax();
    }

    private void calcMinMax() {
        xMin = Float.MAX_VALUE;
        xMax = -Float.MAX_VALUE;
        yMin = Float.MAX_VALUE;
        yMax = -Float.MAX_VALUE;
        for (T e : values) {
            xMin = Math.min(xMin, e.getX());
            xMax = Math.max(xMax, e.getX());
            yMin = Math.min(yMin, e.getY());
            yMax = Math.max(yMax, e.getY());
        }
    }

    public float getXMin() {
        return xMin;
    }

    public float getXMax() {
        return xMax;
    }

    public float getYMin() {
        return yMin;
    }

    public float getYMax() {
        return yMax;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    public void setHighlightEnabled(boolean enabled) {
        highlightEnabled = enabled;
    }

    public boolean isHighlightEnabled() {
        return highlightEnabled;
    }

    /**
     * Only a PercentFormatter is accepted here, whereas MPAndroidChart takes any implementation of
     * its value formatter type.
     */
    public void setValueFormatter(PercentFormatter formatter) {
        valueFormatter = formatter;
    }

    /** The value text drawn at an entry: through the formatter when one is set. */
    public String formatValue(float value) {
        if (valueFormatter != null) {
            return valueFormatter.getFormattedValue(value);
        }
        return ChartData.plainNumber(value);
    }
}
