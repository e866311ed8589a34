/*
 * Stand-in for MPAndroidChart (not the library itself). It does only what this project calls.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/** The points of one line with its width, shape, gradient and circle colors. */
public class LineDataSet extends DataSet<Entry> implements ILineDataSet {

    /** How the points are joined: straight segments or smooth curves. */
    public enum Mode {
        LINEAR,
        CUBIC_BEZIER,
        HORIZONTAL_BEZIER
    }

    private Mode mode = Mode.LINEAR;
    private float lineWidth = 1f;
    private boolean drawCircles = true;
    private int[] circleColors;
    private boolean gradient;
    private int gradientStart;
    private int gradientEnd;

    public LineDataSet(List<Entry> values, String label) {
        super(values, label);
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setDrawCircles(boolean enabled) {
        drawCircles = enabled;
    }

    public boolean isDrawCirclesEnabled() {
        return drawCircles;
    }

    /** Circle i is filled with color i modulo the number of colors. */
    public void setCircleColors(int... colors) {
        circleColors = colors;
    }

    public int getCircleColor(int index) {
        if (circleColors == null || circleColors.length == 0) {
            return getColor();
        }
        return circleColors[index % circleColors.length];
    }

    /** The line is painted with a left-to-right gradient between the two colors. */
    public void setGradientColor(int startColor, int endColor) {
        gradient = true;
        gradientStart = startColor;
        gradientEnd = endColor;
    }

    public boolean hasGradient() {
        return gradient;
    }

    public int getGradientStart() {
        return gradientStart;
    }

    public int getGradientEnd() {
        return gradientEnd;
    }
}
