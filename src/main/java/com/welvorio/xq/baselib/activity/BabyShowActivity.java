/*
 * Shows a paged list of entries fetched over the network in a pull-to-refresh XRecyclerView.
 * initView inflates the layout, sets up the list and reads token, sid and server from the
 * launching intent. initAdapter wraps the shared data list, bindAdapter attaches that adapter, and
 * doAnything installs the loading listener and starts a first refresh. initView has to run before
 * bindAdapter and doAnything, because both use mXRecyclerView. Each refresh or load-more adjusts
 * page and calls onNetWork. On success it merges the returned entries into data and notifies the
 * adapter; on error it only ends the loading indicator.
 */
package com.welvorio.xq.baselib.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.welvorio.xq.baselib.R;
import com.welvorio.xq.baselib.activity.adapter.BabyShowAdapter;
import com.welvorio.xq.baselib.activity.model.BabyShowModel;
import com.welvorio.xq.baselib.base.BaseActivity;
import com.welvorio.xq.baselib.base.BaseObserver;
import com.welvorio.xq.baselib.base.RxSchedulers;
import com.welvorio.xq.baselib.http.RetrofitFactory;

import java.util.ArrayList;
import java.util.List;

public class BabyShowActivity extends BaseActivity {

    private static final String TAG = "BabyShowActivity";

    private XRecyclerView mXRecyclerView;

    private BabyShowAdapter mAdapter;

    /**
     * The same list object is given to the adapter. onNetWork and deduplication change it in place
     * and then call notifyDataSetChanged.
     */
    private ArrayList<BabyShowModel.BabyShowModelPageData.BabyShowModelPageDataInfo> data = new ArrayList<>();

    /**
     * Set in initView from the intent extras. token and sid are sent with every request.
     */
    private String token;
    private String sid;
    private String server;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_baby_show);
        setActivityTitle(R.string.babyShow);
        mXRecyclerView = findViewById(R.id.activity_baby_show_xrv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplication());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mXRecyclerView.setLayoutManager(linearLayoutManager);
        // Without an intent the three fields stay null and go into the request as null.
        if (getIntent() != null) {
            token = getIntent().getStringExtra("token");
            sid = getIntent().getStringExtra("sid");
            server = getIntent().getStringExtra("server");
        }
    }

    @Override
    protected void initAdapter() {
        mAdapter = new BabyShowAdapter(data);
    }

    @Override
    protected void bindAdapter() {
        mXRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void doAnything() {
        mXRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                onNetWork(true);
            }

            @Override
            public void onLoadMore() {
                // Page is advanced before the request, so the first load-more after page 0 asks
                // for page 1.
                page++;
                onNetWork(false);
            }
        });
        // Fires the listener's onRefresh, so the first request is made for page 0.
        mXRecyclerView.refresh();
    }

    /**
     * Zero-based index of the last page loaded, sent as a string with each load-more request.
     */
    private int page = 0;

    protected void onNetWork(final Boolean refresh) {

        // A refresh requests the newest page, 0; page keeps the last page loaded, for the next
        // load-more.
        RetrofitFactory.getInstance().getBabyShow(token, sid, String.valueOf(refresh ? 0 : page))
                .compose(RxSchedulers.compose(getApplicationContext()))
                .subscribe(new BaseObserver<BabyShowModel>() {
                    @Override
                    protected void onHandleSuccess(BabyShowModel babyShowModel) {
                        Log.d(TAG, "onHandleSuccess: ");
                        // On refresh, deduplication first updates entries whose id is already in
                        // data in place. The rest of the returned list is then inserted at index 0.
                        if (refresh) {
                            deduplication(babyShowModel.getData().getData());
                            data.addAll(0, babyShowModel.getData().getData());
                            mXRecyclerView.refreshComplete();
                        } else {
                            // Load-more results go at the end, below the rows already shown,
                            // without any id check.
                            data.addAll(babyShowModel.getData().getData());
                            mXRecyclerView.loadMoreComplete();
                        }
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    protected void onHandleError(Throwable e) {
                        super.onHandleError(e);
                        Log.d(TAG, "onHandleError: " + e.getMessage());
                        // Ends whichever indicator this request started, so the list does not stay
                        // stuck in its loading state. A failed load-more steps page back, so the
                        // next one asks for the same page again.
                        if (refresh) {
                            mXRecyclerView.refreshComplete();
                        } else {
                            page--;
                            mXRecyclerView.loadMoreComplete();
                        }
                    }
                });
    }

    /**
     * For each existing entry, it looks in temp for an entry with the same id. On a match the new
     * one takes the old one's place and is dropped from temp. Example: data [A,B] and temp [B',C]
     * end as data [A,B'] and temp [C].
     */
    private void deduplication(List<BabyShowModel.BabyShowModelPageData.BabyShowModelPageDataInfo> temp) {
        if (data.size() > 0) {
            for (int i = 0; i < data.size(); i++) {

                BabyShowModel.BabyShowModelPageData.BabyShowModelPageDataInfo info = data.get(i);
                for (int j = 0; j < temp.size(); j++) {
                    BabyShowModel.BabyShowModelPageData.BabyShowModelPageDataInfo newInfo = temp.get(j);
                    if (info.getId() == newInfo.getId()) {
                        data.set(i, newInfo);
                        temp.remove(newInfo);
                        // Stops scanning temp after the first match for this existing entry.
                        break;
                    }
                }

            }
        }
    }
}
