/*
 * Covers the start flow. The splash screen sends a first start to the guide and later starts to
 * the web page module, with the splash advert screen in between once adverts have been fetched. It
 * also checks that a downloaded widget replaces the bundled asset page, including when started
 * from a push. Every requested permission is granted before each test. next and idle are shared
 * with ScreensTest: next reads started intents from the application's shadow, and idle advances
 * the main looper.
 */
package com.welvorio.xq.baselib;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.veltera.baseim.utils.SharedPreferencesUtils;
import com.welvorio.xq.baselib.activity.*;
import com.welvorio.xq.baselib.data.SharedPreferencesData;
import com.welvorio.xq.baselib.data.SharedPreferencesData.SplashData;
import com.welvorio.xq.baselib.data.SystemParameterConfiguration.SPLASH.ADV;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.concurrent.Callable;

import testutil.Stub;
import testutil.Users;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * The address the web page module loads when no downloaded widget has been installed.
     */
    static final String ASSET = "file:///android_asset/widget/index.html";
    /** Users.waitFor(TICK) idles the looper 100 ms and gives background work 50 ms. */
    static final Callable<Boolean> TICK = new Callable<Boolean>() {
        @Override
        public Boolean call() throws Exception {
            Thread.sleep(50);
            return true;
        }
    };
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void grant() throws Exception {
        // Grants everything the package requests, read back from its package info, so no screen
        // stops on a permission prompt.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    static Intent next(Class<?> expected) {
        // Starts are read from the application's shadow rather than a single activity's. The
        // expected class is asserted and the intent is returned so the caller can start that
        // screen.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Starts the splash screen, lets one second of looper time pass, then requires the given
     * screen to be the next start.
     */
    private Intent splash(Class<?> expected) {
        Users.start(SplashActivity.class, null);
        idle(1);
        return next(expected);
    }

    /**
     * Takes the module's web view as the first child of the content frame and returns the URL it
     * last loaded.
     */
    private String loaded(Intent intent) {
        ViewGroup content = Users.start(WebPageModule.class, intent).findViewById(android.R.id.content);
        return shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl();
    }

    @Test
    public void firstStartShowsGuideLaterStartsTheWebPage() {
        SharedPreferencesData.UserData.cacheSchoolId(app, 2);    // a school without adverts
        // With no start recorded yet, the splash leads to the guide.
        GuideActivity guide = Users.start(GuideActivity.class, splash(GuideActivity.class));
        ViewPager pager = guide.findViewById(R.id.vp_guide);
        // The guide has four pages, and moving the pager to page 2 must check the matching radio
        // button.
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        assertEquals(true, ((RadioButton) ((RadioGroup) guide.findViewById(R.id.rg_guide)).getChildAt(2)).isChecked());
        guide.findViewById(R.id.guide_skip_tv).performClick();
        // Skipping opens the bundled asset page. A second splash start then goes straight to it,
        // leaving two recorded starts.
        assertEquals(ASSET, loaded(next(WebPageModule.class)));
        assertEquals(ASSET, loaded(splash(WebPageModule.class)));
        assertEquals(2, SplashData.getStartTimes(app));
    }

    @Test
    public void flingOnLastGuidePageLeaves() {
        ViewPager pager = Users.start(GuideActivity.class, null).findViewById(R.id.vp_guide);
        pager.setCurrentItem(3, false);
        // x falls from 300 to 250, 150 and 50 over 30 ms, a leftward swipe on the last page that
        // must start the web page module.
        float[] xs = {300, 250, 150, 50};
        for (int i = 0; i < 4; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pager.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, action, xs[i], 200, 0));
        }
        next(WebPageModule.class);
    }

    @Test
    public void downloadedWidgetIsInstalledAndOpened() throws Exception {
        // One recorded start beforehand makes the splash go to the web page module instead of the
        // guide.
        SplashData.updateStartupTimes(app);
        File download = new File(app.getFilesDir(), "download");
        download.mkdirs();
        new FileWriter(new File(download, "index.html")).close();
        // The stored download path is the folder path with a trailing slash, and the folder holds
        // an index.html.
        SharedPreferencesUtils.setDownloadWidget(download.getPath() + "/");
        String widget = "file://" + app.getFilesDir() + "/widget/index.html";
        assertEquals(widget, loaded(splash(WebPageModule.class)));
        assertEquals(true, new File(widget.substring(7)).exists() && !download.exists());
        assertEquals("", SharedPreferencesUtils.getDownloadWidget());
        // A start marked as a push also opens the installed widget.
        assertEquals(widget, loaded(new Intent().putExtra("push", true)));
    }

    /** A first start up to the web page, which fetches the adverts; then the second start. */
    private SplashAdvertisingActivity advert() throws Exception {
        // The web page fetches the adverts from the stub, so the stub must be running before the
        // first start.
        Stub.ensureStarted();
        Users.start(GuideActivity.class, splash(GuideActivity.class)).findViewById(R.id.guide_skip_tv).performClick();
        assertEquals(ASSET, loaded(next(WebPageModule.class)));
        // Waits until the stored advert data starts with "[", meaning an array has been saved.
        Users.waitFor(() -> SplashData.getSplashAdvertisingData(app).get(ADV.APP_ADVERTISING_DATA).startsWith("["));
        // The second splash start then leads to the advert screen.
        Users.start(SplashActivity.class, null);
        return Users.start(SplashAdvertisingActivity.class, next(SplashAdvertisingActivity.class));
    }

    @Test
    public void fetchedAdvertShowsItsImageCountsDownThenOpensTheWebPage() throws Exception {
        SplashAdvertisingActivity advert = advert();
        String image = new JSONArray(SplashData.getSplashAdvertisingData(app).get(ADV.APP_ADVERTISING_IMAGE)).getString(0);
        assertEquals(image, ReflectionHelpers.getField(advert, "advImage"));   // the image saved for the next start
        TextView time = advert.findViewById(R.id.splash_adv_show_time);
        idle(1);
        // After one second the countdown reads 2. Once the image has loaded, four more seconds end
        // the countdown and the web page module opens.
        assertEquals("2", time.getText().toString());
        Users.waitFor(() -> ((ImageView) advert.findViewById(R.id.splash_advertising_iv)).getDrawable() != null);
        idle(4);
        assertEquals(ASSET, loaded(next(WebPageModule.class)));
        // The advert run still leaves two recorded starts.
        assertEquals(2, SplashData.getStartTimes(app));
    }

    @Test
    public void advertTapOpensItsPageAndSkipGoesOn() throws Exception {
        SplashAdvertisingActivity advert = advert();
        advert.findViewById(R.id.splash_advertising_iv).performClick();
        Intent browser = shadowOf(app).getNextStartedActivity();
        // Tapping the image starts an intent whose data is the advert's link and hides the
        // countdown. Skip then moves on to the web page module.
        assertEquals("http://" + Stub.HOST + ":20030/school/open-day", browser.getDataString());
        assertEquals(View.GONE, advert.findViewById(R.id.splash_adv_show_time).getVisibility());
        advert.findViewById(R.id.splash_adv_skip_tv).performClick();
        next(WebPageModule.class);
    }
}
