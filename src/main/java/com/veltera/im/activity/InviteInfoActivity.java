/*
 * Shows a group invitation received as intent extras and lets the user accept it. onCreate parses
 * the invite JSON into fields that the rest of the class reads: strInviteInfo, cgid, messageId,
 * uidStr and GMid. getUserList then makes two blocking posts, one after the other, on a worker
 * thread. The first loads the inviting user's name and avatar. The second loads the invited users,
 * which initUserList shows in a five-column grid through UserListAdapter. Accepting posts the raw
 * invite back with cgid and messageId; on success it sends a MessageBus event over EventBus and
 * closes the screen.
 */
package com.veltera.im.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.veltera.baseim.model.UserInfo;
import com.veltera.baseim.utils.ToastUtils;
import com.veltera.im.R;
import com.veltera.im.asynchttp.APIHttp;
import com.veltera.im.asynchttp.ResultData;
import com.veltera.im.asynchttp.ResultManager;
import com.veltera.im.model.MessageBus;
import com.veltera.im.model.UserList;
import com.veltera.im.utils.GlideLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteInfoActivity extends BaseActivity {

    private static final String TAG = "InviteInfoActivity";

    @BindView(R.id.textinput_counter)
    TextView title;
    @BindView(R.id.search_plate)
    View back;
    @BindView(com.veltera.baseim.R.id.container)
    Button consentJoin;
    @BindView(R.id.itemImage)
    RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private UserListAdapter userListAdapter;

    /**
     * Raw JSON from the "inviteInfo" extra. It is parsed once in onCreate and later sent
     * unchanged, both as the "extra" field of the accept message and inside the MessageBus event.
     */
    private String strInviteInfo;
    /**
     * Taken from the "cgid" extra and sent with the accept request only.
     */
    private String cgid;
    /**
     * Comma-separated user ids from the invite's "OtherList", passed as-is to the user-list
     * request.
     */
    private String uidStr;
    /**
     * Taken from the "messageId" extra and sent both with the accept request and in the success
     * event.
     */
    private String messageId;
    /**
     * Read from the invite's "GMid" and used as the uid when loading the inviting user's profile.
     */
    private String GMid;


    @BindView(com.welvorio.xq.baselib.R.id.media_progress)
    ImageView userIcon;
    @BindView(R.id.rl_video)
    TextView userName;
    @BindView(com.welvorio.xq.baselib.R.id.bt_send_code)
    TextView tv_friendNum;
    @BindView(com.welvorio.xq.baselib.R.id.bt_forgot)
    TextView tv_inviteInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_info);
        addActivity(this);
        ButterKnife.bind(this);
        title.setText("邀请详情");

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            try {
                strInviteInfo = bundle.getString("inviteInfo");
                cgid = bundle.getString("cgid");
                messageId = bundle.getString("messageId");
                // If inviteInfo is malformed, the JSONException lands in the catch below. uidStr
                // and GMid then stay null and the friend-count and info texts are left unset.
                JSONObject object = new JSONObject(strInviteInfo);
                uidStr = object.optString("OtherList");
                GMid = object.optString("GMid");
                // The count shown is the number of comma-separated pieces: "a,b,c" gives 3. An
                // empty OtherList still splits into one empty element, so it reads 1.
                String[] uids = uidStr.split(",");
                tv_friendNum.setText("邀请" + uids.length + "位好友进群");

                tv_inviteInfo.setText(object.optString("info"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            onBackPressed();
        }

        getUserList();
    }
  
    /**
     * One handler serves both bound ids: back leaves the screen, consentJoin starts the accept
     * request.
     */
    @OnClick({R.id.back, R.id.consentJoin})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.consentJoin:
                consentJoin();
                break;
        }
    }

    /**
     * 获取邀请人信息和被邀请的好友列表
     */
    private void getUserList() {
        // The dialog is shown here on the UI thread. Both requests below then run in order on one
        // new thread, so the list request starts only after the profile request has returned.
        showLoadingDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final HashMap<String, String> valuesUser = new HashMap<>();
                valuesUser.put("token",getUserInfo().getToken());
                valuesUser.put("uid",GMid);
                ResultData data = APIHttp.post("http://203.0.113.10:20030/user/loadOtherUserInfo", valuesUser);
                // If the profile request is not OK, nothing is shown for the inviter, but the list
                // request below still runs.
                if (ResultManager.isOk(data)) {
                    try {
                        JSONObject json = new JSONObject(data.getData().toString());
                        // getBoolean throws when "success" is missing, which drops into the catch
                        // and skips the UI update.
                        boolean success = json.getBoolean("success");
                        if (success) {
                            JSONObject obj = json.getJSONObject("user");
                            final UserInfo userInfo = UserInfo.getInstanceFromJson(obj);
                            // The view updates are posted back to the UI thread because this code
                            // runs on the worker thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    userName.setText(""+userInfo.getName());
                                    GlideLoader.LoderAvatar(getApplication(), userInfo.getIcon(), userIcon);
                                }
                            });


                        } else {
                            // On a failed response, the server's "msg" field is shown as a toast.
                            String msg = json.getString("msg");
                            ToastUtils.showShort(getApplication(), "" + msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                final HashMap<String, String> values = new HashMap<>();
                values.put("token",getUserInfo().getToken());
                // The raw comma-separated id string is sent as one parameter; the server does the
                // splitting.
                values.put("uidStr", uidStr);
                ResultData resultData = APIHttp.post("http://203.0.113.10:20030/user/getSimpleUserList", values);
                if (ResultManager.isOk(resultData)) {
                    try {
                        JSONObject json = new JSONObject(resultData.getData().toString());
                        boolean success = json.getBoolean("success");
                        if (success) {
                            Gson gson = new Gson();
                            // The body is parsed twice: once as a JSONObject to read the success
                            // flag, then by Gson into UserList for the adapter.
                            final UserList userList = gson.fromJson(resultData.getData().toString(), UserList.class);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    initUserList(userList);
                                }
                            });

                        } else {
                            String msg = json.getString("msg");
                            ToastUtils.showShort(getApplication(), "" + msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // This is reached after both requests, whatever their results, so the dialog
                // closes once per getUserList call.
                hideLoadingDialog();
            }
        }).start();
    }

    /**
     * 同意加入群聊
     */
    private void consentJoin() {
        showLoadingDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final HashMap<String, String> values = new HashMap<>();
                // The accept message is a small envelope: type "16" plus the original invite
                // string under "extra". It is sent as one string parameter.
                JSONObject object = new JSONObject();
                try {
                    object.put("type", "16");
                    object.put("extra", strInviteInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                values.put("token",getUserInfo().getToken());
                values.put("cgid", cgid);
                values.put("message", object.toString());
                values.put("messageId", messageId);

                ResultData resultData = APIHttp.post("http://203.0.113.10:20040/chat/applyJoinChatGroup", values);
                if (ResultManager.isOk(resultData)) {
                    try {
                        JSONObject json = new JSONObject(resultData.getData().toString());
                        boolean success = json.getBoolean("success");
                        if (success) {
                            // optString returns an empty string when "data" or "code" is absent,
                            // so the event is still posted with blanks.
                            String data = json.optString("data");
                            String code = json.optString("code");
                            // Subscribers receive the event name "CheckSucceed" with messageId,
                            // the invite, data and code. The activity then closes, which only
                            // happens on a successful accept.
                            EventBus.getDefault().post(new MessageBus("CheckSucceed",messageId,strInviteInfo,data,code));
                            finish();
                        } else {
                            String msg = json.getString("msg");
                            ToastUtils.showShort(getApplication(), "" + msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The dialog is hidden on every path, including failure and parse errors, after
                // the single request.
                hideLoadingDialog();
            }
        }).start();
    }

    /**
     * 被邀请的好友列表
     */
    private void initUserList(UserList userList) {
        // The layout manager and adapter are created only when at least one user came back. With
        // an empty list, the RecyclerView keeps no adapter and shows nothing.
        if (userList.getData().size() > 0) {
            // Five columns, filled row by row: for example, 12 users give rows of 5, 5 and 2.
            layoutManager = new GridLayoutManager(getApplication(), 5);
            layoutManager.setOrientation(OrientationHelper.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            userListAdapter = new UserListAdapter();
            recyclerView.setAdapter(userListAdapter);
            // The adapter is attached before loading, so notifyDataSetChanged inside loadData
            // redraws the grid.
            userListAdapter.loadData(userList.getData());
        }
    }

    private class UserListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Starts as an empty list so getItemCount returns 0 until loadData is called.
         */
        private List<UserList.DataBean> datas = new ArrayList<>();

        /**
         * Keeps the caller's list reference rather than a copy. A null argument is ignored and
         * leaves the previous contents in place.
         */
        public void loadData(List<UserList.DataBean> datas) {
            if (datas != null) {
                this.datas = datas;
                notifyDataSetChanged();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the item layout's root layout parameters are not
            // applied from the grid.
            View view = getLayoutInflater().inflate(R.layout.view_group_video_item, null);
            return new ItemHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only ever returns ItemHolder.
            ItemHolder itemHolder = (ItemHolder) holder;
            UserList.DataBean userInfo = datas.get(position);
            itemHolder.name.setText(userInfo.getName());
            GlideLoader.LoderAvatar(getApplication(), userInfo.getIcon(), itemHolder.icon);
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }

        /**
         * Looks up the icon and name views once per holder. It registers itself as the row click
         * listener, but its onClick is empty, so tapping a user does nothing.
         */
        private class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private ImageView icon;
            private TextView name;

            public ItemHolder(View itemView) {
                super(itemView);
                icon = (ImageView) itemView.findViewById(R.id.icon);
                name = (TextView) itemView.findViewById(R.id.userName);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {

            }
        }
    }
}
