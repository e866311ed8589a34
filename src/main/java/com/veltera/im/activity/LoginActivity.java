/*
 * Handles password login and the hand-off to MainActivity. onCreate wires the views and reads an
 * optional "loginType" extra. onResume, unless loginType is "switch", finishes other activities
 * and goes straight to MainActivity when a stored token exists. The login button checks the input
 * and runs UserLoginTask, which posts phone and password off the UI thread. On success it stores
 * the user, starts ImSocketService and the push service, then opens MainActivity. In "switch" mode
 * it first cancels notifications, calls loginInit and records the outgoing account, and delays
 * that hand-off by one second.
 */
package com.veltera.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.veltera.baseim.manager.IMChatManager;
import com.veltera.baseim.model.UserInfo;
import com.veltera.baseim.service.teacher.ImSocketService;
import com.veltera.baseim.service.teacher.MsgPushService;
import com.veltera.baseim.utils.CommonUtil;
import com.veltera.baseim.utils.ToastUtils;
import com.veltera.im.MainActivity;
import com.veltera.im.MyLoadingAsyncTask;
import com.veltera.im.R;
import com.veltera.im.asynchttp.APIHttp;
import com.veltera.im.asynchttp.ResultData;
import com.veltera.im.asynchttp.ResultManager;
import com.veltera.im.manager.PreferenceManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "LoginActivity";
    /**
     * Request code passed to UserLoginTask; it is the only value either task method acts on.
     */
    private static final int TASK_USER_LOGIN_PASSWORD = 100;
    private Button bt_login;
    private TextView tv_forgot, tv_regester;
    private ImageView iv_weixin, iv_phone;
    private EditText username = null, password = null;
    @BindView(R.id.textinput_counter)
    TextView title;

    /**
     * Stays "" when the activity starts without extras. The value "switch" changes both the
     * onResume redirect and the post-login path.
     */
    private String loginType = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(false);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        title.setText("登录");
        username = (EditText) this.findViewById(R.id.ed_login_username);
        password = (EditText) this.findViewById(R.id.ed_login_password);

        bt_login = (Button) findViewById(R.id.bt_login);
        tv_forgot = (TextView) findViewById(R.id.forgot_password);
        tv_regester = (TextView) findViewById(R.id.tv_goto_regester);
        iv_weixin = (ImageView) findViewById(R.id.iv_weixin);
        iv_phone = (ImageView) findViewById(R.id.iv_phone);

        bt_login.setOnClickListener(this);
        tv_forgot.setOnClickListener(this);
        tv_regester.setOnClickListener(this);
        iv_weixin.setOnClickListener(this);
        iv_phone.setOnClickListener(this);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            loginType = bundle.getString("loginType");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Outside switch mode, every other activity is finished first, so MainActivity opened
        // below becomes the only screen.
        if (!loginType.equals("switch")) {
            finishAllActivity();
            // A non-blank stored token counts as already logged in, so the form is skipped.
            if (!CommonUtil.isBlank(getUserInfo().getToken())) {
                openActivity(MainActivity.class);
                finish();
            }
        }
        // Records the soft keyboard height whenever it opens with a positive height, so other
        // screens can read it from PreferenceManager.
        CommonUtil.observeSoftKeyboard(this, new CommonUtil.OnSoftKeyboardChangeListener() {
            @Override
            public void onSoftKeyBoardChange(int softKeybardHeight, boolean visible, ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener) {
                if (visible && softKeybardHeight > 0) {
                    PreferenceManager.getInstance().setSoftKeybardHeight(softKeybardHeight);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_login:
                // Both fields are trimmed, then checked in order. Only the first blank field gets
                // a toast, and the task starts only when both are filled.
                String name = username.getText().toString().trim();
                String pwd = password.getText().toString().trim();
                if (CommonUtil.isBlank(name)) {
                    ToastUtils.showShort(getApplication(), "用户名不能为空");
                } else if (CommonUtil.isBlank(pwd)) {
                    ToastUtils.showShort(getApplication(), "密码不能为空");
                } else {
                    // The name and password become params[0] and params[1] in doInBackground.
                    new UserLoginTask(TASK_USER_LOGIN_PASSWORD).execute(name, pwd);
                }
                break;
            case R.id.tv_goto_regester:
                openActivity(RegisterActivity.class);
                break;
            case R.id.forgot_password:
                openActivity(ForgotPasswordActivity.class);
                break;
            // The weixin and phone icons have listeners but no action.
            case R.id.iv_weixin:
                break;
            case R.id.iv_phone:
                break;
            default:
                break;

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes this activity and still passes the key on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.d("LoginActivity", "onKeyDown: ");
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A loading task that shows the login-wait string while it runs. The task code picks the
     * request, and the password is copied from params so onPostExecute can store it on the
     * returned UserInfo.
     */
    private class UserLoginTask extends MyLoadingAsyncTask<Object, Void, ResultData> {
        private int task = -1;
        private String password;

        public UserLoginTask(int task) {
            super(LoginActivity.this, LoginActivity.this.getString(R.string.str_login_wait));
            this.task = task;
        }

        @Override
        protected ResultData doInBackground(Object... params) {
            // Stays null for any task code other than TASK_USER_LOGIN_PASSWORD.
            ResultData resultData = null;
            switch (task) {
                case TASK_USER_LOGIN_PASSWORD:
                    password = (String) params[1];
                    HashMap<String, String> values = new HashMap<String, String>();
                    values.put("phone", (String) params[0]);
                    values.put("password", (String) params[1]);
                    resultData = APIHttp.post("http://203.0.113.10:20030/user/loginByPassword", values);
                    break;
                default:
                    break;
            }
            return resultData;
        }

        @Override
        protected void onPostExecute(final ResultData resultData) {
            super.onPostExecute(resultData);
            // A result that ResultManager does not accept gets one generic error toast; a parsed
            // failure shows the server's "msg" instead.
            if (ResultManager.isOk(resultData)) {
                Log.d("LoginActivity", "onPostExecute: login response received");
                switch (task) {
                    case TASK_USER_LOGIN_PASSWORD:
                        try {
                            JSONObject json = new JSONObject(resultData.getData().toString());
                            boolean success = json.getBoolean("success");
                            if (success) {
                                JSONObject obj = json.getJSONObject("user");
                                final UserInfo userInfo = UserInfo.getInstanceFromJson(obj);
                                // The response user is given the typed password before it is saved
                                // as the current user.
                                userInfo.setPassword(password);

                                if (loginType.equals("switch")) {
                                    IMChatManager.getInstance(getApplication()).notificationCancelAll();
                                    loginInit();
                                    // When a different user logs in, the account that is still
                                    // current is handed to setAccountInfo before
                                    // setCurrentAccountInfo replaces it.
                                    if (!userInfo.getId().equals(getCurrentAccountInfo().getId())){
                                        setAccountInfo(getCurrentAccountInfo());
                                    }
                                    // The Handler is created in onPostExecute, on the UI thread,
                                    // so the hand-off runs on the main thread 1000 ms after
                                    // cancelling notifications and calling loginInit.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            setUserInfo(userInfo);
                                            setCurrentAccountInfo(userInfo);
                                            startService(new Intent(LoginActivity.this, ImSocketService.class));
                                            MsgPushService.startMsgPushService(LoginActivity.this);
                                            startActivity(new Intent(LoginActivity.this, MainActivity.class));
                                            LoginActivity.this.finish();
                                        }
                                    }, 1000);
                                } else {
                                    // Same steps as the delayed branch, run at once: store the
                                    // user and account, start both services, open MainActivity,
                                    // then finish.
                                    setUserInfo(userInfo);
                                    setCurrentAccountInfo(userInfo);
                                    startService(new Intent(LoginActivity.this, ImSocketService.class));
                                    MsgPushService.startMsgPushService(LoginActivity.this);
                                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                                    LoginActivity.this.finish();
                                }
                            } else {
                                String msg = json.getString("msg");
                                ToastUtils.showShort(getApplication(), "" + msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            } else {
                ToastUtils.showShort(getApplication(), "访问出错");
            }
        }
    }
}
