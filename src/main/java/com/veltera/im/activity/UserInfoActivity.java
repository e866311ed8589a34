/*
 * Shows the profile of one other user, named by the "friendId" intent extra, and offers the friend
 * actions that fit the relationship. onCreate reads the cached logged-in user for its token, then
 * starts a FriendInfoTask that posts the profile request on a background thread. Its onPostExecute
 * parses the JSON reply into userInfo and calls initView, which decides which buttons appear.
 * Clicks and the bottom popup menu start further FriendInfoTask runs for adding, blocking or
 * deleting, each told apart by an integer task code. The remark editor returns its new value
 * through onActivityResult.
 */
package com.veltera.im.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veltera.im.R;
import com.veltera.im.R2;
import com.veltera.baseim.manager.DBManager;
import com.veltera.baseim.manager.IMChatManager;
import com.veltera.baseim.model.ChatMessage;
import com.veltera.baseim.model.UserInfo;
import com.veltera.baseim.screen.User;
import com.veltera.baseim.utils.CommonUtil;
import com.veltera.baseim.utils.MsgCache;
import com.veltera.baseim.utils.ToastUtils;
import com.veltera.im.MyLoadingAsyncTask;
import com.veltera.im.asynchttp.APIHttp;
import com.veltera.im.asynchttp.ResultData;
import com.veltera.im.asynchttp.ResultManager;
import com.veltera.im.manager.DialogManager;
import com.veltera.im.utils.GlideLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "UserInfoActivity";
    /**
     * Each view field is injected by ButterKnife.bind in onCreate, so these fields are null before
     * that call and every later method relies on it having run.
     */
    @BindView(R2.id.status_bar)
    TextView phone;
    @BindView(R2.id.ivmenu)
    ImageView ivmenu;
    @BindView(R2.id.sendIcon)
    TextView remark;
    @BindView(R2.id.sendText)
    View rlPopup;
    @BindView(R2.id.play)
    View container;
    @BindView(R2.id.textinput_counter)
    TextView title;
    @BindView(R2.id.iv_weixin)
    TextView uid;
    @BindView(R2.id.add_emotion_up)
    ImageView userSex;
    @BindView(R2.id.add_emotion_up_layout)
    TextView username;
    @BindView(R2.id.radio_btn_smooth)
    ImageView avatar;
    @BindView(R2.id.btnRenderMode)
    TextView sex;
    @BindView(R2.id.view)
    TextView diamond;
    @BindView(R2.id.soundTime)
    TextView info;
    @BindView(R2.id.sendMsg)
    TextView sendMsg;
    @BindView(R2.id.search_plate)
    View back;
    @BindView(R2.id.infoll)
    TextView addFriend;
    /**
     * Set only when the profile request succeeds; the send-message, avatar and remark handlers
     * read it, so they assume the profile has already loaded.
     */
    private UserInfo userInfo;
    private String master = "";
    private String friendId = "";
    /**
     * Copied from the cached user in onCreate and sent as the token parameter of the fetch, block
     * and delete requests; it stays empty if no user is cached.
     */
    private String token = "";
    private String avator = "";
    /**
     * These codes select both the request built in doInBackground and the reply handling in
     * onPostExecute, so one task object keeps the same code for its whole run.
     */
    private static final int TASK_GET_FRIEND_INFO = 100;
    private static final int TASK_BLOCK_FRIEND = 200;
    private static final int TASK_DELETE_FRIEND = 300;
    private static final int TASK_ADD_FRIENDS = 400;
    /**
     * Holds the remark currently shown, first from the loaded profile and later from the remark
     * editor's result.
     */
    private String strResult = "";
    /**
     * Request code for the remark editor; its value differs from every task code above, and only
     * onActivityResult compares against it.
     */
    private static final int UPDATE_REMARK = 500;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_preview);
        addActivity(this);
        ButterKnife.bind(this);
        title.setText("详情资料");
        ivmenu.setBackgroundResource(R.mipmap.ic_menu);
        ivmenu.setVisibility(View.GONE);
        // Reads the logged-in user from the cache; if that is blank, master and token stay empty
        // strings and the later requests carry an empty token.
        UserInfo userinfo = (UserInfo) MsgCache.get(this.getApplication()).getAsObject("user_info");
        if (!CommonUtil.isBlank(userinfo)) {
            master = userinfo.getId();
            token = userinfo.getToken();

        }
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            friendId = bundle.getString("friendId");
        }
        // A missing extras bundle or a blank id closes the screen at once, so no request is made
        // without a target id.
        if (CommonUtil.isBlank(friendId)) {
            finish();
        } else {
            // Parameters go in as (token, friendId), the order in which doInBackground reads them
            // for this task code.
            new FriendInfoTask(TASK_GET_FRIEND_INFO).execute(token, friendId);
        }
    }

    @OnClick({R2.id.back, R2.id.sendMsg, R2.id.addFriend, R2.id.ivmenu, R2.id.avatar})
    @Override
    public void onClick(View view) {
        // The view id picks the action, since this one listener handles all five bound views.
        int i = view.getId();
        if (i == R.id.back) {
            onBackPressed();

        } else if (i == R.id.sendMsg) {
            String userName;
            // The chat title prefers the user's remark and falls back to the profile name, e.g.
            // remark "" and name "Ann" gives "Ann".
            if (!CommonUtil.isBlank(userInfo.getRemark())) {
                userName = userInfo.getRemark();
            } else {
                userName = userInfo.getName();
            }

            // The own id and icon come from getUserInfo() and the peer's from the loaded profile;
            // after opening the chat this screen is left through onBackPressed.
            IMChatActivity.startChat(this, getUserInfo().getId(), getUserInfo().getIcon(), "friend", userInfo.getId(), userName,
                    userInfo.getIcon());
            onBackPressed();

        } else if (i == R.id.addFriend) {
            // Only the friend id is passed here, because the add branch of doInBackground takes
            // the token from getUserInfo() rather than from params.
            new FriendInfoTask(TASK_ADD_FRIENDS).execute(friendId);

        } else if (i == R.id.ivmenu) {
            createMenuPopup();

        } else if (i == R.id.avatar) {
            // The gallery receives, under the "data" key, a list holding one inner list with a
            // single ChatMessage whose url is the avatar icon.
            ArrayList mlist = new ArrayList<ChatMessage>();
            List<ChatMessage> imagList = new ArrayList<>();
            ChatMessage msg = new ChatMessage();
            msg.setUrl(userInfo.icon);
            imagList.add(msg);
            mlist.add(imagList);

            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("data", mlist);
            Intent intent = new Intent(UserInfoActivity.this, IMGalleryActivity.class);
            intent.putExtras(bundle);
            UserInfoActivity.this.startActivity(intent);

        }
    }

    /**
     * Shows the block, delete, remark and cancel options in a full-width popup at the bottom of
     * the window. rlPopup is made visible before showing and hidden again by the dismiss listener,
     * so any way of closing the popup also hides it.
     */
    private void createMenuPopup() {
        rlPopup.setVisibility(View.VISIBLE);
        final PopupWindow popupWindow = new PopupWindow(this);
        LayoutInflater mInflater = getLayoutInflater();
        View rootView = mInflater.inflate(R.layout.view_user_info_menu_list, null);
        TextView block = (TextView) rootView.findViewById(R.id.block);
        TextView delete = (TextView) rootView.findViewById(R.id.delete);
        TextView remark = (TextView) rootView.findViewById(R.id.remark);
        TextView cancel = (TextView) rootView.findViewById(R.id.cancel);
        block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup closes right away; the block request starts only when the dialog runs
                // the passed listener, with the same (token, friendId) order as the fetch.
                DialogManager.showDialog(UserInfoActivity.this, "\n加入黑名单", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        new FriendInfoTask(TASK_BLOCK_FRIEND).execute(token, friendId);
                    }
                }, null, null);
                popupWindow.dismiss();
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flow as blocking: the delete request runs only from the dialog's listener,
                // while the popup is dismissed immediately.
                DialogManager.showDialog(UserInfoActivity.this, "\n删除联系人", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        new FriendInfoTask(TASK_DELETE_FRIEND).execute(token, friendId);
                    }
                }, null, null);
                popupWindow.dismiss();
            }
        });
        remark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The editor receives the type "remark", the peer id and the current remark, and
                // its result comes back in onActivityResult under UPDATE_REMARK.
                Intent intent = new Intent(UserInfoActivity.this, UpdateInfoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("type", "remark");
                bundle.putString("friendId", userInfo.getId());
                bundle.putString("remark", userInfo.getRemark());
                intent.putExtras(bundle);
                UserInfoActivity.this.startActivityForResult(intent, UPDATE_REMARK);
                popupWindow.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setContentView(rootView);
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable and outside-touchable with a background set lets a tap outside dismiss
        // the popup, which also fires the dismiss listener below.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.white));
        popupWindow.showAtLocation(this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                rlPopup.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply that carries data for UPDATE_REMARK changes the label; a
        // cancelled editor leaves the old remark on screen.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case UPDATE_REMARK:
                    if (data != null) {
                        strResult = data.getStringExtra("remark");
                        remark.setText("" + strResult);
                    }
                    break;
            }
        }
    }

    /**
     * Fills the profile fields from a loaded user and sets button visibility by relationship. On
     * the logged-in user's own profile all three actions are hidden and the phone is shown. For
     * isFriends 0 only the add button shows and the phone is blanked, and for 1 send and menu show
     * along with the phone. Any other isFriends value leaves visibility as it was.
     */
    private void initView(UserInfo user) {
        // The details container is revealed only once profile data has arrived.
        container.setVisibility(View.VISIBLE);

        if (user.getId().equals(getUserInfo().getId())) {
            sendMsg.setVisibility(View.GONE);
            ivmenu.setVisibility(View.GONE);
            addFriend.setVisibility(View.GONE);
            phone.setText(user.getPhone());
        } else {
            if (user.getIsFriends() == 0) {
                sendMsg.setVisibility(View.GONE);
                ivmenu.setVisibility(View.GONE);
                addFriend.setVisibility(View.VISIBLE);
                phone.setText("");
            } else if (user.getIsFriends() == 1) {
                sendMsg.setVisibility(View.VISIBLE);
                ivmenu.setVisibility(View.VISIBLE);
                addFriend.setVisibility(View.GONE);
                phone.setText(user.getPhone());
            }
        }

        // A blank name falls back to the phone number as the display name.
        if (!CommonUtil.isBlank(user.getName())) {
            username.setText(user.getName());
        } else {
            username.setText(user.getPhone());
        }
        // A non-blank number is shown with its label; otherwise the raw id is shown with an "ID: "
        // prefix.
        if (!CommonUtil.isBlank(user.getNumber())) {
            uid.setText("鸡毛信号: " + user.getNumber());
        } else {
            uid.setText("ID: " + user.getId());
        }
        // Only sex 1 takes the first branch; 0, 2 or any other value gets the second label and the
        // female icon.
        if (user.getSex() == 1) {
            sex.setText("男");
            userSex.setImageResource(R.mipmap.icon_male);
        } else {
            sex.setText("女");
            userSex.setImageResource(R.mipmap.icon_female);
        }
        strResult = user.getRemark();
        remark.setText(strResult);
        // Concatenating with an empty string turns the numeric diamond count into text, e.g. 25
        // becomes "25".
        diamond.setText("" + user.getDiamond());
        info.setText(user.getInfo());
        GlideLoader.LoderAvatar(getApplication(), user.getIcon(), avatar);
    }


    // Runs the friend request selected by the task code and handles its result
    private class FriendInfoTask extends MyLoadingAsyncTask<Object, Void, ResultData> {
        /**
         * The value -1 matches no case, but the constructor always overwrites it.
         */
        private int task = -1;

        public FriendInfoTask(int task) {
            super(UserInfoActivity.this);
            this.task = task;
        }

        /**
         * Runs off the main thread and only builds a form map and posts it. A task code that
         * matches no case returns null, which onPostExecute hands to ResultManager.isOk.
         */
        @Override
        protected ResultData doInBackground(Object... params) {
            ResultData data = null;
            HashMap<String, String> values;
            switch (task) {
                case TASK_GET_FRIEND_INFO:
                    values = new HashMap<>();
                    // params[0] is the token and params[1] the target id, as passed from onCreate
                    // and the confirm dialogs.
                    values.put("token", (String) params[0]);
                    values.put("uid", (String) params[1]);
                    data = APIHttp.post("http://203.0.113.10:20030/user/loadOtherUserInfo", values);
                    break;
                case TASK_BLOCK_FRIEND:
                    values = new HashMap<>();
                    values.put("token", (String) params[0]);
                    values.put("friendId", (String) params[1]);
                    data = APIHttp.post("http://203.0.113.10:20030/friends/blockFriends", values);
                    break;
                case TASK_DELETE_FRIEND:
                    values = new HashMap<>();
                    values.put("token", (String) params[0]);
                    values.put("friendId", (String) params[1]);
                    data = APIHttp.post("http://203.0.113.10:20030/friends/delFriends", values);
                    break;
                case TASK_ADD_FRIENDS:
                    values = new HashMap<>();
                    // Unlike the other cases, the token comes from getUserInfo() and params[0] is
                    // the friend id.
                    values.put("token", getUserInfo().getToken());
                    values.put("friendId", (String) params[0]);
                    Log.d(TAG, "doInBackground: " + params[0]);
                    Log.d(TAG, "doInBackground: http://203.0.113.10:20030/friends/addFriends");
                    data = APIHttp.post("http://203.0.113.10:20030/friends/addFriends", values);
                    break;
            }
            return data;
        }

        /**
         * Runs on the main thread, and any reply failing ResultManager.isOk gives the network
         * toast. A passing reply is parsed as JSON whose "success" flag chooses between the task's
         * success path and a toast of its "msg" field. A JSONException is only printed, so the
         * user sees no message.
         */
        @Override
        protected void onPostExecute(ResultData resultData) {
            super.onPostExecute(resultData);
            if (ResultManager.isOk(resultData)) {
                Log.d(TAG, "onPostExecute: " + resultData.getData().toString());
                switch (task) {
                    case TASK_GET_FRIEND_INFO:
                        try {
                            JSONObject json = new JSONObject(resultData.getData().toString());
                            boolean success = json.getBoolean("success");
                            if (success) {
                                JSONObject obj = json.getJSONObject("user");
                                // The parsed user is stored for the click handlers before initView
                                // draws it.
                                userInfo = UserInfo.getInstanceFromJson(obj);
                                initView(userInfo);
                            } else {
                                String msg = json.getString("msg");
                                ToastUtils.showShort(getApplication(), "" + msg);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case TASK_BLOCK_FRIEND:
                        try {
                            JSONObject json = new JSONObject(resultData.getData().toString());
                            boolean success = json.getBoolean("success");
                            if (success) {

                                // The block is also recorded locally as a User pairing the
                                // logged-in id with the blocked id, before the screen is left.
                                DBManager.getInstance().getBlacklist().insertThread(new User(getUserInfo().id, friendId));
                                onBackPressed();
                                ToastUtils.showShort(getApplication(), "拉黑成功");
                            } else {
                                String msg = json.getString("msg");
                                ToastUtils.showShort(getApplication(), "" + msg);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        break;
                    case TASK_DELETE_FRIEND:
                        try {
                            JSONObject json = new JSONObject(resultData.getData().toString());
                            boolean success = json.getBoolean("success");
                            if (success) {
                                // The message describes the conversation from the removed friend
                                // to the logged-in user with type "friend", and is passed to
                                // deleteChatFriend together with the logged-in id.
                                ChatMessage chatMessage = new ChatMessage();
                                chatMessage.setType("friend");
                                chatMessage.setFromuser(friendId);
                                chatMessage.setTouser(getUserInfo().getId());
                                IMChatManager.getInstance(getApplication()).deleteChatFriend(getUserInfo().getId(),
                                        chatMessage);
                                onBackPressed();
                                ToastUtils.showShort(getApplication(), "删除成功");
                            } else {
                                String msg = json.getString("msg");
                                ToastUtils.showShort(getApplication(), "" + msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        break;
                    case TASK_ADD_FRIENDS:
                        try {
                            JSONObject json = new JSONObject(resultData.getData().toString());
                            boolean success = json.getBoolean("success");
                            // Success means the request was sent; the screen closes and no local
                            // friend data is changed here.
                            if (success) {
                                onBackPressed();
                                ToastUtils.showShort(getApplication(), "已发送");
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
                // Covers every reply that fails ResultManager.isOk, whatever the task code.
                ToastUtils.showShort(getApplication(), R.string.str_network_not_good);
            }
        }
    }


}
