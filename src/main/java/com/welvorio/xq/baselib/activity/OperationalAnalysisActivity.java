/*
 * Shows a two-column grid of operational analysis items for the school given by the "sid" and
 * "token" extras. The items cover a window that ends at the current month and starts seven months
 * earlier. The network callback refills the shared list field in place and notifies mAdapter.
 * Tapping an item opens OperationalAnalysisInfoActivity and passes on the item's name, type and
 * result, plus the same token and sid. The click listener is attached to mAdapter, so initAdapter
 * must run before doAnything.
 */
package com.welvorio.xq.baselib.activity;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.welvorio.xq.baselib.R;
import com.welvorio.xq.baselib.activity.adapter.OperationalAnalysisAdapter;
import com.welvorio.xq.baselib.activity.model.OperationalAnalysisModel;
import com.welvorio.xq.baselib.base.BaseActivity;
import com.welvorio.xq.baselib.base.BaseObserver;
import com.welvorio.xq.baselib.base.RxSchedulers;
import com.welvorio.xq.baselib.http.RetrofitFactory;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class OperationalAnalysisActivity extends BaseActivity {

    /**
     * OperationalAnalysisInfoActivity.initData reads these keys back, TYPE as an int and RESULT as
     * a float; Intent returns the default 0 when the stored value has another type.
     */
    protected static String TYPE = "OperationalAnalysisActivity.TYPE";
    protected static String NAME = "OperationalAnalysisActivity.NAME";
    protected static String RESULT = "OperationalAnalysisActivity.RESULT";
    private RecyclerView mRecyclerView;
    /**
     * Starts empty and is filled only by the network callback, so the grid shows nothing until the
     * response arrives.
     */
    private ArrayList<OperationalAnalysisModel.OperationalAnalysisData> operationalAnalysisModels
            = new ArrayList<OperationalAnalysisModel.OperationalAnalysisData>();
    private OperationalAnalysisAdapter mAdapter;
    private String token;
    private String sid;

    /**
     * 设置控件
     */
    @Override
    protected void initView() {
        setContentView(R.layout.activity_operational_analysis);
        setActivityTitle(R.string.operational_analysis);
        // Either extra stays null if it is absent, and it is passed on unchanged to the request
        // and to the detail screen.
        if (getIntent() != null) {
            token = getIntent().getStringExtra("token");
            sid = getIntent().getStringExtra("sid");
        }
        mRecyclerView = findViewById(R.id.operational_analysis_rv);
        // The span count of 2 lays the items out two per row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 2));
    }

    /**
     * 设置Adapter
     */
    @Override
    protected void initAdapter() {
        mAdapter = new OperationalAnalysisAdapter(operationalAnalysisModels);
    }

    /**
     * 数据绑定
     */
    @Override
    protected void bindAdapter() {
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * 请求最近几个月的运营分析数据
     */
    @Override
    protected void onNetWork() {
        // smonth becomes the month seven months before now, in yyyyMM form, and wraps into the
        // previous year when needed; emonth is the current month. Example: in month 10, 10 - 7 =
        // 3, giving the current year plus "03". In month 3, 3 - 7 is not positive, so m = 12 - 4 =
        // 8 and smonth is the previous year plus "08". In month 7, m = 12 with the previous year.
        int monthsBack = 7;
        DateFormat dfe = new SimpleDateFormat("yyyyMM");
        DateFormat dfy = new SimpleDateFormat("yyyy");
        DateFormat dfm = new SimpleDateFormat("MM");
        int m = Integer.parseInt(dfm.format(new Date()));
        String smonth;
        String emonth = dfe.format(new Date());
        if (Integer.parseInt(dfm.format(new Date())) - monthsBack > 0) {
            m = Integer.parseInt(dfm.format(new Date())) - monthsBack;
            // The zero is added for single-digit months so that smonth keeps the six-character
            // yyyyMM shape of emonth.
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

        RetrofitFactory.getInstance().getSchoolStatisticsBySmonthAndEmonthPercent(emonth, smonth, sid, token)
                .compose(RxSchedulers.<OperationalAnalysisModel>compose(this.getApplicationContext()))
                .subscribe(new BaseObserver<OperationalAnalysisModel>() {
                    @Override
                    protected void onHandleSuccess(OperationalAnalysisModel model) {
                        // Clearing first stops a repeated response from adding duplicate items to
                        // the grid.
                        operationalAnalysisModels.clear();
                        operationalAnalysisModels.addAll(model.getData());
                        mAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * 业务逻辑处理区
     */
    @Override
    protected void doAnything() {
        // Each click builds a new Intent from the tapped item, so the detail screen always gets
        // that item's own values.
        mAdapter.setClickItemListener(new OperationalAnalysisAdapter.OnClickItemListener() {
            @Override
            public void onClick(OperationalAnalysisModel.OperationalAnalysisData data) {
                Intent intent = new Intent(OperationalAnalysisActivity.this,OperationalAnalysisInfoActivity.class);
                intent.putExtra(OperationalAnalysisActivity.NAME,data.getName());
                intent.putExtra(OperationalAnalysisActivity.TYPE,data.getType());
                intent.putExtra(OperationalAnalysisActivity.RESULT,data.getResult());
                intent.putExtra("token",token);
                intent.putExtra("sid",sid);
                startActivity(intent);
            }
        });
    }
}
