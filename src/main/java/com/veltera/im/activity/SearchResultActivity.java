/*
 * Looks up another user by phone number and lets the signed-in user send that user a friend
 * request. The search button runs SearchTask with the typed number. A successful reply is parsed
 * into the userInfo field and drawn by showFriendView. The invite view then runs SearchTask again
 * with that user's id. Every request carries the current user's token from getUserInfo. A failed
 * phone lookup hides the result panel center.
 */
package com.veltera.im.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veltera.baseim.model.UserInfo;
import com.veltera.baseim.utils.CommonUtil;
import com.veltera.baseim.utils.ToastUtils;
import com.veltera.im.MyLoadingAsyncTask;
import com.veltera.im.R;
import com.veltera.im.asynchttp.APIHttp;
import com.veltera.im.asynchttp.ResultData;
import com.veltera.im.asynchttp.ResultManager;
import com.veltera.im.utils.GlideLoader;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultActivity extends BaseActivity{

    private static final String TAG = "SearchResultActivity";

    @BindView(R.id.search_plate)
    View back;

    @BindView(R.id.forgot_password)
    EditText friendId;

    @BindView(R.id.rg_guide)
    ImageView search;

    @BindView(R.id.exitUntilCollapsed)
    View center;

    @BindView(R.id.scrollable)
    ImageView icon;

    @BindView(R.id.bottomView)
    TextView name;

    @BindView(R.id.iv_weixin)
    TextView uid;

    @BindView(R.id.textinput_counter)
    TextView title;

    @BindView(R.id.tv_goto_regester)
    TextView invite;

    @BindView(R.id.containerView)
    TextView menu;

    /**
     * Last user found by a lookup. TASK_ADD_FRIENDS reads its id, so the invite action relies on a
     * prior successful lookup.
     */
    private UserInfo userInfo;

    /**
     * Task codes pick both the endpoint and the reply parsing in SearchTask.
     */
    private static final int TASK_GET_FRIEND_INFO = 100;

    private static final int TASK_GET_FRIEND_INFO_PHONE = 200;

    private static final int TASK_ADD_FRIENDS = 300;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        addActivity(this);
        ButterKnife.bind(this);
        title.setText("添加好友");
        // icon, name and uid are looked up again after ButterKnife.bind, replacing the views it
        // assigned.
        icon = (ImageView) findViewById(R.id.icon);
        name = (TextView) findViewById(R.id.name);
        uid = (TextView) findViewById(R.id.uid);


    }

    @OnClick({R.id.back,R.id.search,R.id.tv_goto_regester})
    public void onClick(View view){
        switch (view.getId()){
            case R.id.back:
                onBackPressed();
                break;
            case R.id.search:
                String content = friendId.getText().toString().trim();
                // A blank query hides any earlier result before the toast, so a stale user isn't
                // left on screen.
                if (!CommonUtil.isBlank(content)){
                    // 发送请求
                    new SearchTask(TASK_GET_FRIEND_INFO_PHONE).execute(content);
                }else {
                    center.setVisibility(View.GONE);
                    ToastUtils.showShort(getApplication(),"输入好友手机号");
                }
                break;
            case R.id.tv_goto_regester:
                // Sends the id of the user currently shown; the reply closes the screen on
                // success.
                new SearchTask(TASK_ADD_FRIENDS).execute(userInfo.getId());
                break;
        }
    }
    private class SearchTask extends MyLoadingAsyncTask<Object, Void, ResultData> {

        private int task = -1;

        public SearchTask(int task) {
            super(SearchResultActivity.this);
            this.task = task;
        }

        @Override
        protected ResultData doInBackground(Object... objects) {
            ResultData data = null;
            switch (task){
                case TASK_GET_FRIEND_INFO:
                    HashMap<String,String> values = new HashMap<>();
                    // Each request includes the signed-in user's token taken from getUserInfo at
                    // send time.
                    values.put("token", getUserInfo().getToken());
                    values.put("uid",(String) objects[0]);
                    Log.d(TAG, "doInBackground: "+objects[0]);
                    Log.d(TAG, "doInBackground: http://203.0.113.10:20030/user/loadOtherUserInfo");
                    data = APIHttp.post("http://203.0.113.10:20030/user/loadOtherUserInfo", values);
                    break;
                // The phone search reply nests the user under "data", while the id lookup above
                // reads "user".
                case TASK_GET_FRIEND_INFO_PHONE:
                    HashMap<String,String> value = new HashMap<>();
                    value.put("token", getUserInfo().getToken());
                    value.put("phone",(String) objects[0]);
                    Log.d(TAG, "doInBackground: "+objects[0]);
                    Log.d(TAG, "doInBackground: http://203.0.113.10:20030/friends/searchFriends");
                    data = APIHttp.post("http://203.0.113.10:20030/friends/searchFriends", value);
                    break;
                case TASK_ADD_FRIENDS:
                    HashMap<String,String> value3 = new HashMap<>();
                    value3.put("token",getUserInfo().getToken());
                    value3.put("friendId",(String)objects[0]);
                    Log.d(TAG, "doInBackground: "+objects[0]);
                    Log.d(TAG, "doInBackground: http://203.0.113.10:20030/friends/addFriends");
                    data = APIHttp.post("http://203.0.113.10:20030/friends/addFriends", value3);
                    break;
            }
            return data;
        }

        @Override
        protected void onPostExecute(ResultData resultData) {
            super.onPostExecute(resultData);
            // A reply that ResultManager does not accept skips all parsing and only hides the
            // result panel.
            if (ResultManager.isOk(resultData)){
                Log.d(TAG, "onPostExecute: "+resultData.getData().toString());
                switch (task){
                    case TASK_GET_FRIEND_INFO:
                        try {
                            JSONObject json = new JSONObject(resultData.getData().toString());
                            boolean success = json.getBoolean("success");
                            if (success){
                                JSONObject object = json.optJSONObject("user");
                                userInfo = UserInfo.getInstanceFromJson(object);
                                showFriendView(userInfo);
                            }else{
                                String msg = json.getString("msg");
                                ToastUtils.showShort(getApplication(),""+msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case TASK_GET_FRIEND_INFO_PHONE:
                        try {
                            JSONObject json = new JSONObject(resultData.getData().toString());
                            boolean success = json.getBoolean("success");
                            // When success is false, or the body cannot be parsed, the panel is
                            // hidden so no earlier result remains visible.
                            if (success){
                                JSONObject object = json.optJSONObject("data");
                                userInfo = UserInfo.getInstanceFromJson(object);
                                showFriendView(userInfo);
                            }else{
                                center.setVisibility(View.GONE);
                                String msg = json.getString("msg");
                                ToastUtils.showShort(getApplication(),""+msg);
                            }
                        } catch (JSONException e) {
                            center.setVisibility(View.GONE);
                            e.printStackTrace();
                        }
                        break;
                    case TASK_ADD_FRIENDS:
                        try {
                            JSONObject json = new JSONObject(resultData.getData().toString());
                            boolean success = json.getBoolean("success");
                            if (success){
                                // The toast uses the application context, so it still shows after
                                // the screen is closed by onBackPressed.
                                onBackPressed();
                                ToastUtils.showShort(getApplication(), "请求发送成功");
                            }else{
                                String msg = json.getString("msg");
                                ToastUtils.showShort(getApplication(),""+msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }else {
                center.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the panel and fills it from userInfo. The display name falls back to the phone number
     * when the name is blank.
     */
    private void showFriendView(UserInfo userInfo) {
        center.setVisibility(View.VISIBLE);
        if (!CommonUtil.isBlank(userInfo.getName())){
            name.setText(""+userInfo.getName());
        }else{
            name.setText(""+userInfo.getPhone());
        }
        uid.setText("ID:"+userInfo.getId());
        // For another user, isFriends 0 enables the invite and 1 disables it with an added label.
        // Any other value leaves the invite view as a previous lookup set it. For the signed-in
        // user's own id, the invite is blanked and disabled.
        if (!userInfo.getId().equals(getUserInfo().getId())){
            if (userInfo.getIsFriends() == 0){
                invite.setText("邀请");
                invite.setBackgroundResource(R.drawable.bg_text_invite_gray);
                invite.setTextColor(getResources().getColor(R.color.title_color_select));
                invite.setEnabled(true);
            }else if (userInfo.getIsFriends() == 1){
                invite.setText("已添加");
                invite.setBackgroundResource(R.drawable.bg_text_invite_gray);
                invite.setTextColor(getResources().getColor(R.color.title_color_select));
                invite.setEnabled(false);
            }
        }else{
            invite.setText("");
            invite.setEnabled(false);
        }
        // The avatar is loaded into the icon view from the user's icon value by GlideLoader.
        GlideLoader.LoderAvatar(getApplication(), userInfo.getIcon(), icon);
    }
}
