/*
 * Routes each settings button. The payment-password buttons open PayPassWordManagerActivity with
 * type 0 (first password, started for a result) or type 1 (change, no result). Switch account
 * opens its own screen, and logout ends the session before LoginActivity opens. Only the
 * first-password flow comes back here: onActivityResult hands the typed number to
 * SetPayPasswordTask, which hashes it with CommonUtil.payMD5, posts it on a worker thread and
 * shows the server's answer as a toast on the main thread.
 */
package com.veltera.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.veltera.baseim.utils.CommonUtil;
import com.veltera.baseim.utils.ToastUtils;
import com.veltera.im.MyLoadingAsyncTask;
import com.veltera.im.R;
import com.veltera.im.asynchttp.APIHttp;
import com.veltera.im.asynchttp.ResultData;
import com.veltera.im.asynchttp.ResultManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings: set or change the payment password, switch account, log out.
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code matched in onActivityResult; only the type 0 launch uses it, since the
     * change-password launch expects no result.
     */
    private static final int REQUEST_SET_PAY_PASSWORD = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        addActivity(this);

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.setPayPassword).setOnClickListener(this);
        findViewById(R.id.updatePayPassword).setOnClickListener(this);
        findViewById(R.id.switchAccount).setOnClickListener(this);
        findViewById(R.id.logout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            onBackPressed();
        } else if (id == R.id.setPayPassword) {
            Intent intent = new Intent(this, PayPassWordManagerActivity.class);
            intent.putExtra("type", 0);
            startActivityForResult(intent, REQUEST_SET_PAY_PASSWORD);
        } else if (id == R.id.updatePayPassword) {
            Intent intent = new Intent(this, PayPassWordManagerActivity.class);
            intent.putExtra("type", 1);
            startActivity(intent);
        } else if (id == R.id.switchAccount) {
            openActivity(SwitchAccountActivity.class);
        } else if (id == R.id.logout) {
            // Order of steps: logoutInit runs first, then finishAllActivity, and only then is
            // LoginActivity opened; finish closes this screen last.
            logoutInit();
            finishAllActivity();
            openActivity(LoginActivity.class);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel or a missing result intent leaves the password unchanged. The new password
        // arrives as the number extra.
        if (requestCode == REQUEST_SET_PAY_PASSWORD && resultCode == RESULT_OK && data != null) {
            new SetPayPasswordTask().execute(data.getStringExtra("number"));
        }
    }

    /** Sets the first payment password: the old one is empty while the user has none. */
    private class SetPayPasswordTask extends MyLoadingAsyncTask<String, Void, ResultData> {

        public SetPayPasswordTask() {
            super(SettingsActivity.this);
        }

        @Override
        protected ResultData doInBackground(String... params) {
            HashMap<String, String> values = new HashMap<>();
            values.put("token", getUserInfo().getToken());
            values.put("oldPassword", "");
            // The password is hashed on the device, so the request carries the payMD5 digest
            // rather than the typed digits.
            values.put("password", CommonUtil.payMD5(params[0]));
            return APIHttp.post("http://203.0.113.10:20030/user/updatePayPasswordByPassword", values);
        }

        @Override
        protected void onPostExecute(ResultData resultData) {
            super.onPostExecute(resultData);
            // A transport or HTTP failure shows the generic error toast. Otherwise the body text
            // is parsed as JSON with a success flag and a msg. A missing success field throws
            // JSONException, which is only logged, so the user then sees no toast.
            if (ResultManager.isOk(resultData)) {
                try {
                    JSONObject json = new JSONObject(resultData.getData().toString());
                    if (json.getBoolean("success")) {
                        ToastUtils.showShort(getApplication(), "设置成功");
                    } else {
                        ToastUtils.showShort(getApplication(), "" + json.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                ToastUtils.showShort(getApplication(), "访问出错");
            }
        }
    }
}
