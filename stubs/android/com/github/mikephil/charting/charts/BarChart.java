/*
 * Stand-in for MPAndroidChart (not the library itself). It does only what this project calls.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.model.GradientColor;

import java.util.List;

/** Draws each entry as a bar from 0 to its value, with its value text above or inside it. */
public class BarChart extends Chart<BarData> {
    private boolean drawValueAboveBar = true;
    private boolean fitBars;
    private boolean drawBarShadow;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
        invalidate();
    }

    /** Widens the x range by half a bar at each end, so the outer bars show whole. */
    public void setFitBars(boolean enabled) {
        fitBars = enabled;
        notifyDataSetChanged();
    }

    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
        invalidate();
    }

    @Override
    protected float xPadding() {
        return fitBars && data != null ? data.getBarWidth() / 2f : 0f;
    }

    @Override
    protected void drawData(Canvas canvas, RectF content) {
        float half = data.getBarWidth() / 2f;
        canvas.save();
        canvas.clipRect(content.left, 0, content.right, getHeight());
        for (IBarDataSet s : data.getDataSets()) {
            BarDataSet set = (BarDataSet) s;
            List<BarEntry> values = set.getValues();
            List<GradientColor> gradients = set.getGradientColors();
            for (int i = 0; i < values.size(); i++) {
                BarEntry e = values.get(i);
                float left = pixelX(e.getX() - half, content);
                float right = pixelX(e.getX() + half, content);
                float top = pixelY(e.getY(), content);
                float base = pixelY(0f, content);
                paint.setStyle(Paint.Style.FILL);
                paint.setShader(null);
                if (drawBarShadow) {
                    paint.setColor(Color.rgb(215, 215, 215));
                    canvas.drawRect(left, content.top, right, content.bottom, paint);
                }
                if (gradients != null && !gradients.isEmpty()) {
                    GradientColor g = gradients.get(i % gradients.size());
                    paint.setShader(new LinearGradient(left, top, left, base,
                            g.getStartColor(), g.getEndColor(), Shader.TileMode.CLAMP));
                } else {
                    paint.setColor(set.getColor());
                }
                canvas.drawRect(left, Math.min(top, base), right, Math.max(top, base), paint);
                if (set.isDrawValuesEnabled()) {
                    // A negative value gets the same offset from the lower end of its bar, since
                    // top is the value's own pixel. MPAndroidChart instead flips the offset, so
                    // the text sits below a negative bar.
                    float y = drawValueAboveBar ? top - 4f * density
                            : top + set.getValueTextSize() * density + 2f * density;
                    drawValue(canvas, set, e.getY(), (left + right) / 2f, y);
                }
            }
        }
        canvas.restore();
    }
}
