/*
 * A single Runnable, posted to a main-thread Handler, drives the paging. startAutoScroll raises
 * the flag and schedules it, and each run moves one page and posts itself again after interval
 * milliseconds. Because the delay is read on every repost, a new interval takes effect from the
 * next step.
 */
package com.veltera.im.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager that turns to the next page every interval; after the last page it goes back to the
 * first, animated or not as the border animation says.
 */
public class AutoScrollViewPager extends ViewPager {

    private long interval = 1500;
    private boolean borderAnimation = true;
    private boolean autoScroll;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            // When the flag is false the task returns without reposting, which ends the loop.
            if (!autoScroll) {
                return;
            }
            PagerAdapter adapter = getAdapter();
            int count = adapter == null ? 0 : adapter.getCount();
            // With zero or one page nothing moves, but the task still reposts, so paging begins by
            // itself once pages are added.
            if (count > 1) {
                int next = getCurrentItem() + 1;
                // For example, with count 3 and current page 2, next is 3, which is at least 3, so
                // it jumps to page 0, animated only if borderAnimation is set.
                if (next >= count) {
                    setCurrentItem(0, borderAnimation);
                } else {
                    setCurrentItem(next, true);
                }
            }
            handler.postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void startAutoScroll(int delayTimeInMills) {
        autoScroll = true;
        // Removing the pending task first keeps at most one queued, so repeated starts do not
        // stack and speed up paging.
        handler.removeCallbacks(scrollTask);
        handler.postDelayed(scrollTask, delayTimeInMills);
    }

    public void setBorderAnimation(boolean borderAnimation) {
        this.borderAnimation = borderAnimation;
    }
}
