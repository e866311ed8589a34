/*
 * Stand-in for MPAndroidChart (not the library itself). It does only what this project calls.
 */
package com.github.mikephil.charting.data;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The data sets a chart shows, and their joint x and y range. */
public abstract class ChartData<T> {
    private final List<T> dataSets;
    private float xMin, xMax, yMin, yMax;

    public ChartData(List<T> dataSets) {
        this.dataSets = dataSets;
        calcMinMax();
    }

    @SafeVarargs
    public ChartData(T... dataSets) {
        this(new ArrayList<T>(Arrays.asList(dataSets)));
    }

    public List<T> getDataSets() {
        return dataSets;
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    public T getDataSetByIndex(int index) {
        return dataSets.get(index);
    }

    /** Recomputes the joint range after a data set changed. */
    public void notifyDataChanged() {
        calcMinMax();
    }

    private void calcMinMax() {
        xMin = Float.MAX_VALUE;
        xMax = -Float.MAX_VALUE;
        yMin = Float.MAX_VALUE;
        yMax = -Float.MAX_VALUE;
        for (T t : dataSets) {
            DataSet<?> set = (DataSet<?>) t;
            if (set.getValues().isEmpty()) {
                continue;
            }
            xMin = Math.min(xMin, set.getXMin());
            xMax = Math.max(xMax, set.getXMax());
            yMin = Math.min(yMin, set.getYMin());
            yMax = Math.max(yMax, set.getYMax());
        }
        if (xMin > xMax) {
            xMin = 0f;
            xMax = 0f;
            yMin = 0f;
            yMax = 0f;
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

    public void setValueTextSize(float size) {
        for (T t : dataSets) {
            ((DataSet<?>) t).setValueTextSize(size);
        }
    }

    public void setValueTextColor(int color) {
        for (T t : dataSets) {
            ((DataSet<?>) t).setValueTextColor(color);
        }
    }

    public void setDrawValues(boolean enabled) {
        for (T t : dataSets) {
            ((DataSet<?>) t).setDrawValues(enabled);
        }
    }

    /** A number without trailing zeros, used where no formatter is set. */
    public static String plainNumber(float value) {
        return new DecimalFormat("0.##").format(value);
    }
}
