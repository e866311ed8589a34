/*
 * Stand-in for MPAndroidChart (not the library itself). It does only what this project calls.
 */
package com.github.mikephil.charting.interfaces.datasets;

/** Type of the data sets a LineData holds; LineDataSet implements it. */
public interface ILineDataSet {
}
