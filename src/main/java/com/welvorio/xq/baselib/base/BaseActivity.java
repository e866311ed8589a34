/*
 * Gives activities a fixed startup order and shared navigation animations. onCreate calls super,
 * then initData, initView, initAdapter, bindAdapter, onNetWork and doAnything in that order, so
 * data is prepared before views and views before adapters. Only initView and doAnything must be
 * implemented. Forward starts use the push-left animation pair and back presses use the push-right
 * pair.
 */
package com.welvorio.xq.baselib.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.welvorio.xq.baselib.R;

public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initView();
        initAdapter();
        bindAdapter();
        onNetWork();
        doAnything();
    }


    /**
     * don't use abstract modifier, because if not you must implement the abstract method.
     */
    protected void onNetWork() {
    }

    protected void setActivityTitle(String title) {
        // The title is set only when the layout includes customAppBar, and otherwise nothing
        // happens. An activityTitle TextView must then be present as well.
        if (findViewById(R.id.customAppBar) != null) {
            ((TextView) findViewById(R.id.activityTitle)).setText(title);
        }
    }

    protected void setActivityTitle(@StringRes int titleRes) {
        if (findViewById(R.id.customAppBar) != null) {
            ((TextView) findViewById(R.id.activityTitle)).setText(titleRes);
        }
    }

    protected abstract void initView();

    protected abstract void doAnything();

    protected void initData() {
    }

    protected void initAdapter() {
    }

    protected void bindAdapter() {
    }

    public final void onBack(View view) {
        finish();
    }

    @Override
    public void startActivity(Intent intent) {
        // Sends every plain startActivity through the two-argument form, so the animation is on by
        // default.
        startActivity(intent, true);
    }

    public void startActivity(Intent intent, boolean animate) {
        super.startActivity(intent);
        if (animate) {
            overridePendingTransition(com.veltera.im.R.anim.push_left_enter, com.veltera.im.R.anim.push_left_exit);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Calling this after super.onBackPressed applies the push-right pair to the closing
        // transition.
        overridePendingTransition(com.veltera.im.R.anim.push_right_enter, com.veltera.im.R.anim.push_right_exit);
    }

}
