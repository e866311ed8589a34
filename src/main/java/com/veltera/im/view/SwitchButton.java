/*
 * Holds one boolean that only openSwitch and closeSwitch change, each triggering a redraw. onDraw
 * reads it to colour the track and place the knob. setClickable(true) lets clicks reach the
 * listener without changing the state. The view asks for 50x30 dp unless the parent's spec decides
 * otherwise.
 */
package com.veltera.im.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch drawn as a rounded track with a round knob. A click only reports to the click
 * listener; the owner turns it with openSwitch() and closeSwitch().
 */
public class SwitchButton extends View {

    private boolean switchOpen;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void openSwitch() {
        switchOpen = true;
        invalidate();
    }

    public void closeSwitch() {
        switchOpen = false;
        invalidate();
    }

    public boolean isSwitchOpen() {
        return switchOpen;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize treats 50x30 dp as the wanted size: an EXACTLY spec replaces it, and an
        // AT_MOST spec caps it.
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // Half the height as the corner radius makes the track's ends semicircles.
        float radius = h / 2;
        track.set(0, 0, w, h);
        paint.setColor(switchOpen ? Color.parseColor("#1AAD19") : Color.parseColor("#DDDDDD"));
        canvas.drawRoundRect(track, radius, radius, paint);
        paint.setColor(Color.WHITE);
        // For example, at 150x90 px the radius is 45, so the knob centre is at 105 when open and
        // 45 when closed. A knob radius of 43 leaves a 2 px rim of track around it.
        float cx = switchOpen ? w - radius : radius;
        canvas.drawCircle(cx, radius, radius - 2, paint);
    }
}
