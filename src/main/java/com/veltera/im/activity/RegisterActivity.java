/*
 * Drives phone-number sign-up through three server round trips, each run by RegisterTask. The
 * send-code button asks the server for an image captcha for the typed number. The captcha dialog
 * posts the user's answer so the server sends a verification code. The register button then posts
 * the number, password and code. A successful code request starts a one-minute countdown that
 * disables the send button. Its start time is stored per username through CommonUtil, so a later
 * countdown for the same number within the minute starts from the seconds left instead of 60.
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

import butterknife.BindView;
import butterknife.ButterKnife;

import com.veltera.baseim.utils.CommonUtil;
import com.veltera.baseim.utils.ToastUtils;
import com.veltera.im.MyLoadingAsyncTask;
import com.veltera.im.R;
import com.veltera.im.asynchttp.APIHttp;
import com.veltera.im.asynchttp.ResultData;
import com.veltera.im.asynchttp.ResultManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "RegisterActivity";

    private View back;
    private EditText ed_username,ed_password,ed_code;
    private TextView sendCode;
    private Button register;
    @BindView(R.id.textinput_counter)
    TextView title;

    /**
     * Rewritten on each click and again in daojishi; the countdown handler and the captcha dialog
     * read username later, so the stored countdown is keyed to the number last typed.
     */
    private String username,password,code;

    /**
     * Task codes pick both the endpoint in doInBackground and the reply handling in onPostExecute
     * of RegisterTask.
     */
    private static final int TASK_USER_REGISTER = 100;

    private static final int TASK_VERIFY_CODE = 200;
    private static final int TASK_CTRATE_AUCODE = 300;


    /**
     * Handler message codes: WHAT_START_TIME carries the seconds to count down from as a String,
     * and WHAT_UPDATE_TIME carries the text shown on the send button.
     */
    private static final int WHAT_START_TIME = 100;
    private static final int WHAT_UPDATE_TIME = 200;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        addActivity(this);
        ButterKnife.bind(this);
        // title is bound by ButterKnife, so this must run after ButterKnife.bind; the other views
        // are looked up by hand below.
        title.setText("注册账号");

        ed_username = (EditText) findViewById(R.id.ed_username);
        ed_password = (EditText) findViewById(R.id.ed_password);
        ed_code = (EditText) findViewById(R.id.ed_code);
        sendCode = (TextView) findViewById(R.id.bt_send_code);
        register = (Button) findViewById(R.id.bt_register);
        back = findViewById(R.id.back);

        sendCode.setOnClickListener(this);
        register.setOnClickListener(this);
        back.setOnClickListener(this);
        back.setVisibility(View.VISIBLE);




    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the running countdown so its TimerTask no longer posts to the handler once the
        // screen is gone.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.bt_send_code:
                // 发送验证码
                username = ed_username.getText().toString().trim();
                // A blank number only shows a toast; no captcha request is sent.
                if (CommonUtil.isBlank(username)){
                    ToastUtils.showShort(getApplication(), "用户名不能为空");
                }else{
                    new RegisterTask(TASK_VERIFY_CODE).execute(username);
                }
                break;

            case R.id.bt_register:
                username = ed_username.getText().toString().trim();
                password = ed_password.getText().toString().trim();
                code = ed_code.getText().toString().trim();
                // Fields are checked in order, and only the first blank one is reported.
                if (CommonUtil.isBlank(username)){
                    ToastUtils.showShort(getApplication(), "用户名不能为空");
                }else if (CommonUtil.isBlank(password)){
                    ToastUtils.showShort(getApplication(), "密码不能为空");
                }else if (CommonUtil.isBlank(code)){
                    ToastUtils.showShort(getApplication(), "验证码不能为");
                }else{
                    // Argument order must match the objects indexes read in doInBackground: phone,
                    // password, code.
                    new RegisterTask(TASK_USER_REGISTER).execute(username,password,code);
                }
                break;
        }
    }
    /**
     * Replaced on every WHAT_START_TIME, so onDestroy cancels only the most recent timer.
     */
    private Timer timer;
    /**
     * Runs on the thread that builds the activity, which is the UI thread, so both message cases
     * may touch views directly.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case WHAT_START_TIME:
                    // Exactly 60 means a fresh countdown, so the current millisecond time is saved
                    // as its start stamp for this username.
                    int time = Integer.parseInt((String) msg.obj);
                    if (time == 60){
                        CommonUtil.setCountDown(getApplication(), username, String.valueOf(System.currentTimeMillis()));
                    }
                    timer = new Timer();
                    // Fires at once and then every second. For example, starting at 35 shows 35
                    // through 1. The 36th tick finds countdown at 0 and ends it.
                    timer.schedule(new TimerTask() {
                        int countdown = time;
                        @Override
                        public void run() {
                            if (countdown <= 0){
                                timer.cancel();
                                // TimerTask runs on the timer's own thread, so the reset goes
                                // through runOnUiThread. Storing "60" marks that no countdown is
                                // active for this username.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        sendCode.setText("获取验证码");
                                        sendCode.setEnabled(true);
                                        CommonUtil.setCountDown(getApplication(), username, "60");
                                    }
                                });
                            }else{
                                Message msg = new Message();
                                msg.what = WHAT_UPDATE_TIME;
                                // The trailing space plus the "s" added in WHAT_UPDATE_TIME makes
                                // a label such as "35 s".
                                msg.obj = countdown+" ";
                                handler.sendMessage(msg);
                                countdown--;
                            }
                        }
                    }, 0, 1000);
                    break;
                case WHAT_UPDATE_TIME:
                    sendCode.setText(msg.obj+"s");
                    break;
            }
        }
    };

    /**
     * One instance serves one request. The task code fixes which positional arguments
     * doInBackground expects.
     */
    private class RegisterTask extends MyLoadingAsyncTask<Object, Void, ResultData> {

        private int task = -1;

        public RegisterTask(int task) {
            super(RegisterActivity.this);
            this.task = task;
        }

        @Override
        protected ResultData doInBackground(Object... objects) {
            // Stays null for an unknown task code.
            ResultData resultData = null;

            switch (task){
                case TASK_USER_REGISTER:
                    HashMap<String, String> value = new HashMap<>();
                    value.put("phone", (String) objects[0]);
                    value.put("password", (String) objects[1]);
                    value.put("code", (String) objects[2]);
                    Log.d(TAG, "doInBackground: " + objects[0]);
                    resultData = APIHttp.post("http://203.0.113.10:20030/user/register", value);

                    break;
                // Sends only the phone; the reply is read as raw image bytes in onPostExecute, not
                // as JSON.
                case TASK_VERIFY_CODE:
                    HashMap<String,String> values = new HashMap<>();
                    values.put("phone",(String)objects[0]);
                    resultData = APIHttp.post("http://203.0.113.10:20030/user/verifyCode", values);
                    break;
                case TASK_CTRATE_AUCODE:// 创建注册验证码，验证验证码是否正确
                    HashMap<String, String> value3 = new HashMap<>();
                    value3.put("phone", (String) objects[0]);
                    value3.put("verifyCode", (String) objects[1]);
                    resultData = APIHttp.post("http://203.0.113.10:20030/user/createAuthCode", value3);
                    break;
            }

            return resultData;
        }

        @Override
        protected void onPostExecute(ResultData resultData) {
            super.onPostExecute(resultData);
            // Any reply that ResultManager does not accept ends in the same generic error toast,
            // whatever the task.
            if(ResultManager.isOk(resultData)){
                switch (task){
                    case TASK_USER_REGISTER:
                        if (ResultManager.isOk(resultData)){
                            JSONObject json = null;
                            try {
                                // Body is JSON with a success flag and, on failure, a msg shown to
                                // the user. A JSONException is only printed and gives no feedback.
                                json = new JSONObject(resultData.getData().toString());
                                boolean success = json.getBoolean("success");
                                if(success){
                                    ToastUtils.showShort(getApplication(),"注册成功");

                                    // On success the screen closes by going back.
                                    onBackPressed();
                                }else{
                                    String msg = json.getString("msg");
                                    ToastUtils.showShort(getApplication(),msg);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case TASK_VERIFY_CODE:
                        byte[] buffer = resultData.getMbyte();
                        // The captcha image bytes are decoded into a Bitmap and shown in the input
                        // dialog.
                        Bitmap bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
                        getVerifyCode(bitmap);
                        break;
                    case TASK_CTRATE_AUCODE:
                        try {
                            JSONObject json = new JSONObject(resultData.getData().toString());
                            boolean success = json.getBoolean("success");
                            if (success){ //已发验证码，注意查收
                                ToastUtils.showShort(getApplication(), "已发验证码，注意查收");
                                // 倒计时
                                daojishi();
                            }else{
                                String msg = json.getString("msg");
                                ToastUtils.showShort(getApplication(), msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        break;
                }
            }else{
                ToastUtils.showShort(getApplication(), "访问出错");
            }

        }
    }

    /**
     * 显示图形验证码，输入后创建验证码
     * @param bitmap
     */
    private void getVerifyCode(Bitmap bitmap) {
        // Content is set on the window after show(). Clearing FLAG_ALT_FOCUSABLE_IM lets the
        // dialog's EditText bring up the soft keyboard.
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.view_verify_code_dialog_alert);
        window.getDecorView().setBackgroundColor(getResources().
                getColor(R.color.transparent));
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        ImageView iamge = (ImageView) window.findViewById(R.id.image);
        final EditText editText = (EditText) window.findViewById(R.id.code);
        TextView cancle = (TextView) window.findViewById(R.id.cancel);
        TextView confirm = (TextView) window.findViewById(R.id.confirm);
        iamge.setImageBitmap(bitmap);
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: ");
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = editText.getText().toString().trim();
                // A blank answer keeps the dialog open with a toast. Otherwise the number and
                // answer go to createAuthCode and the dialog closes before the reply arrives.
                if (!CommonUtil.isBlank(code)){
                    new RegisterTask(TASK_CTRATE_AUCODE).execute(username,code);
                    dialog.cancel();
                }else{
                    ToastUtils.showShort(getApplication(), "验证码不能为空");
                }
            }
        });
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();

            }
        });
    }

    /**
     * 倒计时60秒
     */
    private void daojishi(){
        //倒计时
        username = ed_username.getText().toString().trim();
        // The button stays disabled until the countdown's final tick re-enables it.
        sendCode.setEnabled(false);
        // The stored value is either "60" for no active countdown or the start time in
        // milliseconds saved by the handler.
        String time = CommonUtil.getCountDown(getApplication(), username);
        if (!time.equals("60")){
            try {
                Date curDate = new Date();
                SimpleDateFormat formatter = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
                // The start stamp is turned into text by CommonUtil.getDateToString and parsed
                // back with a to-the-second pattern. For example, 25 000 ms elapsed gives 0
                // minutes, so time becomes 60 - 25 = 35. With 60 000 ms or more, it restarts at
                // 60.
                String oldTime = CommonUtil.getDateToString(time);
                Date oldDate = formatter.parse(oldTime);
                long diffTime = curDate.getTime() - oldDate.getTime();
                long minutes = diffTime / (60 * 1000);
                if (minutes < 1){
                    time = String.valueOf(60 - diffTime / 1000);
                }else{
                    time = "60";
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // The countdown starts through the handler, which also records the start stamp when time
        // is 60.
        Message msg = new Message();
        msg.what = WHAT_START_TIME;
        msg.obj = time;
        handler.sendMessage(msg);
    }
}
