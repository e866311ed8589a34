/*
 * Detail screen for one operational analysis item. A circular progress ring shows the result and
 * name passed in by OperationalAnalysisActivity, a bar chart ranks the top entries, and a line
 * chart shows the monthly trend. doAnything computes the same seven-month window as the list
 * screen and sets the ring. It then requests the details, and the success callback fills the label
 * lists and entry lists, configures both charts and binds their data, in that order. Each entry's
 * x value is its index, and the axis formatters use that index to look up the label in the
 * matching name list. initData must run before doAnything so that type, name, cirResult, sid and
 * token are set.
 */
package com.welvorio.xq.baselib.activity;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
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
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.model.GradientColor;
import com.welvorio.xq.baselib.R;
import com.welvorio.xq.baselib.activity.model.OperationalAnalysisInfoModel;
import com.welvorio.xq.baselib.base.BaseActivity;
import com.welvorio.xq.baselib.base.BaseObserver;
import com.welvorio.xq.baselib.base.RxSchedulers;
import com.welvorio.xq.baselib.http.RetrofitFactory;
import com.welvorio.xq.baselib.view.CircleProgressBar;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OperationalAnalysisInfoActivity extends BaseActivity {

    private final static String TAG = "OperationalAnalysisInfo";
    private CircleProgressBar mCircleProgressBar;
    private LineChart mTrendLineChart;
    private BarChart mTopBarChart;
    private TextView mTrendLabelTextView;
    private TextView mTopLabelTextView;
    /**
     * Line entries: x is the index into trendDataName and y is that item's percent, so both lists
     * must keep the same length and order.
     */
    private ArrayList<Entry> trendData = new ArrayList<Entry>();
    private ArrayList<OperationalAnalysisInfoModel.DataBean.YearsBean> trendDataName
            = new ArrayList<OperationalAnalysisInfoModel.DataBean.YearsBean>();
    /**
     * Bar entries follow the same pairing: x is the index into topDataName after sorting, and y is
     * that item's result.
     */
    private ArrayList<BarEntry> topData = new ArrayList<BarEntry>();
    private ArrayList<OperationalAnalysisInfoModel.DataBean.Top5Bean> topDataName
            = new ArrayList<OperationalAnalysisInfoModel.DataBean.Top5Bean>();
    private String name = "";
    private int type = 0;
    private float cirResult = 0;
    /**
     * Each of these lists gets the single data set built the first time its chart is bound.
     */
    private ArrayList<ILineDataSet> lineDataSets = new ArrayList<ILineDataSet>();
    private ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
    private String token;
    private String sid;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_operational_analysis_info);
        setActivityTitle(R.string.operational_analysis);
        mCircleProgressBar = findViewById(R.id.activity_operational_analysis_info_cpb);
        mTrendLabelTextView = findViewById(R.id.activity_operational_analysis_info_trend_label_tv);
        mTrendLineChart = findViewById(R.id.activity_operational_analysis_info_trend_chart_lc);
        mTopLabelTextView = findViewById(R.id.activity_operational_analysis_info_top_label_tv);
        mTopBarChart = findViewById(R.id.activity_operational_analysis_info_top_bc);

        // The progress ring gets a two-colour array.
        mCircleProgressBar.setColorArray(new int[]{
                Color.parseColor("#5AC8E1"),
                Color.parseColor("#93C85C")
        });
        mTopBarChart.setNoDataText("暂无数据");
        mTrendLineChart.setNoDataText("暂无数据");
        mTrendLabelTextView.setText("全园" + name + "走势图");
    }

    /**
     * Top数据展示区
     */
    private void barChartConfiguration() {

        //不允许缩放
        mTopBarChart.setScaleEnabled(false);

        //数值不显示在柱形上方
        mTopBarChart.setDrawValueAboveBar(false);

        //不允许显示图标描述
        Description description = mTopBarChart.getDescription();
        description.setEnabled(false);

        //不显示点击点
        mTopBarChart.setDrawMarkers(false);

        //不显示网格背景
        mTopBarChart.setDrawGridBackground(false);

        //说明下标线
        Legend l = mTopBarChart.getLegend();
        l.setEnabled(false);

        XAxis xAxis = mTopBarChart.getXAxis();
        //是否在图中显示X轴网格线
        xAxis.setDrawGridLines(false);
        //是否绘制X轴线
        xAxis.setDrawAxisLine(false);
        //设置X轴的位置
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(ContextCompat.getColor(this, R.color.colorTextBlack3));
        xAxis.setTextSize(12f);
        //设置显示的个数
        xAxis.setLabelCount(topDataName.size());
        //设置轴标签之间的最小间隔
        xAxis.setGranularity(1);
        xAxis.setYOffset(20f);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Truncates the float axis value to an index into topDataName. An index outside
                // 0..size-1 would make ArrayList.get throw, so the labels depend on the bar x
                // values being exactly those indexes.
                return topDataName.get((int) value).getClassX();
            }
        });
        mTopBarChart.setPinchZoom(false);

        //不显示Y轴
        YAxis leftAxis = mTopBarChart.getAxisLeft();
        leftAxis.setDrawGridLines(false);
        leftAxis.setEnabled(false);
        YAxis rightAxis = mTopBarChart.getAxisRight();
        rightAxis.setDrawTopYLabelEntry(false);
        rightAxis.setDrawGridLines(false);
        rightAxis.setEnabled(false);

    }

    /**
     * 走向图方法
     */
    private void lineChartConfiguration() {

        //是否可以缩放
        mTrendLineChart.setScaleEnabled(false);

        //不显示图表的描述
        Description description = mTrendLineChart.getDescription();
        description.setEnabled(false);

        //不显示点击点
        mTrendLineChart.setDrawMarkers(false);
        mTrendLineChart.setDrawGridBackground(false);

        Legend l = mTrendLineChart.getLegend();
        //不显示线的描述
        l.setEnabled(false);

        //不允许屏幕捏撑
        mTrendLineChart.setPinchZoom(false);
        mTrendLineChart.setDrawGridBackground(false);
        XAxis x = mTrendLineChart.getXAxis();
        YAxis leftAxis = mTrendLineChart.getAxisLeft();
        YAxis rightAxis = mTrendLineChart.getAxisRight();

        //不显示左右数值
        leftAxis.setEnabled(false);
        rightAxis.setEnabled(false);

        x.setEnabled(true);
        // Uses one label per trend point, matching the indexes used as line entry x values.
        x.setLabelCount(trendDataName.size());
        x.setTextColor(ContextCompat.getColor(this, R.color.colorTextBlack3));
        x.setPosition(XAxis.XAxisPosition.BOTTOM);
        x.setTextSize(12f);
        x.setYOffset(30.5f);
        x.setXOffset(50f);
        x.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Looks up the label by index in the same way as the bar chart, and returns the
                // month name of each trend point.
                return trendDataName.get((int) value).getMonthName();
            }
        });

        //设置轴标签之间的最小间隔
        x.setGranularity(1);

        //设置X轴线展示
        x.setDrawAxisLine(false);

        //设置X轴网格线
        x.setDrawGridLines(false);
    }

    private void bindLineChartData() {
        // With no trend points nothing is bound, so the chart keeps showing its no-data text.
        if (trendData.size() > 0) {
            // If the chart already has a data set, that set's values are replaced with trendData
            // and the chart is told to recompute. The styling applied when the set was first
            // created is kept.
            if (mTrendLineChart.getData() != null && mTrendLineChart.getData().getDataSetCount() > 0) {
                LineDataSet set1 = (LineDataSet) mTrendLineChart.getData().getDataSetByIndex(0);

                set1.setValues(trendData);

                set1.notifyDataSetChanged();
                mTrendLineChart.getData().notifyDataChanged();
                mTrendLineChart.notifyDataSetChanged();

            } else {
                // create a dataset and give it a type
                LineDataSet set1 = new LineDataSet(trendData, "222");
                // 不突出其他点
                set1.setHighlightEnabled(false);
                // 格式化value
                set1.setValueFormatter(new PercentFormatter());
                // 渐变颜色
                set1.setGradientColor(Color.parseColor("#84DEF2"), Color.parseColor("#5AC8E1"));
                set1.setCircleColors(new int[]{
                        Color.parseColor("#84DEF2"),
                        Color.parseColor("#5AC8E1")
                });
                // 曲线模式
                set1.setMode(set1.getMode() == LineDataSet.Mode.HORIZONTAL_BEZIER
                        ? LineDataSet.Mode.LINEAR
                        : LineDataSet.Mode.HORIZONTAL_BEZIER);
                set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                set1.setLineWidth(2f);
                set1.setValueTextColor(Color.parseColor("#A3A3A3"));
                set1.setValueTextSize(10f);

                // This branch runs only while the chart has no data, so lineDataSets ends up
                // holding this one set.
                lineDataSets.add(set1);
                LineData data = new LineData(lineDataSets);

                mTrendLineChart.setData(data);
                mTrendLineChart.invalidate();
            }
        }
    }

    private void bindBarChartData() {

        // With no top entries nothing is bound, so the bar chart keeps its "暂无数据" text.
        if (topData.size() > 0) {
            // As with the line chart, an existing set only gets its values replaced and keeps its
            // first-time styling and animation settings.
            if (mTopBarChart.getData() != null && mTopBarChart.getData().getDataSetCount() > 0) {
                BarDataSet set1 = (BarDataSet) mTopBarChart.getData().getDataSetByIndex(0);

                set1.setValues(topData);

                set1.notifyDataSetChanged();
                mTopBarChart.getData().notifyDataChanged();
                mTopBarChart.notifyDataSetChanged();

            } else {
                // The set label is not shown, because barChartConfiguration disables the legend.
                BarDataSet set1 = new BarDataSet(topData, "一班");
                ArrayList<GradientColor> arrayList = new ArrayList<GradientColor>();
                arrayList.add(new GradientColor(Color.parseColor("#81E8FF"), Color.parseColor("#5AC8E1")));
                set1.setGradientColors(arrayList);
                set1.setDrawIcons(false);

                // 格式化数据展示方式
                set1.setValueFormatter(new PercentFormatter());
                set1.setHighlightEnabled(false);

                dataSets.add(set1);
                BarData data = new BarData(dataSets);
                mTopBarChart.setData(data);

                mTopBarChart.getData().setBarWidth(0.3f);

                mTopBarChart.getData().setValueTextSize(10);
                mTopBarChart.getData().setValueTextColor(Color.parseColor("#A3A3A3"));

                mTopBarChart.setFitBars(true);
                //是否开启阴影
                mTopBarChart.setDrawBarShadow(false);
                //是否允许数据显示在图表上
                mTopBarChart.setDrawValueAboveBar(true);
                mTopBarChart.invalidate();

                //设置渲染器动画展示方式
                mTopBarChart.animateY(1300);
            }
        }

    }


    @Override
    protected void initData() {
        Intent intent = getIntent();
        // If the extras are missing, type and cirResult fall back to 0 and name becomes null.
        type = intent.getIntExtra(OperationalAnalysisActivity.TYPE, 0);
        name = intent.getStringExtra(OperationalAnalysisActivity.NAME);
        cirResult = intent.getFloatExtra(OperationalAnalysisActivity.RESULT, 0);
        token = getIntent().getStringExtra("token");
        sid = getIntent().getStringExtra("sid");
    }

    @Override
    protected void doAnything() {
        // Uses the same window as OperationalAnalysisActivity.onNetWork: smonth is seven months
        // before now and emonth is the current month, both as yyyyMM. Example: in month 2, 2 - 7
        // is not positive, so m = 12 - 5 = 7 and smonth is the previous year plus "07".
        int monthsBack = 7;
        DateFormat dfe = new SimpleDateFormat("yyyyMM");
        DateFormat dfy = new SimpleDateFormat("yyyy");
        DateFormat dfm = new SimpleDateFormat("MM");
        int m = Integer.parseInt(dfm.format(new Date()));
        String smonth;
        String emonth = dfe.format(new Date());
        if (Integer.parseInt(dfm.format(new Date())) - monthsBack > 0) {
            m = Integer.parseInt(dfm.format(new Date())) - monthsBack;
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


        // The ring and its label are filled from the extras straight away, without waiting for the
        // request.
        mCircleProgressBar.setProgress(cirResult);
        mCircleProgressBar.setLabel(name);

        RetrofitFactory.getInstance().getOperationalAnalysisInfoModel(smonth, emonth, sid, type, token)
                .compose(RxSchedulers.<OperationalAnalysisInfoModel>compose(this.getApplicationContext()))
                .subscribe(new BaseObserver<OperationalAnalysisInfoModel>() {
                    @Override
                    protected void onHandleSuccess(OperationalAnalysisInfoModel operationalAnalysisInfoModel) {

                        // The top entries are sorted by ascending result before they are paired
                        // with indexes, so the lowest bar is at x 0 and the highest is at the
                        // right.
                        topDataName.addAll(selectSort(operationalAnalysisInfoModel.getData().getTop5()));

                        for (int i = 0; i < topDataName.size(); i++) {
                            topData.add(new BarEntry(i, topDataName.get(i).getResult()));
                        }

                        // The trend items keep the order the response gives them, and that order
                        // becomes the x order of the line.
                        trendDataName.addAll(operationalAnalysisInfoModel.getData().getYears());

                        for (int i = 0; i < trendDataName.size(); i++) {
                            trendData.add(new Entry(i, trendDataName.get(i).getPercent()));
                        }
                        // Configuration runs before binding, so the label counts see the freshly
                        // filled name lists and binding can still override settings such as
                        // drawing values above the bars.
                        barChartConfiguration();
                        lineChartConfiguration();
                        bindBarChartData();
                        bindLineChartData();
                    }
                });
    }

    //选择排序
    public List<OperationalAnalysisInfoModel.DataBean.Top5Bean> selectSort(List<OperationalAnalysisInfoModel.DataBean.Top5Bean> array) {
        // Sorts the list in place by ascending getResult and returns the same list object. For
        // each position i it scans from i onward and swaps any element smaller than the current
        // minimum into position i. That leaves position i holding the smallest remaining result.
        // Example: with results 5, 2, 8, at i = 0 the 2 is swapped in to give 2, 5, 8, and the
        // later positions find nothing smaller. Equal results are never swapped, and an empty list
        // comes back unchanged.
        for (int i = 0; i < array.size(); i++) {
            OperationalAnalysisInfoModel.DataBean.Top5Bean min = array.get(i);
            for (int j = i; j < array.size(); j++) {
                if (array.get(j).getResult() < min.getResult()) {
                    min = array.get(j);
                    OperationalAnalysisInfoModel.DataBean.Top5Bean temp = array.get(i);
                    array.set(i, min);
                    array.set(j, temp);
                }
            }
        }
        return array;
    }
}
