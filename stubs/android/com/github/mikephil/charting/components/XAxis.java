/*
 * Stand-in for MPAndroidChart (not the library itself). It does only what this project calls.
 */
package com.github.mikephil.charting.components;

/** The horizontal axis; its labels sit above or below the plot. */
public class XAxis extends AxisBase {

    public enum XAxisPosition {
        TOP,
        BOTTOM
    }

    private XAxisPosition position = XAxisPosition.TOP;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public XAxisPosition getPosition() {
        return position;
    }
}
