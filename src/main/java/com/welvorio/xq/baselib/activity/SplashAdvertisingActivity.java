/*
 * Shows a full-screen advert picked at random from stored image and redirect lists, counts down a
 * stored number of seconds, then opens WebPageModule. initData must run before initView, because
 * it fills in the image, the redirect and the countdown that initView reads. The countdown and an
 * advert tap share advTime and isStartJump: a tap opens the redirect and stops the countdown,
 * while reaching zero calls jumpOver.
 */
package com.welvorio.xq.baselib.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jaeger.library.StatusBarUtil;
import com.welvorio.xq.baselib.R;
import com.welvorio.xq.baselib.base.BaseActivity;
import com.welvorio.xq.baselib.data.SharedPreferencesData;
import com.veltera.baseim.utils.CommonUtil;
import com.veltera.baseim.utils.SharedPreferencesUtils;
import com.veltera.im.utils.FileUtils;

import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;

public class SplashAdvertisingActivity extends BaseActivity {

    private static final String TAG = "SplashAdvertisingActivi";

    private TextView timeTv; // 时间

    private String advData;
    private String advImage;
    private String advRedirect;
    /**
     * Seconds left on the countdown, parsed from the stored show value; with 0 the first tick, one
     * second in, jumps at once.
     */
    private int advTime = 0;

    private ImageView contentIv;

    /**
     * Cleared by an advert tap or by jumpOver, so the countdown reaching zero never opens the web
     * page twice or after the user followed the advert.
     */
    private boolean isStartJump = true;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTranslucent(this);
    }

    /**
     * Each tick runs one second later on the calling thread's looper, lowers advTime, shows it and
     * posts the next tick, so from 3 the label reads 2, 1, 0 and jumpOver runs on the fourth tick.
     */
    private void showTime() {

        new Handler().postDelayed(new Runnable() {
            @SuppressLint("SetTextI18n")
            @Override
            public void run() {
                // The user left the screen: the countdown ends here.
                if (isFinishing()) {
                    return;
                }
                if (advTime > 0) {
                    advTime--;
                    timeTv.setText(advTime + "");
                    showTime();
                } else {
                    if (isStartJump) {
                        jumpOver(null);
                    }
                }

            }
        }, 1000);


    }

    @Override
    protected void initView() {

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_splash_advertising);

        timeTv = findViewById(R.id.splash_adv_show_time);
        contentIv = findViewById(R.id.splash_advertising_iv);


        // advImage is still null here if the stored JSON failed to parse in initData.
        Glide.with(getApplicationContext()).load(advImage).skipMemoryCache(false).into(contentIv);
        contentIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a stored redirect the advert leads nowhere.
                if (advRedirect == null) {
                    return;
                }
                // Zeroing advTime makes the pending tick take the else branch, and with
                // isStartJump false that tick ends the chain without opening the web page.
                isStartJump = false;
                advTime = 0;

                timeTv.setVisibility(View.GONE);
                Uri uri = Uri.parse(advRedirect);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);

            }
        });

        showTime();

    }

    @Override
    protected void doAnything() {

    }

    @Override
    protected void initData() {

        Map<String, String> advertising = SharedPreferencesData.SplashData.getSplashAdvertisingData(getApplicationContext());

        advData = advertising.get("SplashAdvertisingActivity.data");
        String image = advertising.get("SplashAdvertisingActivity.image");

        Log.d(TAG, "initData: advData " + advData);
        Log.d(TAG, "initData: jsonArray " + image);

        // Both arrays are read at the same index, so image i pairs with redirect i. A redirect
        // array too short for that index, or an empty image array, throws JSONException, which is
        // only logged and leaves both fields unset.
        try {
            JSONArray jsonArray = new JSONArray(image);
            JSONArray jsonArrayRedirect = new JSONArray(advData);
            Random random = new Random();
            if (jsonArray.length() > 1) {
                int index = random.nextInt(jsonArray.length());
                advImage = (String) jsonArray.get(index);
                advRedirect = (String) jsonArrayRedirect.get(index);
            } else {
                advImage = (String) jsonArray.get(0);
                advRedirect = (String) jsonArrayRedirect.get(0);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        String show = advertising.get("SplashAdvertisingActivity.show");

        // Parsed outside the try, so a missing or non-numeric show value throws
        // NumberFormatException here.
        advTime = Integer.parseInt(show);
    }


    public void jumpOver(View v) {
        // Set first so that a countdown tick still pending cannot call this method again.
        isStartJump = false;

        Intent intent = new Intent(SplashAdvertisingActivity.this, WebPageModule.class);
        Log.d(TAG, "run: getWidget " + SharedPreferencesUtils.getDownloadWidget());
        // A non-blank downloaded widget path that holds index.html wins: the folder is copied into
        // the widget directory, the download is cleared and the stored path is emptied so the copy
        // happens only once.
        if (!CommonUtil.isBlank(SharedPreferencesUtils.getDownloadWidget()) && FileUtils.fileIsExists(SharedPreferencesUtils.getDownloadWidget() + "index.html")) {
                /*
                 * Copy new version
                 * */
            Log.d(TAG, "run:  newFile startUrl :" + ("file://" + SharedPreferencesUtils.getDownloadWidget() + "index.html"));
            String widgetPath = FileUtils.makeRootDirectory(FileUtils.getWidgetPath() + "widget").getAbsolutePath();
            FileUtils.copyFolder(SharedPreferencesUtils.getDownloadWidget(), widgetPath);
            FileUtils.clearDownloadWidgetFile(SharedPreferencesUtils.getDownloadWidget());
            SharedPreferencesUtils.setDownloadWidget("");
            intent.putExtra("startUrl", "file://" + FileUtils.getWidgetPath() + "widget/index.html");
        } else {
            // Otherwise the app reuses a widget installed by an earlier copy, and falls back to
            // the page bundled in the app's assets.
            if (FileUtils.fileIsExists(FileUtils.getWidgetPath() + "widget/index.html")) {
                Log.d(TAG, "run: oldFile startUrl :" + ("file://" + SharedPreferencesUtils.getDownloadWidget() + "index.html"));
                intent.putExtra("startUrl", "file://" + FileUtils.getWidgetPath() + "widget/index.html");
            } else {
                    /*
                     * Pull the default
                     * */
                Log.d(TAG, "run: asset startUrl :");
                intent.putExtra("startUrl", "file:///android_asset/widget/index.html");
            }
        }

        startActivity(intent);

        SharedPreferencesData.SplashData.updateStartupTimes(getApplicationContext());
        // Finishing is delayed one second after WebPageModule is started.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1000);
    }
}
