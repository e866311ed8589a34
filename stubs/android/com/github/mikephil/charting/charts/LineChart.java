/*
 * Stand-in for MPAndroidChart (not the library itself). It does only what this project calls.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/** Joins the entries of each set with a line, marks them with circles and writes their values. */
public class LineChart extends Chart<LineData> {

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineData getLineData() {
        return data;
    }

    @Override
    protected void drawData(Canvas canvas, RectF content) {
        for (ILineDataSet s : data.getDataSets()) {
            LineDataSet set = (LineDataSet) s;
            List<Entry> values = set.getValues();
            if (values.isEmpty()) {
                continue;
            }
            int n = values.size();
            float[] xs = new float[n];
            float[] ys = new float[n];
            for (int i = 0; i < n; i++) {
                xs[i] = pixelX(values.get(i).getX(), content);
                ys[i] = pixelY(values.get(i).getY(), content);
            }
            Path path = new Path();
            path.moveTo(xs[0], ys[0]);
            for (int i = 1; i < n; i++) {
                if (set.getMode() == LineDataSet.Mode.LINEAR) {
                    path.lineTo(xs[i], ys[i]);
                } else if (set.getMode() == LineDataSet.Mode.HORIZONTAL_BEZIER) {
                    float mid = (xs[i - 1] + xs[i]) / 2f;
                    path.cubicTo(mid, ys[i - 1], mid, ys[i], xs[i], ys[i]);
                } else {
                    // smooth curve through the points, tangents from the neighbours
                    int p = Math.max(i - 2, 0);
                    int q = Math.min(i + 1, n - 1);
                    float k = 0.2f;
                    path.cubicTo(xs[i - 1] + (xs[i] - xs[p]) * k, ys[i - 1] + (ys[i] - ys[p]) * k,
                            xs[i] - (xs[q] - xs[i - 1]) * k, ys[i] - (ys[q] - ys[i - 1]) * k,
                            xs[i], ys[i]);
                }
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(set.getLineWidth() * density);
            paint.setColor(set.getColor());
            paint.setShader(set.hasGradient() ? new LinearGradient(content.left, 0, content.right, 0,
                    set.getGradientStart(), set.getGradientEnd(), Shader.TileMode.CLAMP) : null);
            canvas.drawPath(path, paint);
            for (int i = 0; i < n; i++) {
                if (set.isDrawCirclesEnabled()) {
                    paint.setShader(null);
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(set.getCircleColor(i));
                    // This draws a solid dot. MPAndroidChart's line data sets draw a hole in each
                    // circle by default, so library charts show rings.
                    canvas.drawCircle(xs[i], ys[i], 4f * density, paint);
                }
                if (set.isDrawValuesEnabled()) {
                    drawValue(canvas, set, values.get(i).getY(), xs[i], ys[i] - 8f * density);
                }
            }
        }
    }
}
