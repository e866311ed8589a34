/*
 * Stand-in for MPAndroidChart (not the library itself). It does only what this project calls.
 */
package com.github.mikephil.charting.components;

/** The row under the chart naming each data set next to its color. */
public class Legend extends ComponentBase {
}
