/*
 * Checks the home tab of the main screen against server data. It covers the plugin grids, the
 * banner pager, opening a plugin or banner page, picking a city and keeping it across starts, and
 * offline behaviour with and without cached data. home starts the main screen and waits until the
 * first plugin cell reads 天气, which marks the server data as shown. next polls until another
 * activity start is recorded.
 */
package com.veltera.im.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.veltera.im.MainActivity;
import com.veltera.im.R;
import com.veltera.im.WebViewActivity;
import com.veltera.im.citypicker.CityPickerActivity;
import com.veltera.im.model.AppData;
import com.veltera.im.view.AutoScrollViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import testutil.Users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Clearing the active network makes the app see itself as offline for the rest of the test.
     */
    private static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /**
     * Returns the first cell's userName text, or null while the grid has no children yet, so
     * callers can poll on it.
     */
    private static String firstCell(MainActivity main, int grid) {
        RecyclerView list = main.findViewById(grid);
        return list.getChildCount() == 0 ? null
                : ((TextView) list.getChildAt(0).findViewById(R.id.userName)).getText().toString();
    }

    private static MainActivity home() throws Exception {
        final MainActivity main = Users.start(MainActivity.class, null);
        Users.waitFor(() -> "天气".equals(firstCell(main, R.id.recyclerView)));
        return main;
    }

    private static Intent next(final MainActivity main) throws Exception {
        // A one-element array lets the lambda hand the started intent back out. Each successful
        // poll consumes one recorded start.
        final Intent[] started = new Intent[1];
        Users.waitFor(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void showsServerPluginsAndBanner() throws Exception {
        Users.loggedIn("小红");
        MainActivity main = home();
        assertEquals("日历", firstCell(main, R.id.recycler));
        // The banner pager's adapter must hold two pages.
        assertEquals(2, ((AutoScrollViewPager) main.findViewById(R.id.header_vp)).getAdapter().getCount());
        assertEquals("北京公交", AppData.getAppData().homePluginss.get(1).name);
    }

    @Test
    public void pluginAndBannerOpenTheirPages() throws Exception {
        Users.loggedIn("小红");
        MainActivity main = home();
        ((RecyclerView) main.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        Intent page = next(main);
        assertEquals("https://www.example.com/plugins/weather", page.getStringExtra("address"));
        WebViewActivity web = Users.start(WebViewActivity.class, page);
        // The web page screen loads the same address it was started with.
        assertEquals("https://www.example.com/plugins/weather", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());

        ((AutoScrollViewPager) main.findViewById(R.id.header_vp)).getChildAt(0).findViewById(R.id.img).performClick();
        assertTrue(next(main).getStringExtra("address").startsWith("https://www.example.com/banners/"));
    }

    @Test
    public void pickedCityShowsItsHomeDataAndStays() throws Exception {
        Users.loggedIn("小红");
        final MainActivity main = home();
        final Intent[] picker = new Intent[1];
        Users.waitFor(() -> {
            main.findViewById(R.id.rlcity).performClick();   // the area list may still be on its way
            return (picker[0] = shadowOf(main).getNextStartedActivity()) != null;
        });
        CityPickerActivity cities = Users.start(CityPickerActivity.class, picker[0]);
        ListView list = (ListView) cities.findViewById(R.id.list);
        assertEquals("广州", list.getItemAtPosition(2));
        // Position 1 is clicked, and the next asserts expect 上海 to be shown for it, while 广州 sits
        // at position 2.
        list.performItemClick(null, 1, 0);
        // The picker's result is delivered to the main screen by hand, because Robolectric does
        // not return it by itself.
        shadowOf(main).receiveResult(picker[0], shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        assertEquals("上海", ((TextView) main.findViewById(R.id.snackbar_action)).getText().toString());
        Users.waitFor(() -> "上海地铁".equals(AppData.getAppData().homePluginss.get(1).name));

        // A fresh main screen must show the saved city immediately, and after loading it must show
        // that city's banners and plugins, so the choice persists across starts.
        final MainActivity again = Users.start(MainActivity.class, null);
        assertEquals("上海", ((TextView) again.findViewById(R.id.snackbar_action)).getText().toString());
        Users.waitFor(() -> ((AutoScrollViewPager) again.findViewById(R.id.header_vp)).getAdapter().getCount() == 2
                && "上海地铁".equals(AppData.getAppData().homePluginss.get(1).name));
    }

    @Test
    public void offlineWithCacheShowsCache() throws Exception {
        Users.loggedIn("小红");
        home();
        // The test goes offline only after a first online load. The second home() must then still
        // reach 天气 from the cache, with the network-not-available toast shown.
        offline();
        MainActivity again = home();
        assertTrue(ShadowToast.showedToast(again.getString(R.string.str_network_not_force)));
    }

    @Test
    public void offlineWithoutCacheShowsEmptyView() throws Exception {
        Users.loggedIn("小红");
        offline();
        MainActivity main = Users.start(MainActivity.class, null);
        // With nothing cached, the empty view is visible and the content view is gone.
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_takephoto).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.activity_chooser_view_content).getVisibility());
    }
}
