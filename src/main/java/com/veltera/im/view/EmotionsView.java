/*
 * Builds a paged picker of emotion images for one of three emotion sets, chosen by a type string.
 * init copies the set's names from EmotionUtils into emotionList and splits them into pages of
 * eight. Each page is a four-column GridView whose EmotionGridAdapter reads its slice of
 * emotionList, and the grids go into a ViewPager with a CirclePageIndicator. A tap hands the
 * tapped name to the OnItemClickListener. setToggleView and canFinishActivity show or hide the
 * panel.
 */
package com.veltera.im.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.veltera.baseim.utils.CommonUtil;
import com.veltera.baseim.utils.EmotionUtils;
import com.veltera.im.R;
import com.veltera.im.activity.IMChatActivity;
import com.veltera.im.manager.PreferenceManager;
import com.veltera.im.utils.GlideLoader;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class EmotionsView extends RelativeLayout {
    private static final String TAG = "RabbitContainerView";
    private OnItemClickListener onItemClickListener = null;
    private ViewPager viewPager = null;
    private CirclePageIndicator circlePageIndicator = null;
    private EmotionPagerAdapter emotionPagerAdapter = null;
    /**
     * This is the page size; with four columns, each page holds two rows.
     */
    private static final int EMOTION_NUM_PER_PAGE = 8;
    private View toggleView = null;
    /**
     * Filled once in init before any page adapter is built, since the adapters copy their names
     * from it.
     */
    private List<String> emotionList = new ArrayList<>();
    /**
     * Kept in a field because EmotionGridAdapter reads it again to find the length of the set.
     */
    private String type;

    /**
     * type must be non-null, because init calls equals on it; a value that matches no set leaves
     * the panel with no pages.
     */
    public EmotionsView(Context context, String type) {
        super(context);
        this.type = type;
        init(context, type);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Uses the soft keyboard height measured from IMChatActivity.activity; when that is zero or
     * less, it falls back to the height saved in preferences. The result sets each page's height.
     */
    private int getInputHeight() {
        int softInputHeight = CommonUtil.getSupportSoftInputHeight(IMChatActivity.activity);
        if (softInputHeight <= 0) {
            softInputHeight = PreferenceManager.getInstance().getSoftKeybardHeight();
        }
        return softInputHeight;
    }

    private void init(Context context, String type) {
        // Stays 0 when type matches none of the three sets, which makes count 0 and leaves the
        // pager empty.
        int num = 0;
        //先给emotionList赋值
        if (type.equals("Emotion_tu")) {
            num = EmotionUtils.emotion_Tu.length;
            for (int i = 0; i < num; i++) {
                emotionList.add(EmotionUtils.emotion_Tu[i]);
            }
        } else if (type.equals("Emotion_newtu")) {
            num = EmotionUtils.emotion_newTu.length;
            for (int i = 0; i < num; i++) {
                emotionList.add(EmotionUtils.emotion_newTu[i]);
            }
        } else if (type.equals("Emotion_UP")) {
            num = EmotionUtils.emotion_up.length;
            for (int i = 0; i < num; i++) {
                emotionList.add(EmotionUtils.emotion_up[i]);
            }
        }

        //计算迭代的次数
        int fullPages = num / EMOTION_NUM_PER_PAGE;
        int count = 0;
        // Rounds the page count up: for 10 names, fullPages is 1 and 10 % 8 is 2, so count is 2,
        // and the second page holds the last two names.
        if (num % EMOTION_NUM_PER_PAGE == 0) {
            count = fullPages;
        } else {
            count = fullPages + 1;
        }
        List<View> views = new ArrayList<>();//装载每一个view

        /*
         * 每一个emotion View
         */
        for (int i = 0; i < count; i++) {
            final GridView emotionGridView = new GridView(getContext());
            emotionGridView.setNumColumns(4);
            emotionGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            emotionGridView.setVerticalSpacing(CommonUtil.dip2px(getContext(), 8));
            emotionGridView.setGravity(Gravity.CENTER);
            ViewPager.LayoutParams gridParamas = new ViewPager.LayoutParams();
            // The keyboard height goes through dip2px, so each grid is that value, converted from
            // dp, in pixels tall.
            gridParamas.height = CommonUtil.dip2px(getContext(), getInputHeight());
            emotionGridView.setLayoutParams(gridParamas);
            emotionGridView.setSelector(R.color.transparent);
            emotionGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Every grid's adapter is an EmotionGridAdapter, so this cast holds; position
                    // indexes that page's slice, not emotionList. A listener must be set before
                    // any tap, since it is called without a null check.
                    EmotionsView.EmotionGridAdapter emotionGridAdapter = (EmotionsView.EmotionGridAdapter) parent.getAdapter();
                    String emotionDescr = emotionGridAdapter.getEmotionDescr(position);
                    onItemClickListener.onItemClicked(emotionDescr);
                    Log.d(TAG, "onItemClick: position " + emotionDescr);
                }
            });

            // endIndex is one past the page's last index: page i covers emotionList indices i*8
            // through (i+1)*8 - 1, so page 1 covers 8 to 15.
            EmotionGridAdapter adapter = new EmotionGridAdapter(context, EMOTION_NUM_PER_PAGE, (i + 1) * EMOTION_NUM_PER_PAGE);
            emotionGridView.setAdapter(adapter);
            views.add(emotionGridView);
        }
        viewPager = new ViewPager(getContext());
        viewPager.setOverScrollMode(ViewPager.OVER_SCROLL_NEVER);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, CommonUtil.dip2px(getContext(), 8), 0, 0);
        viewPager.setLayoutParams(layoutParams);
        emotionPagerAdapter = new EmotionPagerAdapter(views);
        viewPager.setAdapter(emotionPagerAdapter);

        circlePageIndicator = new CirclePageIndicator(getContext());
        LayoutParams indicatorParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        indicatorParams.addRule(ALIGN_PARENT_BOTTOM);
        indicatorParams.addRule(CENTER_HORIZONTAL);
        indicatorParams.setMargins(0, 0, 0, CommonUtil.dip2px(getContext(), 8));
        circlePageIndicator.setLayoutParams(indicatorParams);
        int padding = CommonUtil.dip2px(getContext(), 4);
        circlePageIndicator.setPadding(padding, padding, padding, padding);
        // Binding the indicator to the pager makes it draw one dot per page and follow swipes.
        circlePageIndicator.setViewPager(viewPager);
        circlePageIndicator.setFillColor(getResources().getColor(R.color.title_color_normal));
        circlePageIndicator.setStrokeColor(getResources().getColor(R.color.title_color_normal));

        addView(viewPager);
        addView(circlePageIndicator);
    }

    public void setToggleView(View toggleView) {
        // A null argument is ignored, and any earlier toggle view stays in place.
        if (toggleView != null) {
            this.toggleView = toggleView;
            this.toggleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only VISIBLE and GONE are handled; an INVISIBLE panel stays as it is.
                    if (EmotionsView.this.getVisibility() == View.VISIBLE) {
                        EmotionsView.this.setVisibility(View.GONE);
                    } else if (EmotionsView.this.getVisibility() == View.GONE) {
                        // The keyboard is hidden before the panel is shown, and only when the
                        // context is an Activity.
                        if (getContext() instanceof Activity) {
                            CommonUtil.hideSoftInput((Activity) getContext());
                        }
                        EmotionsView.this.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Returns false after hiding a visible panel, so the caller's back handling closes the panel
     * and leaves the activity open; returns true when the panel was not visible.
     */
    public boolean canFinishActivity() {
        if (EmotionsView.this.getVisibility() == View.VISIBLE) {
            EmotionsView.this.setVisibility(View.GONE);
            return false;
        }
        return true;
    }

    static class ViewHolder {
        ImageView imageView;
    }

    /**
     * Holds one page's slice of names; it is an inner class because it reads type and emotionList
     * from the enclosing view.
     */
    public class EmotionGridAdapter extends BaseAdapter {
        private int pageSize;
        private int endIndex;
        private List<String> emotionDescr = new ArrayList<>();
        private Context context;

        public EmotionGridAdapter(Context context, int pageSize, int endIndex) {
            this.pageSize = pageSize;
            this.endIndex = endIndex;
            this.context = context;
            init();
        }

        private void init() {
            try {
                final int totalEmotionCount;
                if (type.equals("Emotion_tu")) {
                    totalEmotionCount = EmotionUtils.emotion_Tu.length;
                } else if (type.equals("Emotion_newtu")) {
                    totalEmotionCount = EmotionUtils.emotion_newTu.length;
                } else if (type.equals("Emotion_UP")) {
                    totalEmotionCount = EmotionUtils.emotion_up.length;
                } else {
                    totalEmotionCount = 0;
                }


                // Copies indices endIndex - pageSize through endIndex - 1 and stops at the end of
                // the set: with 10 names, the page with endIndex 16 copies only indices 8 and 9. A
                // type that matches no set gives a total of 0 and an empty page.
                for (int i = endIndex - pageSize; i < endIndex && i + 1 <= totalEmotionCount; i++) {
                    emotionDescr.add(emotionList.get(i));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * position is an index within this page, from 0 to getCount() - 1.
         */
        public String getEmotionDescr(int position) {
            return this.emotionDescr.get(position);
        }

        @Override
        public int getCount() {
            return emotionDescr.size();
        }

        @Override
        public Object getItem(int position) {
            return this.emotionDescr.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A cell is inflated and sized only when the grid has none to recycle; a recycled cell
            // keeps its setup and only loads a new image.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.widget_image_view, null);
                holder = new ViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);

                int cellSize = CommonUtil.dip2px(getContext(), 60);
                int topMargin = CommonUtil.dip2px(getContext(), 30);
                holder.imageView.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
                holder.imageView.setAdjustViewBounds(false);
                holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                holder.imageView.setPadding(8, 8, 8, 8);
                // This RelativeLayout.LayoutParams replaces the AbsListView params set above,
                // adding a 30dp top margin to the 60dp square cell.
                LayoutParams gridParamas = new LayoutParams(cellSize, cellSize);
                gridParamas.setMargins(0, topMargin, 0, 0);
                holder.imageView.setLayoutParams(gridParamas);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Each cell shows the first frame of its emotion file, loaded by name from the
            // emotions folder.
            GlideLoader.LoderGifCoverImage(context, emotionDescr.get(position), holder.imageView);
            return convertView;
        }
    }

    /**
     * Serves the grids that init already built; the pages are only attached and detached, never
     * rebuilt.
     */
    public class EmotionPagerAdapter extends PagerAdapter {

        public EmotionPagerAdapter(List<View> views) {
            this.views = views;
        }

        private List<View> views = null;

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is the view itself, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A grid can still have a parent when the pager asks for it again, so it is detached
            // first; addView throws for a view that already has a parent.
            if (views.get(position).getParent() == null) {
                container.addView(views.get(position), 0);
            } else {
                ((ViewGroup) views.get(position).getParent()).removeView(views.get(position));
                container.addView(views.get(position), 0);
            }
            return views.get(position);
        }
    }

    /**
     * Receives the tapped emotion's name from the grid's item click handler.
     */
    public interface OnItemClickListener {
        void onItemClicked(String emotionDescr);
    }
}
