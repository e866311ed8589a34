/*
 * Base click listener whose subclasses call isDoubleClick to detect a tap that comes within 1000
 * ms of the previous one.
 */
package com.veltera.im.utils;

import android.view.View;

public abstract class OnClickListener implements View.OnClickListener {
    private long lastClickTime = 0;
    private final int SPACE_TIME = 1000;

    /**
     * 是否双击
     */
    public boolean isDoubleClick() {
        boolean isDoubleClick;
        long currentTime = System.currentTimeMillis();
        long timeD = currentTime - lastClickTime;
        if (timeD > SPACE_TIME) {
            isDoubleClick = false;
        } else {
            isDoubleClick = true;
        }
        // This is updated on every call, so steady rapid taps keep reporting true.
        lastClickTime = currentTime;
        return isDoubleClick;
    }
}
