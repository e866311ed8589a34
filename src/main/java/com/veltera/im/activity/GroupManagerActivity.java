/*
 * Shows a single switch for a group's join verification setting. It reads the group id and the
 * current setting from the intent extras. Tapping the switch sends the opposite value to the
 * server on a background thread. The switch moves only after the server confirms, and the same
 * change is then broadcast on the default EventBus as a "JoinCheck" MessageBus carrying the new
 * value.
 */
package com.veltera.im.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veltera.baseim.utils.LogUtil;
import com.veltera.baseim.utils.ToastUtils;
import com.veltera.im.R;
import com.veltera.im.asynchttp.APIHttp;
import com.veltera.im.asynchttp.ResultData;
import com.veltera.im.asynchttp.ResultManager;
import com.veltera.im.model.MessageBus;
import com.veltera.im.view.SwitchButton;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群管理
 */
public class GroupManagerActivity extends BaseActivity {

    private static final String TAG = "GroupManagerActivity";
    @BindView(R.id.textinput_counter)
    TextView title;
    @BindView(R.id.search_plate)
    View back;
    @BindView(R.id.rv_contacts)
    SwitchButton checkJoin;

    private String cgid;//群id
    /**
     * Setting as a string: "0" means off, and any other value is treated as on.
     */
    private String check;//加群验证

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_manager);
        addActivity(this);
        ButterKnife.bind(this);

        title.setText("群管理");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            cgid = bundle.getString("cgid");
            check = bundle.getString("check");
            LogUtil.d(TAG, "onCreate: " + check);
        } else {
            // Without extras there is no group id to work with, so the screen closes at once and
            // return skips the switch setup.
            finish();
            return;
        }

        // Only the exact string "0" closes the switch; "1" or any other text opens it.
        if (check.equals("0")) {//关
            checkJoin.closeSwitch();
        } else {//开
            checkJoin.openSwitch();
        }
        checkJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: ");
                // Sends the value opposite the current position: an open switch sends "0" to turn
                // the setting off, and a closed switch sends "1".
                if (checkJoin.isSwitchOpen()) {
                    setCheckJoin("0");
                } else {
                    setCheckJoin("1");
                }

            }
        });

    }

    @OnClick({R.id.back})
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
            case R.id.back:
                onBackPressed();
                break;
        }

    }

    /**
     * Runs the request on a new thread so the network call stays off the main thread. A result
     * that ResultManager does not accept is dropped with no message, and the switch stays as it
     * was.
     */
    private void setCheckJoin(String strCheck) {
        LogUtil.d(TAG, "setCheckJoin: " + strCheck);
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> mapInfo = new HashMap<>();
                mapInfo.put("token", getUserInfo().getToken());
                mapInfo.put("cgid", cgid);
                mapInfo.put("check", strCheck);
                ResultData resultData = APIHttp.post("http://203.0.113.10:20040/chat/setCheckJoin", mapInfo);
                if (ResultManager.isOk(resultData)) {
                    try {
                        JSONObject obj = new JSONObject(resultData.getData().toString());
                        boolean success = obj.getBoolean("success");
                        if (success) {
                            // Other screens learn of the change through EventBus with the key
                            // "JoinCheck" and the value that was just sent.
                            EventBus.getDefault().post(new MessageBus("JoinCheck", strCheck));
                            // The switch is flipped only after a confirmed success, and on the UI
                            // thread because views may only be touched from the main thread. The
                            // flip mirrors the check at the click, so it reaches the state
                            // matching strCheck.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (checkJoin.isSwitchOpen()) {
                                        checkJoin.closeSwitch();
                                    } else {
                                        checkJoin.openSwitch();
                                    }
                                }
                            });
                        } else {
                            String msg = obj.getString("msg");
                            ToastUtils.showShort(getApplication(), "" + msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();

    }

}
