package com.veltera.im;

import android.view.View;

/**
 * A click listener whose handler is the method OnClickListener(View).
 */
public abstract class OnClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        OnClickListener(v);
    }

    public abstract void OnClickListener(View view);
}
