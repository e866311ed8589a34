/*
 * Stand-in for MPAndroidChart (not the library itself). It does only what this project calls.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared part of BarChart and LineChart. It keeps the data and the settings, and draws the grid
 * background, the axes with their labels, the legend, and (through the subclass) the entries.
 * Without data it shows the no-data text. There is no touch handling: the zoom and marker
 * settings are only kept.
 */
public abstract class Chart<T extends ChartData<?>> extends View {
    /**
     * This differs from MPAndroidChart, whose default no-data text is "No chart data available.".
     */
    private String noDataText = "暂无数据";
    private boolean scaleEnabled = true;
    private boolean pinchZoom;
    private boolean drawMarkers = true;
    private boolean drawGridBackground = true;
    /**
     * The description is kept for callers but never drawn in this stub. MPAndroidChart draws an
     * enabled description, "Description Label" by default, at the bottom right of the chart.
     */
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private ValueAnimator animator;

    protected T data;
    /** Visible range of the plot, in entry units. */
    protected float xMin, xMax, yMin, yMax;
    /** Share of each y value drawn, 0 to 1, run up by animateY. */
    protected float phaseY = 1f;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final float density;

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setNoDataText(String text) {
        noDataText = text;
        invalidate();
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public boolean isScaleEnabled() {
        return scaleEnabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public boolean isPinchZoomEnabled() {
        return pinchZoom;
    }

    public void setDrawMarkers(boolean enabled) {
        drawMarkers = enabled;
    }

    public boolean isDrawMarkersEnabled() {
        return drawMarkers;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
        invalidate();
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /** Recomputes the visible range from the data and redraws. */
    public void notifyDataSetChanged() {
        if (data != null) {
            float pad = xPadding();
            xMin = data.getXMin() - pad;
            xMax = data.getXMax() + pad;
            if (xMax - xMin <= 0f) {
                xMin -= 0.5f;
                xMax += 0.5f;
            }
            yMin = Math.min(0f, data.getYMin());
            yMax = Math.max(0f, data.getYMax());
            float space = (yMax - yMin) * 0.1f;
            if (space == 0f) {
                space = 1f;
            }
            yMax += space;
            if (yMin < 0f) {
                yMin -= space;
            }
        }
        // This stub redraws here, and so also after setData. In MPAndroidChart, setData and
        // notifyDataSetChanged do not redraw, and the chart is refreshed by calling invalidate().
        invalidate();
    }

    /** Extra x room at both ends of the data, in entry units. */
    protected float xPadding() {
        return 0f;
    }

    /** Grows the drawn y values from 0 to their full size over the given time. */
    public void animateY(int durationMillis) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseY = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        phaseY = 0f;
        animator.start();
    }

    /** Draws the entries of the data inside the content rectangle. */
    protected abstract void drawData(Canvas canvas, RectF content);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            if (noDataText != null && noDataText.length() > 0) {
                setTextPaint(Color.rgb(247, 189, 51), 12f, Paint.Align.CENTER);
                canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            }
            return;
        }
        RectF content = contentRect();
        if (drawGridBackground) {
            paint.setShader(null);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }
        drawYAxis(canvas, content, axisLeft, true);
        drawYAxis(canvas, content, axisRight, false);
        drawXAxis(canvas, content);
        drawData(canvas, content);
        drawLegend(canvas, content);
    }

    /** Screen x of an entry x. */
    protected float pixelX(float x, RectF content) {
        return content.left + (x - xMin) / (xMax - xMin) * content.width();
    }

    /** Screen y of an entry y, scaled by the animation phase. */
    protected float pixelY(float y, RectF content) {
        return content.bottom - (y * phaseY - yMin) / (yMax - yMin) * content.height();
    }

    protected void setTextPaint(int color, float sizeDp, Paint.Align align) {
        paint.setShader(null);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        paint.setTextSize(sizeDp * density);
        paint.setTextAlign(align);
    }

    /** Draws a value text centered at x with its baseline at y. */
    protected void drawValue(Canvas canvas, DataSet<?> set, float value, float x, float y) {
        setTextPaint(set.getValueTextColor(), set.getValueTextSize(), Paint.Align.CENTER);
        canvas.drawText(set.formatValue(value), x, y, paint);
    }

    private float lineHeight(float sizeDp) {
        return sizeDp * density * 1.2f;
    }

    private boolean showsLabels(YAxis axis) {
        return axis.isEnabled() && axis.isDrawLabelsEnabled();
    }

    private RectF contentRect() {
        float margin = 10f * density;
        float left = margin;
        float right = getWidth() - margin;
        float top = margin;
        float bottom = getHeight() - margin;
        if (legend.isEnabled()) {
            bottom -= lineHeight(legend.getTextSize()) + legend.getYOffset() * density;
        }
        if (xAxis.isEnabled()) {
            left += xAxis.getXOffset() * density;
            right -= xAxis.getXOffset() * density;
            if (xAxis.isDrawLabelsEnabled()) {
                float area = xLabelArea();
                if (xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
                    bottom -= area;
                } else {
                    top += area;
                }
            }
        }
        // room for the value texts drawn above the highest entries
        top += 12f * density;
        if (showsLabels(axisLeft)) {
            left += yLabelWidth(axisLeft) + axisLeft.getXOffset() * density;
        }
        if (showsLabels(axisRight)) {
            right -= yLabelWidth(axisRight) + axisRight.getXOffset() * density;
        }
        return new RectF(left, top, right, bottom);
    }

    /** Height kept for the x labels: their lines, or the y offset if that is larger. */
    private float xLabelArea() {
        int lines = 1;
        for (Float x : xLabelPositions()) {
            lines = Math.max(lines, labelLines(xAxis.getFormattedLabel(x)).length);
        }
        return Math.max(xAxis.getYOffset() * density, lines * lineHeight(xAxis.getTextSize()))
                + 4f * density;
    }

    private static String[] labelLines(String label) {
        return (label == null ? "" : label.replace("\r", "")).split("\n");
    }

    /** X positions of the labels: from the first entry on, in steps that keep the label count. */
    private List<Float> xLabelPositions() {
        List<Float> positions = new ArrayList<Float>();
        float lo = data.getXMin();
        float hi = data.getXMax();
        int count = Math.max(1, xAxis.getLabelCount());
        float step = count > 1 ? (hi - lo) / (count - 1) : hi - lo;
        float granularity = xAxis.getGranularity();
        if (granularity > 0f) {
            step = (float) Math.ceil(step / granularity - 0.0001f) * granularity;
            step = Math.max(step, granularity);
        }
        if (step <= 0f) {
            positions.add(lo);
            return positions;
        }
        for (float x = lo; x <= hi + step * 0.001f; x += step) {
            positions.add(x);
        }
        return positions;
    }

    private void drawXAxis(Canvas canvas, RectF content) {
        if (!xAxis.isEnabled()) {
            return;
        }
        boolean bottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float lineY = bottom ? content.bottom : content.top;
        List<Float> positions = xLabelPositions();
        paint.setShader(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        if (xAxis.isDrawGridLinesEnabled()) {
            paint.setColor(xAxis.getGridColor());
            for (Float x : positions) {
                float px = pixelX(x, content);
                canvas.drawLine(px, content.top, px, content.bottom, paint);
            }
        }
        if (xAxis.isDrawAxisLineEnabled()) {
            paint.setColor(Color.GRAY);
            canvas.drawLine(content.left, lineY, content.right, lineY, paint);
        }
        if (!xAxis.isDrawLabelsEnabled()) {
            return;
        }
        setTextPaint(xAxis.getTextColor(), xAxis.getTextSize(), Paint.Align.CENTER);
        float lh = lineHeight(xAxis.getTextSize());
        for (Float x : positions) {
            String[] lines = labelLines(xAxis.getFormattedLabel(x));
            float y = (bottom ? content.bottom + 4f * density : 10f * density) + lh;
            for (String line : lines) {
                canvas.drawText(line, pixelX(x, content), y, paint);
                y += lh;
            }
        }
    }

    private float yLabelWidth(YAxis axis) {
        setTextPaint(axis.getTextColor(), axis.getTextSize(), Paint.Align.LEFT);
        float width = 0f;
        for (String label : yLabels(axis)) {
            width = Math.max(width, paint.measureText(label));
        }
        return width;
    }

    private List<String> yLabels(YAxis axis) {
        List<String> labels = new ArrayList<String>();
        int count = Math.max(2, axis.getLabelCount());
        for (int i = 0; i < count; i++) {
            labels.add(axis.getFormattedLabel(yMin + (yMax - yMin) * i / (count - 1)));
        }
        return labels;
    }

    private void drawYAxis(Canvas canvas, RectF content, YAxis axis, boolean left) {
        if (!axis.isEnabled()) {
            return;
        }
        int count = Math.max(2, axis.getLabelCount());
        paint.setShader(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        if (axis.isDrawGridLinesEnabled()) {
            paint.setColor(axis.getGridColor());
            for (int i = 0; i < count; i++) {
                float py = content.bottom - content.height() * i / (count - 1);
                canvas.drawLine(content.left, py, content.right, py, paint);
            }
        }
        if (axis.isDrawAxisLineEnabled()) {
            paint.setColor(Color.GRAY);
            float px = left ? content.left : content.right;
            canvas.drawLine(px, content.top, px, content.bottom, paint);
        }
        if (!axis.isDrawLabelsEnabled()) {
            return;
        }
        List<String> labels = yLabels(axis);
        setTextPaint(axis.getTextColor(), axis.getTextSize(), left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float gap = axis.getXOffset() * density;
        for (int i = 0; i < count; i++) {
            if (i == count - 1 && !axis.isDrawTopYLabelEntryEnabled()) {
                continue;
            }
            float py = content.bottom - content.height() * i / (count - 1);
            canvas.drawText(labels.get(i), left ? content.left - gap : content.right + gap,
                    py + axis.getTextSize() * density / 3f, paint);
        }
    }

    private void drawLegend(Canvas canvas, RectF content) {
        if (!legend.isEnabled()) {
            return;
        }
        float size = legend.getTextSize() * density;
        float x = content.left;
        float y = getHeight() - 10f * density;
        for (Object o : data.getDataSets()) {
            DataSet<?> set = (DataSet<?>) o;
            paint.setShader(null);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getColor());
            canvas.drawRect(x, y - size, x + size, y, paint);
            x += size * 1.5f;
            setTextPaint(legend.getTextColor(), legend.getTextSize(), Paint.Align.LEFT);
            String label = set.getLabel() == null ? "" : set.getLabel();
            canvas.drawText(label, x, y, paint);
            x += paint.measureText(label) + size * 2f;
        }
    }
}
