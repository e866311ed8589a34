/*
 * Stand-in for MPAndroidChart (not the library itself). It does only what this project calls.
 */
package com.github.mikephil.charting.components;

/** The chart's description; the project only switches it off. */
public class Description extends ComponentBase {
}
