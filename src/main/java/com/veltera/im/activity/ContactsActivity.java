/*
 * Shows contacts through a ContactContract presenter: onCreate attaches this activity as the view
 * and asks the presenter to load. The presenter answers with showContects or showEmptyView.
 * showContects wraps each contact string in a ContactsModel and wires the RecyclerView, its
 * suspension decoration and the IndexBar to that data.
 */
package com.veltera.im.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.TextView;

import com.veltera.im.R;
import com.veltera.im.mvp.contract.ContactContract;
import com.veltera.im.mvp.presenter.ContactPresenter;
import com.welvorio.xq.baselib.activity.adapter.ContactAdapter;
import com.welvorio.xq.baselib.activity.model.ContactsModel;
import com.welvorio.xq.baselib.view.IndexBar.suspension.SuspensionDecoration;
import com.welvorio.xq.baselib.view.IndexBar.widget.IndexBar;

import java.util.ArrayList;
import java.util.List;

public class ContactsActivity extends BaseActivity implements ContactContract.View{

  private ContactContract.Presenter presenter;
  private static final String TAG = "ContactsActivity";

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_contacts);
    presenter = new ContactPresenter();
    // The view is attached before loadContact, so the presenter has a view to call back.
    presenter.attachView(this);

    presenter.loadContact(this);
  }

  @Override public void showContects(List<String> list) {
    Log.d(TAG, "showContects: "+list.size());
    ArrayList<ContactsModel> datas = new ArrayList<>();
    for (String contact : list) {
      datas.add(new ContactsModel(contact));
    }
    RecyclerView contacts = (RecyclerView) findViewById(R.id.rv_contacts);
    LinearLayoutManager manager = new LinearLayoutManager(this);
    contacts.setLayoutManager(manager);
    contacts.addItemDecoration(new SuspensionDecoration(this, datas));
    // The adapter, the decoration and the IndexBar set up next all use the same datas list, and
    // the IndexBar also shares this layout manager and gets the tvSideBarHint TextView.
    contacts.setAdapter(new ContactAdapter(datas));
    ((IndexBar) findViewById(R.id.indexBar)).setmLayoutManager(manager)
        .setmPressedShowTextView((TextView) findViewById(R.id.tvSideBarHint))
        .setNeedRealIndex(true)
        .setmSourceDatas(datas);

  }

  /**
   * An empty result is only logged, and no empty-state view is shown.
   */
  @Override public void showEmptyView() {
    Log.d(TAG, "showEmptyView: ");

  }
}
