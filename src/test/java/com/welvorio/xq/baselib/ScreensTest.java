/*
 * Drives statistics and media screens against the stub server and compares what they draw with
 * what the server answers for the same request. Each test starts a screen, then polls with
 * StartTest.TICK until its charts, lists or loading view settle. It then asserts chart values,
 * list rows, started intents or toasts. The screens covered are the hub with its operational
 * analysis grid and detail charts, the app-usage charts (including empty and failed answers), baby
 * show paging and playback, and the contacts index bar.
 */
package com.welvorio.xq.baselib;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.welvorio.xq.baselib.activity.*;
import com.welvorio.xq.baselib.activity.model.BabyShowModel;
import com.welvorio.xq.baselib.player.LiveModeActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import testutil.Stub;
import testutil.Users;

import static com.welvorio.xq.baselib.StartTest.TICK;
import static com.welvorio.xq.baselib.StartTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void server() throws Exception {
        // Every test reads data from the stub, so it must be running before any screen starts.
        Stub.ensureStarted();
    }

    /** The server's answer for the screens' window, seven months back to this month. */
    static JSONObject ask(String path, String... fields) throws Exception {
        Calendar c = Calendar.getInstance();
        // Copies the fields into an array four slots longer for the two month pairs. For example,
        // {"sid","1"} becomes {"sid","1","emonth",this month,"smonth",seven months back}.
        String[] all = Arrays.copyOf(fields, fields.length + 4);
        all[fields.length] = "emonth";
        // %tY%<tm writes the four-digit year and then the two-digit month of the same calendar,
        // with no separator.
        all[fields.length + 1] = String.format("%tY%<tm", c);
        // emonth is formatted before the calendar is moved back, so this order matters. For
        // example, month 10 gives an smonth of month 03 of the same year, and month 03 gives month
        // 08 of the previous year.
        c.add(Calendar.MONTH, -7);
        all[fields.length + 2] = "smonth";
        all[fields.length + 3] = String.format("%tY%<tm", c);
        return Stub.post(20030, "statistics/" + path, all);
    }

    static List<? extends Entry> values(Activity screen, int id) throws Exception {
        Chart<?> chart = screen.findViewById(id);
        // Waits up to 100 ticks for the chart to get data. If it never does, getData stays null
        // and the next line throws.
        for (int i = 0; i < 100 && chart.getData() == null; i++) Users.waitFor(TICK);
        // Only the chart's first data set is read.
        return ((DataSet<?>) chart.getData().getDataSetByIndex(0)).getValues();
    }

    @Test
    public void hubOpensTheGridAndAnItemItsCharts() throws Exception {
        JSONObject first = ask("getSchoolStatisticsBySmonthAndEmonthPercent").getJSONArray("data").getJSONObject(0);
        Users.start(HubActivity.class, null).findViewById(R.id.hub_analysis_btn).performClick();
        RecyclerView grid = Users.start(OperationalAnalysisActivity.class, next(OperationalAnalysisActivity.class))
                .findViewById(R.id.operational_analysis_rv);
        for (int i = 0; i < 100 && grid.getChildCount() == 0; i++) Users.waitFor(TICK);
        // The grid cell's description is the name, then the result with at most one decimal, then
        // a percent sign. For example, 87.26 becomes 87.3 and 90.0 becomes 90.
        assertEquals(first.getString("name") + " " + new DecimalFormat("0.#").format(first.getDouble("result")) + "%",
                grid.getChildAt(0).findViewById(R.id.item_cpb).getContentDescription());

        grid.getChildAt(0).performClick();
        Activity info = Users.start(OperationalAnalysisInfoActivity.class, next(OperationalAnalysisInfoActivity.class));
        assertEquals("全园" + first.getString("name") + "走势图",
                ((TextView) info.findViewById(R.id.activity_operational_analysis_info_trend_label_tv)).getText().toString());
        // The detail screen's request is repeated with the clicked item's type to obtain the
        // expected chart values.
        JSONObject data = ask("StatisticsBySmonthAndEmonthPercent", "type", first.getString("type")).getJSONObject("data");
        List<? extends Entry> bars = values(info, R.id.activity_operational_analysis_info_top_bc);
        // The first Top5 result is expected at the last bar of the top chart, and the first Years
        // percent at the first point of the trend chart.
        assertEquals(data.getJSONArray("Top5").getJSONObject(0).getDouble("result"), bars.get(bars.size() - 1).getY(), 0.01);
        assertEquals(data.getJSONArray("Years").getJSONObject(0).getDouble("percent"),
                values(info, R.id.activity_operational_analysis_info_trend_chart_lc).get(0).getY(), 0.01);
    }

    @Test
    public void schoolWithoutRecordsKeepsChartsEmpty() throws Exception {
        // For sid 2 the test waits a fixed 20 ticks, after which both charts must still have no
        // data.
        Activity info = Users.start(OperationalAnalysisInfoActivity.class, new Intent().putExtra("OperationalAnalysisActivity.TYPE", 1).putExtra("sid", "2"));
        for (int i = 0; i < 20; i++) Users.waitFor(TICK);
        assertNull(((Chart<?>) info.findViewById(R.id.activity_operational_analysis_info_top_bc)).getData());
        assertNull(((Chart<?>) info.findViewById(R.id.activity_operational_analysis_info_trend_chart_lc)).getData());
    }

    /**
     * Opens the usage screen for one class id and waits up to 100 ticks for the loading view to
     * leave. It then requires the scrolling content to be visible, for every caller.
     */
    private Activity usage(String tid) throws Exception {
        Activity screen = Users.start(AppUsageRecordActivity.class, new Intent().putExtra("token", "t").putExtra("sid", "1").putExtra("tid", tid));
        for (int i = 0; i < 100 && screen.findViewById(R.id.loading_rl).getVisibility() == View.VISIBLE; i++) Users.waitFor(TICK);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.app_usage_record_sl).getVisibility());
        return screen;
    }

    @Test
    public void appUsageRecordDrawsTheClassCharts() throws Exception {
        Activity screen = usage("101");
        JSONObject data = ask("clazzStatisticsAppUse", "sid", "1", "clazzId", "101").getJSONObject("data");
        List<? extends Entry> family = values(screen, R.id.login_run_chart_family_lc);
        // The family chart has one point per ParentsYears entry, and its first point matches the
        // first entry's percent.
        assertEquals(data.getJSONArray("ParentsYears").length(), family.size());
        assertEquals(data.getJSONArray("ParentsYears").getJSONObject(0).getInt("percent"), family.get(0).getY(), 0.01);
        assertEquals(data.getJSONArray("TeacherHighTop5").getJSONObject(0).getInt("result"), values(screen, R.id.teacher_top_bc).get(0).getY(), 0.01);
        // The class bottom chart holds five bars.
        assertEquals(5, values(screen, R.id.class_bottom_bc).size());
    }

    @Test
    public void appUsageRecordEmptyAndFailedAnswers() throws Exception {
        // For class 106 the teacher chart stays empty while the family chart still gets eight
        // points.
        Activity screen = usage("106");
        assertNull(((Chart<?>) screen.findViewById(R.id.login_run_chart_teacher_lc)).getData());
        assertEquals(8, values(screen, R.id.login_run_chart_family_lc).size());
        screen = usage("105");                              // no parents used the app: the charts stay empty
        assertNull(((Chart<?>) screen.findViewById(R.id.login_run_chart_family_lc)).getData());
        // For class 201 the screen ends in the failed-request toast.
        usage("201");
        assertEquals("网络请求失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void babyShowPagesOnScrollAndARowPlaysItsVideo() throws Exception {
        // The newest row is read from page 0 of the stub before the screen loads it.
        JSONObject newest = Stub.post(20030, "baby/getbabyshow", "sid", "1", "page", "0").getJSONObject("data").getJSONArray("data").getJSONObject(0);
        RecyclerView list = Users.start(BabyShowActivity.class, new Intent().putExtra("token", "t").putExtra("sid", "1"))
                .findViewById(R.id.activity_baby_show_xrv);
        for (int i = 0; i < 100 && list.getChildCount() == 0; i++) Users.waitFor(TICK);
        // The first load shows five items.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals(newest.getString("videoName"), ((TextView) list.getChildAt(0).findViewById(R.id.item_baby_show_title_tv)).getText().toString());

        list.getChildAt(0).performClick();
        Activity player = Users.start(LiveModeActivity.class, next(LiveModeActivity.class));
        assertEquals(newest.getString("videoUrl"), shadowOf((VideoView) player.findViewById(R.id.live_mode_vv)).getVideoURIString());
        assertEquals(newest.getString("videoName"), ((TextView) player.findViewById(R.id.activityTitle)).getText().toString());

        // Scrolling far down triggers loading of the next page. The wait ends once the count
        // leaves five.
        list.scrollBy(0, 10000);
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() == 5; i++) Users.waitFor(TICK);
        assertEquals(10, list.getAdapter().getItemCount());
        // Reads the activity's own data list by reflection. rows stays bound to that list object,
        // so the asserts after the refresh see its later contents.
        List<BabyShowModel.BabyShowModelPageData.BabyShowModelPageDataInfo> rows = ReflectionHelpers.getField(list.getContext(), "data");
        assertEquals(newest.getString("videoName"), rows.get(0).getVideoName());    // the next page goes below
        String secondPage = Stub.post(20030, "baby/getbabyshow", "sid", "1", "page", "1").getJSONObject("data").getJSONArray("data")
                .getJSONObject(0).getString("videoName");
        // Page 1's first row lands at index 5, directly after the five rows of page 0.
        assertEquals(secondPage, rows.get(5).getVideoName());

        // A second scroll loads again, and the wait ends once the count leaves ten.
        list.scrollBy(0, 10000);
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() == 10; i++) Users.waitFor(TICK);
        ((XRecyclerView) list).refresh();                   // pulled down after the last page: the newest page again
        for (int i = 0; i < 20; i++) Users.waitFor(TICK);
        // After the refresh the list holds 12 rows, yet it still starts with page 0's newest row
        // and keeps page 1's first row at index 5.
        assertEquals(12, rows.size());
        assertEquals(newest.getString("videoName"), rows.get(0).getVideoName());
        assertEquals(secondPage, rows.get(5).getVideoName());
    }

    @Test
    public void contactsIndexBarShowsTheTouchedLetter() {
        Activity screen = Users.start(ContactsActivity.class, null);
        RecyclerView list = screen.findViewById(R.id.rv_contacts);
        // Checking the fifth row first confirms the list has been bound before the bar is touched.
        assertEquals("王五", ((TextView) list.getChildAt(4).findViewById(R.id.tv_name_rl_item_contacts)).getText().toString());
        View bar = screen.findViewById(R.id.indexBar);
        TextView hint = screen.findViewById(R.id.tvSideBarHint);
        // Pressing at (5, 5) near the bar's top left shows the touched letter in a visible hint.
        // Lifting the finger hides the hint again.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals("W", hint.getText().toString());
        assertEquals(View.VISIBLE, hint.getVisibility());
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(View.GONE, hint.getVisibility());
    }
}
