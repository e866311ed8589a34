/*
 * Fetches a record for a month range and charts it: three line charts of monthly percentages and
 * four bar charts of per-class results. initView binds views and reads token, sid and tid from the
 * Intent. doAnything builds the month range and sends the request. On success the response is
 * stored in model, which the chart setup and every axis label formatter read, so model must be set
 * before bindLineChart and bindBarChart run. The loading panel stays up until the request succeeds
 * or fails.
 */
package com.welvorio.xq.baselib.activity;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.model.GradientColor;
import com.welvorio.xq.baselib.R;
import com.welvorio.xq.baselib.base.BaseActivity;
import com.welvorio.xq.baselib.base.BaseObserver;
import com.welvorio.xq.baselib.base.RxSchedulers;
import com.welvorio.xq.baselib.http.RetrofitFactory;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AppUsageRecordActivity extends BaseActivity {
    private static final String TAG = "AppUsageRecordActivity";
    private LineChart familyLc;
    private LineChart assistLc;
    private LineChart teacherLc;
    private BarChart teacherTopBc;
    private BarChart teacherBottomBc;
    private BarChart classTopBc;
    private BarChart classBottomBc;
    private RelativeLayout loadingRl;
    private TextView loadingTv;
    /**
     * Null until onHandleSuccess; the chart helpers and label formatters all dereference it.
     */
    private AppUsageRecordModel model;
    /**
     * Taken from the Intent extras; sid and tid must parse as integers when the request is built.
     */
    private String token;
    private String sid;
    private String tid;
    private ScrollView mScrollView;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_app_usage_record);
        setActivityTitle(R.string.app_usage_record);
        familyLc = findViewById(R.id.login_run_chart_family_lc);
        assistLc = findViewById(R.id.login_run_chart_assist_lc);
        teacherLc = findViewById(R.id.login_run_chart_teacher_lc);
        loadingRl = findViewById(R.id.loading_rl);
        loadingTv = findViewById(R.id.loading_tv);
        mScrollView = findViewById(R.id.app_usage_record_sl);
        loadingTv.setText("加载中···");
        teacherTopBc = findViewById(R.id.teacher_top_bc);
        teacherBottomBc = findViewById(R.id.teacher_bottom_bc);
        classTopBc = findViewById(R.id.class_top_bc);
        classBottomBc = findViewById(R.id.class_bottom_bc);
        familyLc.setNoDataText("暂无数据");
        // Left empty so this placeholder chart shows nothing without data, while the other charts
        // show their no-data text.
        assistLc.setNoDataText("");
        teacherLc.setNoDataText("暂无数据");
        teacherTopBc.setNoDataText("暂无数据");
        teacherBottomBc.setNoDataText("暂无数据");
        classTopBc.setNoDataText("暂无数据");
        classBottomBc.setNoDataText("暂无数据");
        if (getIntent() != null) {
            token = getIntent().getStringExtra("token");
            sid = getIntent().getStringExtra("sid");
            tid = getIntent().getStringExtra("tid");
        }
    }

    @Override
    protected void initData() {

    }

    /**
     * Strips a line chart down to a bottom month axis, with no zoom, legend, description or Y
     * axes. Label count and labels come from model's parents' months for all three line charts, so
     * this only works after a response is stored.
     */
    private void lineChartConfiguration(LineChart lineChart) {
        lineChart.setScaleEnabled(false);//关闭缩放
        lineChart.getDescription().setEnabled(false);//禁用描述
        lineChart.setDrawMarkers(false);//不画点击值事的点
        lineChart.setDrawGridBackground(false);//禁用网格

        Legend legend = lineChart.getLegend();
        legend.setEnabled(false);//关闭图例

        // 关闭双指缩放
        lineChart.setPinchZoom(false);
        lineChart.setDrawGridBackground(false);

        lineChart.getAxisLeft();
        XAxis x = lineChart.getXAxis();

        lineChart.getAxisLeft().setEnabled(false);
        lineChart.getAxisRight().setEnabled(false);


        x.setEnabled(true);
        Log.e(TAG, "lineChartConfiguration: setLabelCount" + model.getData().getParentsYears().size());
        x.setLabelCount(model.getData().getParentsYears().size());//设置label数量
        x.setTextColor(Color.parseColor("#333333"));//label文字颜色
        x.setGridColor(Color.parseColor("#F0F0F0"));
        x.setPosition(XAxis.XAxisPosition.BOTTOM);//label显示位置
        x.setTextSize(12f);//label文字大小
        x.setYOffset(32.5f);//label文字偏移挺大距离
        x.setValueFormatter(new IAxisValueFormatter() {//label显示格式，自定义
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The x value is an entry index; it wraps by modulo into the parents' list and
                // that entry's month becomes the label. With 7 entries, value 8 maps to index 1.
                return getMonthLabel(model.getData().getParentsYears().get(((int) value) % model.getData().getParentsYears().size()).getMonth());
            }
        });
        x.setGranularity(1);//重要属性，设置每个值之间的差距，竖直虚线之间的间距
        x.setDrawAxisLine(false);//不画x轴
    }

    /**
     * Puts entries into the chart's first data set: an existing set is refilled and the chart
     * recomputed, otherwise a new styled set is created. An empty list changes nothing, so the
     * chart keeps its no-data text or its old data.
     */
    private void bindLineChartData(LineChart lineChart, List<Entry> entries, String colorOne, String colorTwo) {
        if (entries.size() > 0) {
            if (lineChart.getData() != null &&
                    lineChart.getData().getDataSetCount() > 0) {
                LineDataSet set1 =
                        (LineDataSet) lineChart.getData().getDataSetByIndex(0);//绑定数据
                set1.setValues(entries);
                set1.notifyDataSetChanged();
                lineChart.getData().notifyDataChanged();
                lineChart.notifyDataSetChanged();
            } else {
                // The label never appears because lineChartConfiguration turns the legend off
                // before this runs.
                LineDataSet set1 = new LineDataSet(entries, "222");

                set1.setHighlightEnabled(false);//不高亮

                set1.setValueFormatter(new PercentFormatter());//值显示数字显示

                set1.setColor(Color.parseColor(colorOne));//线的颜色
                // Circle colors cycle by entry index, so the dots alternate between colorOne and
                // colorTwo.
                set1.setCircleColors(
                        new int[]{
                                Color.parseColor(colorOne),
                                Color.parseColor(colorTwo)
                        }
                );//圆点的颜色

                set1.setMode(set1.getMode() ==
                        LineDataSet.Mode.HORIZONTAL_BEZIER
                        ? LineDataSet.Mode.LINEAR
                        : LineDataSet.Mode.HORIZONTAL_BEZIER); //圆滑
                // This call overrides the toggle just above, so every new set is drawn as a cubic
                // Bezier.
                set1.setMode(LineDataSet.Mode.CUBIC_BEZIER); //圆滑


                set1.setLineWidth(2f);

                set1.setValueTextColor(Color.parseColor("#A3A3A3"));//值的颜色
                set1.setValueTextSize(8f);//值的大小


                LineData data = new LineData(set1);

                lineChart.setData(data);
                lineChart.invalidate();
            }
        }
    }

    /**
     * Styles a bar chart with no legend, grid, zoom or Y axes, and labels each bar from the
     * BottomBean at the same index. models must be the list the bar entries were built from,
     * because bar x positions are list indices.
     */
    private void barChartConfiguration(BarChart barChart, List<AppUsageRecordModel.DataBean.BottomBean> models) {
        barChart.setScaleEnabled(false);//缩放
        // bindBarChartData later sets this back to true when it creates the data, so on first bind
        // the values end up above the bars.
        barChart.setDrawValueAboveBar(false);//值不显示在顶部
        barChart.getDescription().setEnabled(false);//描述
        barChart.setDrawMarkers(false);//点击值
        barChart.setDrawGridBackground(false);//网格部分背景框

        Legend legend = barChart.getLegend();
        legend.setEnabled(false);
        XAxis xAxis = barChart.getXAxis();
        xAxis.setDrawGridLines(false);//不画网格线
        xAxis.setDrawAxisLine(false);//不画x轴
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);//文字显示位置
        xAxis.setTextColor(Color.parseColor("#333333"));//文字颜色
        xAxis.setTextSize(12f);//文字大小
        xAxis.setLabelCount(models.size());//文字显示几个
        xAxis.setGranularity(1f);//设置每个值之间的差距，竖直虚线之间的间距
        xAxis.setYOffset(85f);
        xAxis.setValueFormatter(new IAxisValueFormatter() {//显示值的格式
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Labels are written vertically, one character per line. Names longer than five
                // characters keep the first five and end with a dot, so "ABCDEFG" becomes A, B, C,
                // D and E on separate lines followed by ".".
                char[] str = models.get((int) value % models.size()).getClassX().toCharArray();//转换为字符数组
                String temp = "";
                if (str.length > 5) {
                    //多于5
                    for (int i = 0; i < str.length; i++) {
                        if (i < 5) {
                            temp += str[i] + "\n";
                        }
                    }
                    temp += ".";
                } else {
                    //不多于5
                    for (int i = 0; i < str.length; i++) {
                        temp += str[i] + "\n";
                    }
                }
                return temp;
            }
        });

        barChart.setPinchZoom(false);
        YAxis leftAxis = barChart.getAxisLeft();
        leftAxis.setDrawGridLines(false);
        leftAxis.setEnabled(false);
        YAxis rightAxis = barChart.getAxisRight();
        rightAxis.setDrawTopYLabelEntry(false);
        rightAxis.setDrawGridLines(false);
        rightAxis.setEnabled(false);

    }

    /**
     * Refill-or-create logic like bindLineChartData. Empty input changes nothing. A new set gets a
     * gradient from oneColor to twoColor, bars 0.3 x-units wide with values above them, and a 1300
     * ms animation along Y. The refill branch keeps the existing styling and does not animate.
     */
    private void bindBarChartData(BarChart barChart, List<BarEntry> barEntries, String oneColor, String twoColor) {
        if (barEntries.size() > 0) {
            if (barChart.getData() != null && barChart.getData().getDataSetCount() > 0) {
                BarDataSet barDataSet = (BarDataSet) barChart.getData().getDataSetByIndex(0);
                barDataSet.setValues(barEntries);
                barDataSet.notifyDataSetChanged();
                barChart.getData().notifyDataChanged();
                barChart.notifyDataSetChanged();
            } else {
                BarDataSet barDataSet = new BarDataSet(barEntries, "一班");
                ArrayList<GradientColor> gradientColors = new ArrayList<>();
                gradientColors.add(new GradientColor(Color.parseColor(oneColor), Color.parseColor(twoColor)));
                //渐变色
                barDataSet.setGradientColors(gradientColors);
                barDataSet.setDrawIcons(false);//在条形图上方是否画icon
                barDataSet.setValueFormatter(new PercentFormatter());//条形图值显示样式
                barDataSet.setHighlightEnabled(false);//高亮
                BarData barData = new BarData(barDataSet);
                barChart.setData(barData);
                barChart.getData().setBarWidth(0.3f);//条形图宽度
                barChart.getData().setValueTextSize(8f);//条形图值字体大小
                barChart.getData().setValueTextColor(Color.parseColor("#A3A3A3"));//条形图值字体颜色
                // Pads the x range by half a bar on each side so the first and last bars are fully
                // drawn.
                barChart.setFitBars(true);
                barChart.setDrawBarShadow(false);//条形图阴影
                barChart.setDrawValueAboveBar(true);//条形图值显示在顶部
                //显示动画
                barChart.invalidate();
                barChart.animateY(1300);
            }
        }
    }

    /**
     * familyLc hides its x labels and grid lines, and teacherLc hides its grid lines. That leaves
     * assistLc, fed the parents' entries in transparent colors, as the one chart whose vertical
     * grid lines are still drawn.
     */
    private void bindLineChart() {
        lineChartConfiguration(familyLc);
        lineChartConfiguration(teacherLc);
        lineChartConfiguration(assistLc);
        familyLc.getXAxis().setDrawLabels(false);
        familyLc.getXAxis().setDrawGridLines(false);
        teacherLc.getXAxis().setDrawGridLines(false);
        //绑定数据
        bindLineChartData(familyLc, model.getData().getEntryParentsYears(), "#93C85C",
                "#83B154");
        // Teacher points are placed by index but labelled with the parents' month at the same
        // index.
        bindLineChartData(teacherLc, model.getData().getEntryTeacherYears(), "#84DEF2",
                "#5AC8E1");
        //透明占位线，使用家长数据
        bindLineChartData(assistLc, model.getData().getEntryParentsYears(), "#00000000",
                "#00000000");
        assistLc.setNoDataText("");
        assistLc.setDrawGridBackground(false);
        // With no parents' data the placeholder has no line to style.
        if (assistLc.getLineData() != null) {
            ((LineDataSet) assistLc.getLineData().getDataSets().get(0)).setLineWidth(0.00001f);
            ((LineDataSet) assistLc.getLineData().getDataSets().get(0)).setDrawCircles(false);
            assistLc.getLineData().setDrawValues(false);
            assistLc.getLineData().setDrawValues(false);
        }
    }

    /**
     * Each chart is configured with a BottomBean list and then filled from that same list, so
     * labels and bars share indices. Teacher lists feed the teacher charts and parents' lists the
     * class charts, with HighTop5 on the top chart and Top5 on the bottom one.
     */
    private void bindBarChart() {
        barChartConfiguration(teacherTopBc, model.getData().getTeacherHighTop5());
        barChartConfiguration(teacherBottomBc, model.getData().getTeacherTop5());
        bindBarChartData(teacherTopBc, model.getData().getTeacherBarEntryHighTop5(),
                "#5AC8E1"
                , "#81E8FF");
        bindBarChartData(teacherBottomBc, model.getData().getTeacherBarEntryTop5(),
                "#5AC8E1",
                "#81E8FF");
        barChartConfiguration(classTopBc, model.getData().getParentsHighTop5());
        barChartConfiguration(classBottomBc, model.getData().getParentsTop5());
        bindBarChartData(classTopBc, model.getData().getParentsBarEntryHighTop5(),
                "#5AC8E1",
                "#81E8FF");
        bindBarChartData(classBottomBc, model.getData().getParentsBarEntryTop5(),
                "#5AC8E1", "#81E8FF");
    }

    /**
     * Start month is seven months back, in yyyyMM; the end is the current month. If the current
     * month minus 7 is positive, the start stays in this year; otherwise it wraps to the previous
     * year with month 12 - |m - 7|. Month 9 gives start month 02 of this year, month 3 gives 08 of
     * last year, and month 7 gives 12 of last year.
     */
    @Override
    protected void doAnything() {
        DateFormat dfe = new SimpleDateFormat("yyyyMM");
        DateFormat dfy = new SimpleDateFormat("yyyy");
        DateFormat dfm = new SimpleDateFormat("MM");
        int m = Integer.parseInt(dfm.format(new Date()));
        String smonth;
        String emonth = dfe.format(new Date());
        int monthsBack = 7;
        if (Integer.parseInt(dfm.format(new Date())) - monthsBack > 0) {
            m = Integer.parseInt(dfm.format(new Date())) - monthsBack;
            // A single-digit month gets a leading zero to keep the yyyyMM shape, so 2 becomes
            // "02".
            if (m < 10) {
                smonth = dfy.format(new Date()) + "0" + m;
            } else {
                smonth = dfy.format(new Date()) + m;
            }

        } else {
            m = 12 - Math.abs(m - monthsBack);
            if (m < 10) {
                smonth = (Integer.parseInt(dfy.format(new Date())) - 1) + "0" + m;
            } else {
                smonth = "" + (Integer.parseInt(dfy.format(new Date())) - 1) + m;
            }
        }
        // A null or non-numeric sid or tid makes parseInt throw NumberFormatException here, before
        // the request starts.
        RetrofitFactory.getInstance()
                .getAppUsageRecordModel(smonth, emonth, Integer.parseInt(sid), token, Integer.parseInt(tid)).compose(RxSchedulers.compose(getApplicationContext())).
                subscribe(new BaseObserver<AppUsageRecordModel>() {
                    @Override
                    protected void onHandleSuccess(AppUsageRecordModel appUsageRecordModel) {
                        // Stored before binding because the chart helpers read model, and so do
                        // the label formatters whenever labels are redrawn.
                        model = appUsageRecordModel;
                        bindLineChart();
                        bindBarChart();
                        loadingRl.setVisibility(View.GONE);
                        mScrollView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    protected void onHandleError(Throwable e) {
                        // The scroll view is still shown on failure, and the charts, having no
                        // data, show their no-data text.
                        mScrollView.setVisibility(View.VISIBLE);
                        loadingRl.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), "网络请求失败", Toast.LENGTH_SHORT).show();
                    }
                });


    }

    /**
     * Returns a vertical Chinese label: the month numeral, then a newline and carriage return,
     * then 月. 11 and 12 instead stack their two numeral characters. Any value outside 1–11, such
     * as 0 or 13, falls to the default and gets the 12 label.
     */
    public String getMonthLabel(int month) {
        Log.e(TAG, "getMonthLabel: " + month);
        String reMonth = "";
        switch (month) {
            case 1:
                reMonth = "一\n\r月";
                break;
            case 2:
                reMonth = "二\n\r月";
                break;
            case 3:
                reMonth = "三\n\r月";
                break;
            case 4:
                reMonth = "四\n\r月";
                break;
            case 5:
                reMonth = "五\n\r月";
                break;
            case 6:
                reMonth = "六\n\r月";
                break;
            case 7:
                reMonth = "七\n\r月";
                break;
            case 8:
                reMonth = "八\n\r月";
                break;
            case 9:
                reMonth = "九\n\r月";
                break;
            case 10:
                reMonth = "十\n\r月";
                break;
            case 11:
                reMonth = "十\n\r一";
                break;
            default:
                reMonth = "十\n\r二";
                break;
        }
        return reMonth;
    }
}
