/*
 * A ring that fills clockwise to a percentage (0 to 100) in a colour gradient, with the percentage
 * in its middle and a label under it. The text it shows is also its content description.
 */
package com.welvorio.xq.baselib.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressBar extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * The ring starts as one flat colour until setColorArray is called. SweepGradient needs at
     * least two colours, so the default repeats the same one.
     */
    private int[] colorArray = {Color.parseColor("#5AC8E1"), Color.parseColor("#5AC8E1")};
    /**
     * The percentage drawn right now; it runs up to progress while an animation plays.
     */
    private float shown;
    private float progress;
    private String label = "";

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setColorArray(int[] colorArray) {
        this.colorArray = colorArray;
        invalidate();
    }

    public void setProgress(float progress) {
        setProgress(progress, false);
    }

    /**
     * progress changes at once and the content description reports it straight away. With
     * animation, only the drawn value runs from 0 (not from the old value) up to progress over 800
     * ms, and each frame redraws.
     */
    public void setProgress(float progress, boolean animate) {
        this.progress = progress;
        if (animate) {
            ValueAnimator animator = ValueAnimator.ofFloat(0, progress);
            animator.setDuration(800);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    shown = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        } else {
            shown = progress;
            invalidate();
        }
        describe();
    }

    public void setLabel(String label) {
        this.label = label;
        describe();
        invalidate();
    }

    /**
     * Whole numbers print without a decimal part: 75.0 becomes "75%" and 62.5 becomes "62.5%".
     */
    private static String percent(float value) {
        return (value == (int) value ? String.valueOf((int) value) : String.valueOf(value)) + "%";
    }

    private void describe() {
        setContentDescription(label + " " + percent(progress));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ring fits the shorter side and is centred on the longer one. For a 240×300 view,
        // size is 240 and the stroke is 20, so the oval is (20,20)-(220,220), moved down by 30.
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 12;
        oval.set(stroke, stroke, size - stroke, size - stroke);
        oval.offset((getWidth() - size) / 2, (getHeight() - size) / 2);
        ringPaint.setStrokeWidth(stroke);
        // The paint still holds the gradient from the last draw, so it is cleared before the grey
        // track is drawn.
        ringPaint.setShader(null);
        ringPaint.setColor(Color.parseColor("#F0F0F0"));
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        ringPaint.setShader(new SweepGradient(oval.centerX(), oval.centerY(), colorArray, null));
        // -90 starts the arc at twelve o'clock. For shown 25, the sweep is 360×25/100 = 90
        // degrees, a quarter of the ring.
        canvas.drawArc(oval, -90, 360 * shown / 100, false, ringPaint);

        textPaint.setColor(Color.parseColor("#333333"));
        textPaint.setTextSize(size / 6);
        // Rounds to one decimal: 33.333 becomes 333.33, then 333, then 33.3, shown as "33.3%". The
        // baseline is at the centre, so the number sits above it and the label sits size/6 lower.
        canvas.drawText(percent(Math.round(shown * 10) / 10f), oval.centerX(), oval.centerY(), textPaint);
        textPaint.setColor(Color.parseColor("#A3A3A3"));
        textPaint.setTextSize(size / 10);
        // A null label is drawn as nothing.
        canvas.drawText(label == null ? "" : label, oval.centerX(), oval.centerY() + size / 6, textPaint);
    }
}
