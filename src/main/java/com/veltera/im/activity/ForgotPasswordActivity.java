/*
 * Resets a forgotten password in three server round trips, all sent by one AsyncTask subclass.
 * Tapping the send-code text posts the phone number and shows the returned image bytes as a bitmap
 * in a dialog. Confirming that dialog posts the phone and the typed image code, and on success
 * starts a 60-second resend countdown. Tapping the submit button posts phone, new password and SMS
 * code, and goes back when the server reports success. The phone field is shared by every step and
 * by the countdown, whose start time is stored per phone through CommonUtil so a new countdown
 * within a minute continues from the time left.
 */
package com.veltera.im.activity;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltera.baseim.utils.CommonUtil;
import com.veltera.baseim.utils.ToastUtils;
import com.veltera.im.MyLoadingAsyncTask;
import com.veltera.im.R;
import com.veltera.im.asynchttp.APIHttp;
import com.veltera.im.asynchttp.ResultData;
import com.veltera.im.asynchttp.ResultManager;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码
 */

public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ForgotPasswordActivity";
    /**
     * Task codes pick which request ForgotRasswordTask sends and how onPostExecute reads the
     * reply; they reuse the numbers of the handler message codes below, but the two sets are
     * switched on separately.
     */
    private static final int TASK_USER_FORGOT_RASSWORD = 100;
    private static final int TASK_VERIFY_CODE = 200;
    private static final int TASK_CTRATE_AUCODE = 300;

    /**
     * Last values read from the inputs; phone is re-read before each request and by daojishi, and
     * the dialog and countdown handler use whatever it holds at that moment.
     */
    private String phone, password, code;
    private EditText ed_phone, ed_password, ed_code;//手机号码、新密码、验证码
    private TextView sendCode;//发送验证码
    private Button forgot;//发送
    private View back;//返回

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        addActivity(this);
        ed_phone = (EditText) findViewById(R.id.ed_phone);
        ed_password = (EditText) findViewById(R.id.ed_password);
        ed_code = (EditText) findViewById(R.id.ed_code);
        sendCode = (TextView) findViewById(R.id.bt_send_code);
        forgot = (Button) findViewById(R.id.bt_forgot);
        back = findViewById(R.id.back);

        sendCode.setOnClickListener(this);
        forgot.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.back) {
            onBackPressed();
        } else if (i == R.id.bt_send_code) {
            // Only the phone is needed to ask for the image code; the password and code fields are
            // not checked here.
            phone = ed_phone.getText().toString().trim();
            if (CommonUtil.isBlank(phone)) {
                ToastUtils.showShort(getApplication(), "手机号不能为空");
            } else {
                new ForgotRasswordTask(TASK_VERIFY_CODE).execute(phone);
            }
        } else if (i == R.id.bt_forgot) {
            // Inputs are trimmed and checked in order phone, password, code, and only the first
            // missing one is reported.
            phone = ed_phone.getText().toString().trim();
            password = ed_password.getText().toString().trim();
            code = ed_code.getText().toString().trim();
            if (CommonUtil.isBlank(phone)) {
                ToastUtils.showShort(getApplication(), "手机号不能为空");
            } else if (CommonUtil.isBlank(password)) {
                ToastUtils.showShort(getApplication(), "密码不能为空");
            } else if (CommonUtil.isBlank(code)) {
                ToastUtils.showShort(getApplication(), "验证码不能为空");
            } else {
                // Argument order matters because doInBackground reads phone, password and code by
                // position.
                new ForgotRasswordTask(TASK_USER_FORGOT_RASSWORD).execute(phone, password, code);
            }
        }
    }

    /**
     * 图片验证码
     */
    private void getVerifyCode(Bitmap bitmap) {

        // show() comes first so the custom layout set on the window afterwards replaces the
        // default dialog content.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.view_verify_code_dialog_alert);
        window.getDecorView().setBackgroundColor(getResources().getColor(R.color.transparent));
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard open for the code field in this
        // dialog.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        ImageView image = (ImageView) window.findViewById(R.id.image);
        final EditText editText = (EditText) window.findViewById(R.id.code);
        TextView cancel = (TextView) window.findViewById(R.id.cancel);
        TextView confirm = (TextView) window.findViewById(R.id.confirm);

        image.setImageBitmap(bitmap);
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: ");
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image code is sent with the current phone; the dialog closes only for a
                // non-blank entry, so an empty one keeps it open with a toast.
                String code = editText.getText().toString().trim();
                if (!CommonUtil.isBlank(code)) {
                    new ForgotRasswordTask(TASK_CTRATE_AUCODE).execute(phone, code);
                    dialog.cancel();
                } else {
                    ToastUtils.showShort(getApplication(), "验证码不能为空");
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

    }

    /**
     * Sends the request chosen by its task code off the UI thread and handles the reply on the UI
     * thread.
     */
    private class ForgotRasswordTask extends MyLoadingAsyncTask<Object, Void, ResultData> {

        private int task = -1;

        public ForgotRasswordTask(int task) {
            super(ForgotPasswordActivity.this);
            this.task = task;
        }

        @Override
        protected ResultData doInBackground(Object... objects) {
            ResultData resultData = null;
            // Parameters are positional and follow each execute call: phone, password, code for
            // the reset; phone alone for the image code; phone and image code for the SMS request.
            // An unmatched code leaves resultData null.
            switch (task) {
                case TASK_USER_FORGOT_RASSWORD:
                    HashMap<String, String> value = new HashMap<>();
                    value.put("phone", (String) objects[0]);
                    value.put("password", (String) objects[1]);
                    value.put("code", (String) objects[2]);
                    resultData = APIHttp.post("http://203.0.113.10:20030/user/forgotPassword", value);
                    break;
                case TASK_VERIFY_CODE:
                    HashMap<String, String> values = new HashMap<>();
                    values.put("phone", (String) objects[0]);
                    resultData = APIHttp.post("http://203.0.113.10:20030/user/verifyCode", values);
                    break;
                case TASK_CTRATE_AUCODE:
                    HashMap<String, String> v = new HashMap<>();
                    v.put("phone", (String) objects[0]);
                    v.put("verifyCode", (String) objects[1]);
                    resultData = APIHttp.post("http://203.0.113.10:20030/user/createAuthCode", v);
                    break;
            }
            return resultData;
        }

        @Override
        protected void onPostExecute(ResultData resultData) {
            super.onPostExecute(resultData);
            // Only a reply accepted by ResultManager reaches the per-task handling; anything else
            // gives one generic error toast.
            if (ResultManager.isOk(resultData)) {
                switch (task) {
                    case TASK_USER_FORGOT_RASSWORD:
                        if (ResultManager.isOk(resultData)) {
                            try {
                                // The reset and SMS replies are JSON with a boolean success and,
                                // on failure, a server msg shown as is; a JSON error is only
                                // logged, so the user sees nothing.
                                JSONObject json = new JSONObject(resultData.getData().toString());
                                boolean success = json.getBoolean("success");
                                if (success) {
                                    ToastUtils.showShort(getApplication(), "修改成功");
                                    onBackPressed();
                                } else {
                                    String msg = json.getString("msg");
                                    ToastUtils.showShort(getApplication(), msg);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case TASK_VERIFY_CODE:
                        // The image-code reply is raw bytes rather than JSON, decoded straight
                        // into a Bitmap for the dialog.
                        byte[] buffer = resultData.getMbyte();
                        Bitmap bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
                        getVerifyCode(bitmap);
                        break;
                    case TASK_CTRATE_AUCODE:
                        try {
                            JSONObject json = new JSONObject(resultData.getData().toString());
                            boolean success = json.getBoolean("success");
                            if (success) {
                                ToastUtils.showShort(getApplication(), "已发验证码，注意查收");
                                daojishi();
                            } else {
                                String msg = json.getString("msg");
                                ToastUtils.showShort(getApplication(), msg);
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

    private static final int WHAT_START_TIME = 100;
    private static final int WHAT_UPDATE_TIME = 200;

    /**
     * Works out the seconds left of the resend wait for the current phone and hands them to the
     * handler. The stored value is either "60" or a start time in milliseconds; a start 25 s ago
     * gives diff 25000, 25000 / 60000 = 0, under a minute, so time becomes 60 - 25 = 35. At a
     * minute or more it falls back to "60", which the handler treats as a fresh start.
     */
    private void daojishi() {
        phone = ed_phone.getText().toString().trim();
        // Stays disabled until the countdown reaches zero, so no second request can be started
        // meanwhile.
        sendCode.setEnabled(false);
        String time = CommonUtil.getCountDown(getApplication(), phone);
        if (!time.equals("60")) {
            DateFormat df;
            try {
                Date date = new Date();
                // CommonUtil turns the stored milliseconds into a date string that is parsed back
                // with this pattern, so precision is whole seconds.
                df = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
                String oldtime = CommonUtil.getDateToString(time);
                Date codeTime = df.parse(oldtime);
                long diff = date.getTime() - codeTime.getTime();
                if (diff / (1000 * 60) < 1) {
                    time = String.valueOf(60 - diff / 1000);
                } else {
                    time = "60";
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        Message msg = new Message();
        msg.what = WHAT_START_TIME;
        msg.obj = time;
        handler.sendMessage(msg);
    }

    /**
     * Only the latest countdown timer is kept; onDestroy cancels it so ticks stop once the screen
     * is gone.
     */
    private Timer timer;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Created with the activity on the main thread, so messages sent from the Timer thread are
     * handled there and may change views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_START_TIME:
                    final int time = Integer.parseInt((String) msg.obj);
                    // 60 means a full new wait, so the start time is saved for this phone; a
                    // resumed countdown keeps the earlier start.
                    if (time == 60) {
                        CommonUtil.setCountDown(getApplication(), phone, String.valueOf(System.currentTimeMillis()));
                    }
                    timer = new Timer();

                    // Ticks every second starting at once: each tick with t above 0 shows t and
                    // decrements, so a start of 60 shows 60 down to 1 and the reset runs on the
                    // 61st tick.
                    timer.schedule(new TimerTask() {
                        int t = time;

                        @Override
                        public void run() {
                            if (t <= 0) {
                                // The reset runs on the UI thread and stores "60" so the next
                                // daojishi for this phone starts a full wait.
                                timer.cancel();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 倒计时完成
                                        sendCode.setText("获取验证码");
                                        sendCode.setEnabled(true);
                                        CommonUtil.setCountDown(getApplication(), phone, "60");
                                    }
                                });
                            } else {
                                Message msg = new Message();
                                msg.what = WHAT_UPDATE_TIME;
                                msg.obj = t + " ";
                                handler.sendMessage(msg);
                                t--;
                            }
                        }
                    }, 0, 1000);

                    break;
                case WHAT_UPDATE_TIME:
                    // 改变倒计时文字
                    String t = (String) msg.obj;
                    sendCode.setText(t + "s");

                    break;
            }
        }
    };

}
