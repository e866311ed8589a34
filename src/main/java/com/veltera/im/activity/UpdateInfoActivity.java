/*
 * Lets the signed-in user edit one text value, picked by the "type" extra: their name or
 * signature, a group name, a friend's remark, or their account number. onCreate reads the extras,
 * fills the single EditText with the current value and sets input limits, and the save button
 * stays disabled until the text is edited. On save, onClick trims the text and, if it is not
 * blank, runs UserInfoTask with a task code chosen from type. doInBackground posts to the matching
 * endpoint and, for name, info and number edits, reloads the profile into MsgCache. onPostExecute
 * then either shows a toast and goes back, or hands the new value to the caller through setResult
 * and finishes.
 */
package com.veltera.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veltera.baseim.manager.IMChatManager;
import com.veltera.baseim.model.ChatMessage;
import com.veltera.baseim.model.UserInfo;
import com.veltera.baseim.utils.CommonUtil;
import com.veltera.baseim.utils.MsgCache;
import com.veltera.baseim.utils.ToastUtils;
import com.veltera.im.MyLoadingAsyncTask;
import com.veltera.im.R;
import com.veltera.im.asynchttp.APIHttp;
import com.veltera.im.asynchttp.ResultData;
import com.veltera.im.asynchttp.ResultManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateInfoActivity extends BaseActivity {

    private static final String TAG = "UpdateInfoActivity";

    @BindView(R.id.search_plate)
    View back;

    @BindView(R.id.textinput_counter)
    TextView title;

    @BindView(R.id.containerView)
    TextView menu;

    @BindView(R.id.rl_location)
    EditText content;

    @BindView(R.id.statusbarutil_translucent_view)
    TextView text;

    /**
     * Editing mode from the launching intent, compared against name, info, group_name, remark and
     * number; onClick and doInBackground read it again to choose the request, so it must be set
     * before save is clicked.
     */
    private String type;
    /**
     * cgid and cgname are only filled in the group_name branch, and cgid is sent with the group
     * rename request.
     */
    private String cgid;
    private String cgname;
    /**
     * Set for both remark and number, but only the remark request sends it.
     */
    private String friendId;//修改备注使用

    /**
     * Codes passed to UserInfoTask; name and info edits share code 100 and are told apart inside
     * doInBackground by type.
     */
    private static final int TASK_USER_UPDATE_INFO = 100;//修改用户资料
    private static final int TASK_USER_UPDATE_GROUP_NAME = 200;//修改业务群名称
    private static final int TASK_USER_REMARK_FRIENDS = 300;//修改备注

    private static final int TASK_USER_UPDATE_USERNUM = 400;//修改鸡毛信号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_info);

        addActivity(this);

        ButterKnife.bind(this);
        menu.setText("保存");
        // Save starts disabled; the TextWatcher added below enables it on the first edit.
        menu.setEnabled(false);
        menu.setBackgroundResource(R.drawable.bg_confirm_greendark);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            type = bundle.getString("type");

            // Each branch sets the title and prefills the field; the "" + concatenation turns a
            // null value into the text "null" instead of throwing.
            if (type.equals("name")) {

                title.setText("更改名字");
                content.setText("" + getUserInfo().getName());
                text.setVisibility(View.VISIBLE);
                // Names are capped at 16 characters.
                content.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });

            } else if (type.equals("info")) {

                title.setText("更改签名");
                content.setText("" + getUserInfo().getInfo());

            } else if (type.equals("group_name")) {

                title.setText("群名片");
                cgid = bundle.getString("cgid");
                cgname = bundle.getString("cgname");
                content.setText("" + cgname);

            } else if (type.equals("remark")) {
                title.setText("备注名");
                friendId = bundle.getString("friendId");
                content.setText("" + bundle.getString("remark"));

            } else if (type.equals("number")) {
                title.setText("更改鸡毛信号");
                friendId = bundle.getString("friendId");
                content.setText("" + getUserInfo().getNumber());
                text.setVisibility(View.VISIBLE);
                text.setText("鸡毛信号一个月只能更改一次");

                // The key listener limits typed input to digits and lowercase letters; the
                // prefilled number set above is not filtered by it.
                String digits = "0123456789abcdefghijklmnopqrstuvwxyz";
                content.setKeyListener(DigitsKeyListener.getInstance(digits));
            }

            // Places the cursor after the prefilled text.
            content.setSelection(content.getText().length());
        }

        // The watcher is attached after setText, so prefilling the field does not enable save;
        // only user edits do.
        content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // beforeTextChanged runs before every change, so the first edit of any kind
                // enables save, even if the text later returns to its original value.
                menu.setEnabled(true);
                menu.setBackgroundResource(R.drawable.bg_text_send_green);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });
    }

    @OnClick({R.id.containerView, R.id.back})
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.containerView) {
            String name = content.getText().toString().trim();
            // Blank or whitespace-only input is silently ignored and no request is sent.
            if (!CommonUtil.isBlank(name)) {
                if (type.equals("group_name")) {
                    new UserInfoTask(TASK_USER_UPDATE_GROUP_NAME).execute(name);
                } else if (type.equals("remark")) {
                    new UserInfoTask(TASK_USER_REMARK_FRIENDS).execute(name);
                } else if (type.equals("number")) {
                    new UserInfoTask(TASK_USER_UPDATE_USERNUM).execute(name);
                } else {
                    new UserInfoTask(TASK_USER_UPDATE_INFO).execute(name);
                }
            }
        } else if (id == R.id.back) {
            onBackPressed();
        }

    }

    /**
     * Builds a friend-type ChatMessage with the friend as sender and the new remark as the sender
     * nick, then passes it to IMChatManager.updateUserRemark for the current user.
     */
    private void updateUserRemark(String remark) {
        ChatMessage item = new ChatMessage();
        item.setType("friend");
        item.setFromuser(friendId);
        item.setFromusernick(remark);
        item.setTouser(getUserInfo().getId());
        IMChatManager.getInstance(getApplication()).updateUserRemark(getUserInfo().getId(), item);
    }


    /**
     * Ignores the incoming data and posts the token to reload the profile. When the response has
     * success true, it builds a UserInfo from its data object and stores it under user_info in
     * MsgCache. It returns the reload response, and JSON errors are only printed, so that response
     * is still returned.
     */
    private ResultData loadUserInfo(ResultData data) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getUserInfo().getToken());
        data = APIHttp.post("http://203.0.113.10:20030/user/loadUserInfo", params);
        try {
            JSONObject obj = new JSONObject(data.getData().toString());
            boolean success = obj.getBoolean("success");
            if (success) {
                JSONObject dataObj = obj.getJSONObject("data");
                UserInfo temp = UserInfo.getInstanceFromJson(dataObj);
                MsgCache.get(getApplication()).put("user_info", temp);//更新用户资料
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Runs one request chosen by the code given at construction. params[0] is the trimmed text
     * from onClick. name, remark and number keep that text so onPostExecute can return it to the
     * caller.
     */
    private class UserInfoTask extends MyLoadingAsyncTask<Object, Void, ResultData> {

        private int task = -1;
        private String name = "";//更改业务群的名字
        private String remark = "";//更改单人备注
        private String number = "";

        public UserInfoTask(int task) {
            super(UpdateInfoActivity.this);
            this.task = task;
        }

        @Override
        protected ResultData doInBackground(Object... params) {
            ResultData data = null;

            // An unknown code matches no case and leaves data null.
            switch (task) {
                case TASK_USER_UPDATE_INFO:
                    HashMap<String, String> values = new HashMap<>();
                    values.put("token", getUserInfo().getToken());
                    values.put("sex", "" + getUserInfo().getSex());
                    values.put("icon", getUserInfo().getIcon());
                    // The request always carries sex and icon from the current profile, and it
                    // sends whichever of name or info was not edited unchanged alongside the
                    // edited one.
                    if (type.equals("name")) {
                        values.put("name", (String) params[0]);
                        values.put("info", getUserInfo().getInfo());
                    } else if (type.equals("info")) {
                        values.put("name", getUserInfo().getName());
                        values.put("info", (String) params[0]);
                    }
                    data = APIHttp.post("http://203.0.113.10:20030/user/updateUserInfo", values);
                    if (ResultManager.isOk(data)) {
                        // On success the result becomes the profile reload response, so
                        // onPostExecute judges that response rather than the update response.
                        data = loadUserInfo(data);
                    }
                    break;

                case TASK_USER_UPDATE_GROUP_NAME:

                    HashMap<String, String> values2 = new HashMap<>();
                    values2.put("token", getUserInfo().getToken());
                    values2.put("cgid", cgid);
                    values2.put("name", (String) params[0]);
                    // Kept so onPostExecute can return the new group name to the caller.
                    name = (String) params[0];
                    data = APIHttp.post("http://203.0.113.10:20040/chat/updateChatGroup", values2);
                    break;

                case TASK_USER_REMARK_FRIENDS:
                    HashMap<String, String> values3 = new HashMap<>();
                    values3.put("token", getUserInfo().getToken());
                    values3.put("friendId", friendId);
                    values3.put("remark", (String) params[0]);
                    Log.d(TAG, "doInBackground: friendId " + friendId);
                    Log.d(TAG, "doInBackground: remark " + params[0]);
                    // Kept for the local remark update and the result intent.
                    remark = (String) params[0];
                    data = APIHttp.post("http://203.0.113.10:20030/friends/remarkFriends", values3);
                    break;

                case TASK_USER_UPDATE_USERNUM:
                    HashMap<String, String> values4 = new HashMap<>();
                    values4.put("token", getUserInfo().getToken());
                    values4.put("number", (String) params[0]);
                    // Kept so onPostExecute can return the new number to the caller.
                    number = (String) params[0];
                    data = APIHttp.post("http://203.0.113.10:20030/user/updateUserNum", values4);
                    if (ResultManager.isOk(data)) {
                        // refresh the cached user info but keep the update response
                        loadUserInfo(data);
                    }
                    break;
            }


            return data;
        }

        @Override
        protected void onPostExecute(ResultData resultData) {
            super.onPostExecute(resultData);

            // Any failed or non-OK result falls through to a generic error toast.
            if (ResultManager.isOk(resultData)) {
                Log.d(TAG, "onPostExecute: " + resultData.getData().toString());
                switch (task) {

                    case TASK_USER_UPDATE_INFO:
                        try {
                            // The parsed object is not read; it only checks that the body is JSON,
                            // and a parse failure skips the toast and navigation.
                            JSONObject obj = new JSONObject(resultData.getData().toString());
                            ToastUtils.showShort(getApplication(), "编辑成功");
                            onBackPressed();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    // Returns the new name under "name" with RESULT_OK. It checks no success
                    // field, unlike the remark and number cases.
                    case TASK_USER_UPDATE_GROUP_NAME:
                        try {
                            JSONObject obj = new JSONObject(resultData.getData().toString());

                            Intent intent = new Intent();
                            intent.putExtra("name", name);
                            setResult(RESULT_OK, intent);
                            finish();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;

                    case TASK_USER_REMARK_FRIENDS:
                        try {
                            JSONObject obj = new JSONObject(resultData.getData().toString());
                            // The body's success flag decides the outcome. On true, the local
                            // remark record is updated before the remark is returned, and on false
                            // the server's msg is shown and the screen stays open.
                            boolean success = obj.getBoolean("success");
                            if (success) {
                                updateUserRemark(remark);
                                Intent intent = new Intent();
                                intent.putExtra("remark", remark);
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                String msg = obj.getString("msg");
                                ToastUtils.showShort(getApplication(), "" + msg);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;

                    // Same flow as the remark case, but it returns the new number and makes no
                    // local update.
                    case TASK_USER_UPDATE_USERNUM:
                        try {
                            JSONObject obj = new JSONObject(resultData.getData().toString());
                            boolean success = obj.getBoolean("success");
                            if (success) {
                                Intent intent = new Intent();
                                intent.putExtra("number", number);
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                String msg = obj.getString("msg");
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
