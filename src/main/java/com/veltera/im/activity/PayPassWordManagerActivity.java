/*
 * Collects a pay password through PayPwdEditText and either hands it back to the caller or changes
 * the existing one. When the "type" extra is 0, the finished entry is returned as the "number"
 * result and the screen closes. Otherwise a two-step change runs: the first entry is checked by
 * the server, and on success pwdType becomes 1 and the entry is kept in oldPassword, so the next
 * entry is sent as the new password together with the old one. Each request runs on a background
 * thread between showLoadingDialog and hideLoadingDialog.
 */
package com.veltera.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welvorio.xq.teacher.R;
import com.veltera.baseim.utils.CommonUtil;
import com.veltera.baseim.utils.ToastUtils;
import com.veltera.im.asynchttp.APIHttp;
import com.veltera.im.asynchttp.ResultData;
import com.veltera.im.asynchttp.ResultManager;
import com.veltera.im.view.PayPwdEditText;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 *     desc   : 支付密码管理
 * </pre>
 */
public class PayPassWordManagerActivity extends BaseActivity {

    private static final String TAG = "PayPassWordManagerActiv";
    @BindView(R.id.layoutCacheStrategy)
    PayPwdEditText editText;
    @BindView(com.veltera.im.R.id.textinput_counter)
    TextView title;
    @BindView(R.id.loadingImageView)
    TextView tv_hint;

    /**
     * This is the step of the change flow: 0 checks the current password and 1 submits the new
     * one. It moves from 0 to 1 only after a successful check.
     */
    private int pwdType = 0;
    /**
     * This is the plain text entry that passed the check. It is hashed again for the second
     * request.
     */
    private String oldPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.veltera.im.R.layout.activity_pay_pass_word_manager);
        addActivity(this);
        ButterKnife.bind(this);

        // A missing "type" extra counts as 0, which is set mode.
        if (getIntent().getIntExtra("type", 0) == 0) {
            title.setText("设置密码");
        } else {
            title.setText("修改密码");
            tv_hint.setText("请输入原密码");
        }
        editText.initStyle(com.veltera.im.R.drawable.bg_edittext_invite, 6, 1.0F, com.veltera.im.R.color.white_half,
                com.veltera.im.R.color.title_color, 35);
        editText.setOnTextFinishListener(new PayPwdEditText.OnTextFinishListener() {
            @Override
            public void onFinish(String str) {
                editText.setShowPwd(true);
                // The type extra is read again at each completed entry, so the mode stays the one
                // chosen when the screen opened.
                if (getIntent().getIntExtra("type", 0) == 0) {
                    Intent intent = new Intent();
                    intent.putExtra("number", str);
                    setResult(RESULT_OK, intent);
                    onBackPressed();
                } else {
                    // pwdType is copied into the worker as type, so a later change to the field
                    // does not affect a request already running.
                    updatePayPassword(str, pwdType);
                }
                // The field is cleared right after the request starts, without waiting for its
                // result, so the next step begins empty.
                editText.clearText();
            }
        });

        findViewById(com.veltera.im.R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }


    /**
     * For step 0 this posts the token and the hashed entry to the check endpoint. For step 1 it
     * posts the token, hashed oldPassword and hashed new password to the update endpoint. The
     * reply data is parsed as JSON with a boolean "success" field and a "msg" field used on
     * failure.
     */
    private void updatePayPassword(final String password, final int type) {
        showLoadingDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                ResultData result = null;
                HashMap<String, String> hashMap = new HashMap<>();
                if (type == 0) {
                    //校验原密码
                    hashMap.put("token", getUserInfo().getToken());
                    hashMap.put("password", CommonUtil.payMD5(password).toUpperCase());
                    result = APIHttp.post("http://203.0.113.10:20030/user/checkPayPassword", hashMap);
                } else if (type == 1) {
                    hashMap.put("token", getUserInfo().getToken());
                    hashMap.put("oldPassword", CommonUtil.payMD5(oldPassword));
                    hashMap.put("password", CommonUtil.payMD5(password));
                    result = APIHttp.post("http://203.0.113.10:20030/user/updatePayPasswordByPassword", hashMap);
                }
                // When ResultManager.isOk is false only a generic error toast appears. A
                // JSONException is just printed, leaving pwdType and oldPassword unchanged.
                if (ResultManager.isOk(result)) {
                    try {
                        JSONObject json = new JSONObject(result.getData().toString());
                        boolean success = json.getBoolean("success");
                        if (success) {
                            if (type == 0) {
                                // These fields are written on the worker thread and read when the
                                // next entry finishes.
                                pwdType = 1;
                                oldPassword = password;
                                // The hint is a view, so its text changes on the UI thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        tv_hint.setText("请输入新密码");
                                    }
                                });
                            } else if (type == 1) {
                                ToastUtils.showLong(getApplication(), "修改成功");
                                finish();
                            }
                        } else {
                            String msg = json.getString("msg");
                            ToastUtils.showShort(getApplication(), "" + msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtils.showShort(getApplication(), "访问出错");
                }
                // This is reached on every path after the request, including failures and JSON
                // errors, so the loading dialog is always dismissed.
                hideLoadingDialog();
            }
        }).start();
    }

}
