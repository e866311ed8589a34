/*
 * Shows a four-page image walkthrough in a ViewPager with a row of radio-button dots, then opens
 * WebPageModule at a local start page. onCreate builds the pages and dots through initData,
 * attaches the adapter and keeps the dots in step with the selected page. It also creates the
 * GestureDetector that the pager's touch listener feeds. A right-to-left fling on the last page,
 * or onClickJump, calls jump. jump picks the start URL from a downloaded widget folder, the
 * installed widget folder or the bundled asset, records the startup and finishes the activity.
 */
package com.welvorio.xq.baselib.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jaeger.library.StatusBarUtil;
import com.welvorio.xq.baselib.R;
import com.welvorio.xq.baselib.activity.adapter.GuideAdapter;
import com.welvorio.xq.baselib.data.SharedPreferencesData;
import com.veltera.baseim.utils.CommonUtil;
import com.veltera.baseim.utils.SharedPreferencesUtils;
import com.veltera.im.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends AppCompatActivity {
    private static final String TAG = "GuideActivity";
    private ViewPager mViewPager;
    private RadioGroup mRadioGroup;
    private GuideAdapter mAdapter;
    /**
     * Pages in display order. The index views.size() - 1 marks the final page, where the touch and
     * fling handling act.
     */
    private List<View> views = new ArrayList<>();
    /**
     * One dot per page, at the same index as its page in views; all of them are re-added to
     * mRadioGroup on every page change.
     */
    private List<RadioButton> radioButtons = new ArrayList<>();
    /**
     * Assigned after initData has installed the touch listener that reads it. This works because
     * the listener only reads detector when a touch arrives.
     */
    private GestureDetector detector;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to stay above
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_guide);
        // Black status bar on API 21 and up, translucent on 19 to 20; see setStatusBarColor.
        setStatusBarColor(this,android.R.color.black);
        mViewPager = findViewById(R.id.vp_guide);
        mRadioGroup = findViewById(R.id.rg_guide);

        // Fills views before the adapter is built from it, and adds the dots to mRadioGroup, so
        // mRadioGroup has to be looked up first.
        initData();

        mAdapter = new GuideAdapter(getApplicationContext(), views);
        mViewPager.setAdapter(mAdapter);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Clears and re-adds every dot, checking only the one at the selected position.
                // For position 2 of 4, the third dot ends up checked.
                mRadioGroup.removeAllViews();
                for (int i = 0; i < radioButtons.size(); i++) {
                    radioButtons.get(i).setChecked(position == i);
                    mRadioGroup.addView(radioButtons.get(i));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        detector = new GestureDetector(this, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // On the last page, asks the pager's parent not to intercept the rest of this
                // gesture, so the fling reaches the detector. Returning false leaves the touch
                // unconsumed and the pager keeps paging.
                if (mViewPager.getCurrentItem() == views.size() - 1) {
                    mViewPager.getParent().requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Only a fling on the last page can leave the guide; on earlier pages the swipe
                // just pages.
                if (mViewPager.getCurrentItem() == views.size() - 1) {
                    try {
                        float XFrom = e1.getX();
                        float XTo = e2.getX();
                        float YFrom = e1.getY();
                        float YTo = e2.getY();
                        //判断是否是从右到左的滑动手势
                        if (Math.abs(XFrom - XTo) > 100 && Math.abs(velocityX) > 100 && Math.abs(XFrom - XTo) >= Math.abs(YFrom - YTo) && (XFrom > XTo)) {
                            jump();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });
    }

    private float startX = 0;
    private float startY = 0;
    private int moveCount = 0;

    /**
     * Picks the start page in priority order. First comes a pending downloaded widget whose
     * index.html exists: it is copied over the widget folder, the download is deleted and the
     * preference is cleared. Next is an existing widget folder, and last the bundled asset. It
     * then starts WebPageModule, increments the startup count and finishes.
     */
    private void jump(){
        Intent intent = new Intent(this, WebPageModule.class);
        Log.d(TAG, "run: getWidget " + SharedPreferencesUtils.getDownloadWidget());
        // The stored download path is joined directly to index.html, so it must end with a
        // separator for the check to find the file.
        if (!CommonUtil.isBlank(SharedPreferencesUtils.getDownloadWidget()) && FileUtils.fileIsExists(SharedPreferencesUtils.getDownloadWidget() + "index.html")) {
            Log.d(TAG, "run:  newFile startUrl :file://" + SharedPreferencesUtils.getDownloadWidget() + "index.html");
            String newPath = FileUtils.makeRootDirectory(FileUtils.getWidgetPath() + "widget").getAbsolutePath();
            FileUtils.copyFolder(SharedPreferencesUtils.getDownloadWidget(), newPath);//替换原包
            FileUtils.clearDownloadWidgetFile(SharedPreferencesUtils.getDownloadWidget());//删除新包只保留一个
            SharedPreferencesUtils.setDownloadWidget("");//因为用完了所以要清空
            intent.putExtra("startUrl", "file://" + FileUtils.getWidgetPath() + "widget/index.html");
        } else if (FileUtils.fileIsExists(FileUtils.getWidgetPath() + "widget/index.html")) {
            Log.d(TAG, "run: oldFile startUrl :file://" + SharedPreferencesUtils.getDownloadWidget() + "index.html");
            intent.putExtra("startUrl", "file://" + FileUtils.getWidgetPath() + "widget/index.html");
        } else {
            Log.d(TAG, "run: asset startUrl :");
            intent.putExtra("startUrl", "file:///android_asset/widget/index.html");
        }
        startActivity(intent);

        //更新启动次数.计数
        SharedPreferencesData.SplashData.updateStartupTimes(getApplicationContext());
        // Posts a second finish call for 3000 ms later; the activity is also finished immediately
        // below.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "Handler");
                finish();
            }
        }, 3000);

        finish();
    }

    /**
     * Inflates the same item layout four times, each with a different full-size centre-cropped
     * image. It then builds one dot per page with a 10 px left margin and routes pager touches
     * through detector.
     */
    private void initData() {

        View view1 = View.inflate(getApplicationContext(), R.layout.vp_item_guide, null);
        ImageView imageView1 = view1.findViewById(R.id.vp_item_guide_content_iv);
        imageView1.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView1.setImageResource(R.drawable.guide1);
        views.add(view1);

        View view2 = View.inflate(getApplicationContext(), R.layout.vp_item_guide, null);
        ImageView imageView2 = view2.findViewById(R.id.vp_item_guide_content_iv);
        imageView2.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView2.setImageResource(R.drawable.guide2);
        views.add(view2);

        View view3 = View.inflate(getApplicationContext(), R.layout.vp_item_guide, null);
        ImageView imageView3 = view3.findViewById(R.id.vp_item_guide_content_iv);
        imageView3.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView3.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView3.setImageResource(R.drawable.guide3);
        views.add(view3);

        View view4 = View.inflate(getApplicationContext(), R.layout.vp_item_guide, null);
        ImageView imageView4 = view4.findViewById(R.id.vp_item_guide_content_iv);
        imageView4.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView4.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView4.setImageResource(R.drawable.guide4);
        views.add(view4);

        for (int i = 0; i < views.size(); i++) {
            RadioButton radioButton = new RadioButton(getApplicationContext());
            radioButton.setButtonDrawable(R.drawable.radio_style_guide_round_item);
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(10, 0, 0, 0);
            radioButton.setLayoutParams(params);
            radioButtons.add(radioButton);
        }

        for (int i = 0; i < radioButtons.size(); i++) {
            // Page 0 is shown first, so only its dot starts checked; onPageSelected keeps the dots
            // in step after that.
            radioButtons.get(i).setChecked(i == 0 ? true : false);
            mRadioGroup.addView(radioButtons.get(i));
        }

        mViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns whatever the detector returns; with the callbacks above returning false,
                // the pager still handles the touch itself.
                return detector.onTouchEvent(event);
            }
        });

    }

    /**
     * Leaves the guide from any page, with no last-page check, unlike the fling.
     */
    public void onClickJump(View view) {
        jump();
    }

    /**
     * statusColor is a colour resource id, not a colour value. On API 21 and up this clears the
     * translucent flag and enables drawing system bar backgrounds, which setStatusBarColor needs
     * in order to take effect. On 19 to 20 it falls back to StatusBarUtil's translucent bar, and
     * below 19 nothing changes.
     */
    public static void setStatusBarColor(Activity activity,int statusColor){
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(statusColor));
        } else if (Build.VERSION.SDK_INT >= 19) {
            StatusBarUtil.setTranslucent(activity);
        }
    }
}
