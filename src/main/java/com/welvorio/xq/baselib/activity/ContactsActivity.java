/*
 * Lists contacts in a RecyclerView with floating section headers and a side IndexBar for jumping
 * through the list. The same datas list is handed to the adapter, the SuspensionDecoration and the
 * IndexBar, so entries added in initData reach all three. linearLayoutManager must be created in
 * initView before doAnything passes it to the IndexBar.
 */
package com.welvorio.xq.baselib.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.welvorio.xq.baselib.R;
import com.welvorio.xq.baselib.activity.adapter.ContactAdapter;
import com.welvorio.xq.baselib.activity.model.ContactsModel;
import com.welvorio.xq.baselib.base.BaseActivity;
import com.welvorio.xq.baselib.view.IndexBar.suspension.SuspensionDecoration;
import com.welvorio.xq.baselib.view.IndexBar.widget.IndexBar;

import java.util.ArrayList;

public class ContactsActivity extends BaseActivity {
    private IndexBar indexBar;
    private TextView mTvSideBarHint;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager linearLayoutManager;
    private ContactAdapter mAdapter;

    /**
     * Shared source list for the adapter, the decoration and the index bar; only initData fills it
     * here.
     */
    private ArrayList<ContactsModel> datas = new ArrayList<>();

    @Override
    protected void initView() {
        setContentView(R.layout.activity_contacts);
        indexBar = findViewById(R.id.indexBar);//IndexBar
        mTvSideBarHint = findViewById(R.id.tvSideBarHint);//HintTextView
        mRecyclerView = findViewById(R.id.rv_contacts);

        linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);
    }

    @Override
    protected void initAdapter() {
        mAdapter = new ContactAdapter(datas);
    }

    @Override
    protected void bindAdapter() {
        // The decoration receives the same datas list as the adapter, not a separate copy of the
        // entries.
        mRecyclerView.addItemDecoration(new SuspensionDecoration(getApplicationContext(), datas));//如果add两个，那么按照先后顺序，依次渲染。
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void initData() {
        // Fixed sample rows; all five carry the same name.
        datas.add(new ContactsModel("王五"));
        datas.add(new ContactsModel("王五"));
        datas.add(new ContactsModel("王五"));
        datas.add(new ContactsModel("王五"));
        datas.add(new ContactsModel("王五"));
    }

    @Override
    protected void doAnything() {
        //indexBar
        indexBar
                .setmLayoutManager(linearLayoutManager)//设置RecyclerView的LayoutManager
                .setmPressedShowTextView(mTvSideBarHint)//设置HintTextView
                .setNeedRealIndex(true);//设置需要真实的索引
        // The source list is handed over only after the layout manager, the hint view and the
        // real-index flag are configured.
        indexBar.setmSourceDatas(datas);
    }
}
