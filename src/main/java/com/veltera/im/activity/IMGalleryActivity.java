/*
 * Pages through the pictures of a list of chat messages full screen, with a counter such as "3/5".
 * onCreate takes the list from the intent. A PagerAdapter then builds one ImageView per page on
 * demand, and a page listener keeps the counter in step with the page shown. Both read the
 * pictures field, which is set before either is attached.
 */
package com.veltera.im.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltera.baseim.model.ChatMessage;
import com.veltera.im.R;
import com.veltera.im.utils.GlideLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows pictures full screen, one page each: the urls of the messages in "data" (a list whose element 0 is the
 * List of ChatMessage). A tap closes it.
 */
public class IMGalleryActivity extends BaseActivity {

    /**
     * Starts empty, so the adapter reports zero pages when the intent brings no list.
     */
    private List<ChatMessage> pictures = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im_gallery);
        addActivity(this);
        // Only element 0 of the parcelable list is used, and it is cast unchecked to the message
        // list.
        ArrayList data = getIntent().getExtras().getParcelableArrayList("data");
        if (data != null && data.size() > 0) {
            pictures = (List<ChatMessage>) data.get(0);
        }
        final TextView index = (TextView) findViewById(R.id.gallery_index);
        ViewPager pager = (ViewPager) findViewById(R.id.gallery_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pictures.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so comparing
                // identity is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(IMGalleryActivity.this);
                GlideLoader.LoderGalleryImage(IMGalleryActivity.this, pictures.get(position).getUrl(), image);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
                // The view is added to the container before returning, as ViewPager expects;
                // destroyItem later removes this same view.
                container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Positions start at 0, so the third page of five shows as 3/5.
                index.setText((position + 1) + "/" + pictures.size());
            }
        });
        // Set by hand because onPageSelected does not fire for the first page; an empty list
        // leaves the counter blank.
        index.setText(pictures.isEmpty() ? "" : "1/" + pictures.size());
    }
}
