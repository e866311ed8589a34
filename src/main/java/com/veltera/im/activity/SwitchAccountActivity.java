/*
 * Shows the signed-in account and one stored second account, and switches between them. Tapping
 * the second avatar either logs in with the stored phone and password through UserLoginTask, or
 * opens LoginActivity in "switch" mode when no second account is stored. A successful login saves
 * the current account as the second one, stores the new user as current, and then restarts the
 * main flow. The delete action drops the stored second account after confirmation and redraws both
 * slots.
 */
package com.veltera.im.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veltera.baseim.manager.IMChatManager;
import com.veltera.baseim.model.UserInfo;
import com.veltera.baseim.service.teacher.ImSocketService;
import com.veltera.baseim.utils.CommonUtil;
import com.veltera.baseim.utils.MsgCache;
import com.veltera.baseim.utils.ToastUtils;
import com.veltera.im.MainActivity;
import com.veltera.im.MyLoadingAsyncTask;
import com.veltera.im.R;
import com.veltera.im.asynchttp.APIHttp;
import com.veltera.im.asynchttp.ResultData;
import com.veltera.im.asynchttp.ResultManager;
import com.veltera.im.manager.DialogManager;
import com.veltera.im.utils.GlideLoader;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SwitchAccountActivity extends BaseActivity {
    private static final String TAG = "SwitchAccountActivity";
    private static final int TASK_USER_LOGIN_PASSWORD = 100;
    /**
     * ButterKnife fills these fields in bind(), which must run after setContentView.
     */
    @BindView(R.id.search_plate)
    TextView back;

    @BindView(R.id.de_emotion_newtu_layout)
    ImageView userIcon1;
    @BindView(R.id.de_emotion_newtu)
    TextView userId1;
    @BindView(R.id.add_emotion_newtu_layout)
    TextView deleteAccount;

    @BindView(R.id.de_emotion_up)
    ImageView userIcon2;
    @BindView(R.id.de_emotion_up_layout)
    TextView login1;
    @BindView(R.id.add_emotion_tu_layout)
    TextView userId2;
    @BindView(R.id.add_emotion_tu)
    TextView login2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_account);
        addActivity(this);
        ButterKnife.bind(this);

        initAccouunt();

    }

    private void initAccouunt() {
        GlideLoader.LoderAvatar(getApplication(), getUserInfo().getIcon(), userIcon1);
        userId1.setText("" + getUserInfo().getPhone());
        // A second account counts as present only when its id is not blank. Otherwise the slot
        // shows an add icon and a prompt label, and delete is hidden.
        if (!CommonUtil.isBlank(getAccountInfo().getId())) {
            GlideLoader.LoderAvatar(getApplication(), getAccountInfo().getIcon(), userIcon2);
            userId2.setText("" + getAccountInfo().getPhone());
            deleteAccount.setVisibility(View.VISIBLE);
        } else {
            userIcon2.setImageResource(R.mipmap.icon_join_friends);
            userId2.setText("切换账号");
            deleteAccount.setVisibility(View.GONE);
        }
    }


    @OnClick({R.id.userIcon2, R.id.userIcon1, R.id.back, R.id.deleteAccount})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.deleteAccount:
                DialogManager.showDialog(SwitchAccountActivity.this, "\n确定退出登录？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Removes the cached "account_info" entry, then redraws so that
                        // getAccountInfo is read again.
                        MsgCache.get(getApplication()).remove("account_info");
                        initAccouunt();
                    }
                }, null, null);
                break;
            case R.id.userIcon1:
                onBackPressed();
                break;
            case R.id.userIcon2:
                // The labels change before the request so the user sees the old account leaving
                // and the new one logging in.
                if (!CommonUtil.isBlank(getAccountInfo().getId())) {
                    Drawable drawable = getResources().getDrawable(R.drawable.bg_oval_gray);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    login1.setCompoundDrawables(drawable, null, null, null);
                    login1.setText("正在退出...");

                    login2.setVisibility(View.VISIBLE);
                    login2.setText("正在登录...");

                    // Phone and password are passed as params 0 and 1, and doInBackground reads
                    // them in that order.
                    new UserLoginTask(TASK_USER_LOGIN_PASSWORD).execute(getAccountInfo().phone, getAccountInfo().password);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("loginType", "switch");
                    openActivity(LoginActivity.class, bundle);
                }

                break;
        }
    }

    private class UserLoginTask extends MyLoadingAsyncTask<Object, Void, ResultData> {

        private int task = -1;
        /**
         * Kept from the request so it can be attached to the user parsed from the response.
         */
        private String password;

        public UserLoginTask(int task) {
            super(SwitchAccountActivity.this, getString(R.string.str_login_wait));
            this.task = task;
        }

        @Override
        protected ResultData doInBackground(Object... mParams) {
            ResultData result = null;
            switch (task) {
                case TASK_USER_LOGIN_PASSWORD:
                    password = (String) mParams[1];
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("phone", (String) mParams[0]);
                    params.put("password", (String) mParams[1]);

                    Log.d(TAG, "doInBackground: phone " + mParams[0]);
                    result = APIHttp.post("http://203.0.113.10:20030/user/loginByPassword", params);
                    break;
            }


            return result;
        }

        @Override
        protected void onPostExecute(ResultData result) {
            super.onPostExecute(result);
            if (ResultManager.isOk(result)) {
                Log.d(TAG, "onPostExecute: " + result.getData().toString());
                switch (task) {
                    case TASK_USER_LOGIN_PASSWORD:
                        try {
                            JSONObject json = new JSONObject(result.getData().toString());
                            // getBoolean and getJSONObject throw JSONException when a key is
                            // missing. That is only printed, and the labels keep their in-progress
                            // text.
                            boolean success = json.getBoolean("success");
                            if (success) {

                                //注销通知
                                IMChatManager.getInstance(getApplication()).notificationCancelAll();

                                logoutInit();

                                JSONObject obj = json.getJSONObject("user");
                                UserInfo user = UserInfo.getInstanceFromJson(obj);
                                user.setPassword(password);
                                // Order matters. The current account is copied into the second
                                // slot before setUserInfo and setCurrentAccountInfo overwrite it
                                // with the new user, so the two accounts swap places.
                                setAccountInfo(getCurrentAccountInfo());


                                setUserInfo(user);
                                setCurrentAccountInfo(user);

                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // After a one-second pause every tracked activity is
                                        // closed, the socket service is started for the new user,
                                        // and MainActivity opens fresh.
                                        finishAllActivity();
                                        startService(new Intent(SwitchAccountActivity.this, ImSocketService.class));
                                        startActivity(new Intent(SwitchAccountActivity.this, MainActivity.class));
                                        finish();
                                    }
                                }, 1000);

                            } else {
                                // On a rejected login the server message is shown and both labels
                                // return to their idle state.
                                String msg = json.getString("msg");
                                ToastUtils.showShort(getApplication(), "" + msg);
                                login1.setCompoundDrawables(null, null, null, null);
                                login1.setText(R.string.account_current);
                                login2.setVisibility(View.GONE);
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            } else {
                // A failed request also resets the labels, so the screen can be used again.
                ToastUtils.showShort(getApplication(), "访问出错");
                login1.setCompoundDrawables(null, null, null, null);
                login1.setText(R.string.account_current);
                login2.setVisibility(View.GONE);
            }
        }
    }
}
