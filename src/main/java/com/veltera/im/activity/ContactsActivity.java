package com.veltera.im.activity;

import android.os.Bundle;
import android.util.Log;

import com.veltera.im.R;
import com.veltera.im.mvp.contract.ContactContract;
import com.veltera.im.mvp.presenter.ContactPresenter;

import java.util.List;

public class ContactsActivity extends BaseActivity implements ContactContract.View{

  private ContactContract.Presenter presenter;
  private static final String TAG = "ContactsActivity";

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_contacts);
    presenter = new ContactPresenter();
    presenter.attachView(this);

    presenter.loadContact(this);
  }

  @Override public void showContects(List<String> list) {
    Log.d(TAG, "showContects: "+list.size());

  }

  @Override public void showEmptyView() {
    Log.d(TAG, "showEmptyView: ");

  }
}
