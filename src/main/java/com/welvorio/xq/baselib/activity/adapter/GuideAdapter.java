/*
 * Pages of the guide: shows the given views in order, one per page.
 */
package com.welvorio.xq.baselib.activity.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class GuideAdapter extends PagerAdapter {

    /**
     * The same View objects are added and removed on every visit, so the list needs one distinct
     * view per page.
     */
    private List<View> views;

    /**
     * context is neither kept nor used.
     */
    public GuideAdapter(Context context, List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        // The count follows the list's current size; after changing the list, notifyDataSetChanged
        // must be called before the pager pages again.
        return views.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The view itself is returned as the page key, which isViewFromObject matches by identity.
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The view is only detached, not discarded, so it can be added again when the user pages
        // back.
        container.removeView((View) object);
    }
}
