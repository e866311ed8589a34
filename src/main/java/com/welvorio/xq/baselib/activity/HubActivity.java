/*
 * Shows a screen whose click handlers each open another activity: OperationalAnalysisActivity,
 * OperationalAnalysisInfoActivity, BabyShowActivity or ContactsActivity. BabyShowActivity is
 * started with no extras, so its token, sid and server stay null. doAnything has nothing to set
 * up.
 */
package com.welvorio.xq.baselib.activity;

import android.content.Intent;
import android.view.View;

import com.welvorio.xq.baselib.R;
import com.welvorio.xq.baselib.base.BaseActivity;

public class HubActivity extends BaseActivity {

    @Override
    protected void initView() {
        setContentView(R.layout.activity_hub);
        setActivityTitle("中转站");
    }

    @Override
    protected void doAnything() {

    }

    public void jumpOperationalAnalysisActivity(View view) {
        startActivity(new Intent(HubActivity.this, OperationalAnalysisActivity.class));
    }

    public void jumpOperationalAnalysisInfoActivity(View view) {
        startActivity(new Intent(getApplication(), OperationalAnalysisInfoActivity.class));
    }

    public void jumpBabyShowActivity(View view) {
        startActivity(new Intent(getApplication(), BabyShowActivity.class));
    }

    public void jumpContactsActivity(View view) {
        startActivity(new Intent(getApplicationContext(), ContactsActivity.class));
    }
}
