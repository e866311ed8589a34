/*
 * Bundles one radar-chart data set for the charting library: a line color, a fill color, a label
 * and the RadarEntry points, with getters, setters and a toString that prints all four.
 */
package com.welvorio.xq.baselib.activity.model;

import com.github.mikephil.charting.data.RadarEntry;

import java.util.List;

public class MyRadarEntry {
    public MyRadarEntry(int color, String label, int fillColor, List<RadarEntry> entryList) {
        this.color = color;
        this.label = label;
        this.fillColor = fillColor;
        // The list is stored as passed, so later changes the caller makes to it show through
        // getEntryList.
        this.entryList = entryList;
    }

    /**
     * This constructor leaves color and fillColor at 0 and label and entryList null until the
     * setters run.
     */
    public MyRadarEntry() {
    }

    private int color;

    private String label;

    private int fillColor;

    private List<RadarEntry> entryList;

    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public List<RadarEntry> getEntryList() {
        return entryList;
    }

    public void setEntryList(List<RadarEntry> entryList) {
        this.entryList = entryList;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return "MyRadarEntry{" +
                "color=" + color +
                ", label='" + label + '\'' +
                ", fillColor=" + fillColor +
                ", entryList=" + entryList +
                '}';
    }
}
