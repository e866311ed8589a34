/*
 * Shows the profile returned by getUserInfo() and sends each editable row to UpdateInfoActivity,
 * with a type string naming the field. showUserInfo fills the views in onResume and again after a
 * background refresh of the account finishes. The values read at start therefore show first and
 * are replaced once the refresh is done.
 */
package com.veltera.im.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltera.im.Account;
import com.veltera.im.R;
import com.veltera.im.utils.GlideLoader;

/**
 * The own profile: avatar, name, number and signature; name, signature and number are each edited in
 * UpdateInfoActivity.
 */
public class PersonalEditActivity extends BaseActivity implements View.OnClickListener {

    private ImageView avatar;
    private TextView name;
    private TextView number;
    private TextView info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_edit);
        addActivity(this);

        avatar = (ImageView) findViewById(R.id.avatar);
        name = (TextView) findViewById(R.id.name);
        number = (TextView) findViewById(R.id.number);
        info = (TextView) findViewById(R.id.info);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.nameRow).setOnClickListener(this);
        findViewById(R.id.numberRow).setOnClickListener(this);
        findViewById(R.id.infoRow).setOnClickListener(this);

        // Account.refreshUserInfo runs off the main thread. showUserInfo is then posted back with
        // runOnUiThread, because views may only be changed on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Account.refreshUserInfo();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showUserInfo();
                    }
                });
            }
        }).start();
    }

    /**
     * Runs on first start, usually before the refresh above has completed, and again each time
     * this screen comes back to the front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        showUserInfo();
    }

    private void showUserInfo() {
        GlideLoader.LoderAvatar(this, getUserInfo().getIcon(), avatar);
        name.setText(getUserInfo().getName());
        number.setText(getUserInfo().getNumber());
        info.setText(getUserInfo().getInfo());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            onBackPressed();
        } else if (id == R.id.nameRow) {
            edit("name");
        } else if (id == R.id.numberRow) {
            edit("number");
        } else if (id == R.id.infoRow) {
            edit("info");
        }
    }

    /**
     * The "type" extra is "name", "number" or "info", depending on the row tapped.
     */
    private void edit(String type) {
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        openActivity(UpdateInfoActivity.class, bundle);
    }
}
