/*
 * Forwards one chat message to friends or groups. The message and the user list arrive in the
 * intent. A tap on either target button passes both on to ShareUserListActivity or
 * GroupListActivity. When that picker returns OK, forward builds a new ChatMessage from me to
 * every picked UserInfo, saves it and broadcasts it, and then the screen closes.
 */
package com.veltera.im.activity.share;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.veltera.baseim.manager.IMChatManager;
import com.veltera.baseim.model.ChatMessage;
import com.veltera.baseim.model.UserInfo;
import com.veltera.baseim.utils.CommonUtil;
import com.veltera.baseim.utils.ToastUtils;
import com.veltera.im.R;
import com.veltera.im.activity.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 转发: pick friends (ShareUserListActivity) or groups (GroupListActivity); the message given as "ChatMessage"
 * is then sent to each one picked.
 */
public class ShareChatListAvtivity extends BaseActivity implements View.OnClickListener {

    /**
     * The two request codes tell the pickers apart, though onActivityResult handles both results
     * the same way.
     */
    private static final int RESULT_SHARE_USER = 1;
    private static final int RESULT_SHARE_GROUP = 2;

    private ChatMessage msg;
    private List<UserInfo> userList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_chat_list);
        addActivity(this);
        ((TextView) findViewById(R.id.title)).setText("转发");
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.share_friends).setOnClickListener(this);
        findViewById(R.id.share_groups).setOnClickListener(this);

        Bundle bundle = getIntent().getExtras();
        // Without extras there is no message to forward, so the screen closes at once.
        if (bundle == null) {
            finish();
            return;
        }
        msg = (ChatMessage) bundle.getSerializable("ChatMessage");
        ArrayList list = bundle.getParcelableArrayList("userList");
        if (list != null) {
            // The user list travels as the single element of an ArrayList, so it is unwrapped from
            // index 0. Sending to the pickers and reading their results use the same wrapping.
            userList = (List<UserInfo>) list.get(0);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            onBackPressed();
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("type", "type_zhuanfa");
            bundle.putSerializable("ChatMessage", msg);
            ArrayList mlist = new ArrayList();
            mlist.add(userList);
            bundle.putParcelableArrayList("userList", mlist);
            // Any click other than back comes from one of the two target buttons; the flag picks
            // which picker opens and which request code goes with it.
            boolean friends = id == R.id.share_friends;
            Intent intent = new Intent(this, friends ? ShareUserListActivity.class : GroupListActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, friends ? RESULT_SHARE_USER : RESULT_SHARE_GROUP);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null || data.getExtras() == null) {
            return;
        }
        List<UserInfo> list = (List<UserInfo>) data.getExtras().getParcelableArrayList("userList").get(0);
        // An empty pick returns without a toast and leaves this screen open, so the user can pick
        // again.
        if (list == null || list.isEmpty()) {
            return;
        }
        for (UserInfo user : list) {
            forward(user);
        }
        ToastUtils.showShort(getApplication(), "已转发");
        finish();
    }

    /** Sends a copy of the message from me to the friend or group. */
    private void forward(UserInfo to) {
        ChatMessage cm = new ChatMessage();
        cm.setMaster(getUserInfo().getId());
        cm.setFromuser(getUserInfo().getId());
        cm.setFromusernick(getUserInfo().getName());
        cm.setTouser(to.getId());
        cm.setTousernick(to.getName());
        cm.setAvatar(to.getIcon());
        // The time is formatted to the second and also turned into the clientId through
        // getStringToDate, so each copy carries a fresh send time instead of the original's.
        cm.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        cm.setClientId(CommonUtil.getStringToDate(cm.getTime()));
        // Any recipient whose type is not exactly "group" gets a friend message. Avatar is the
        // recipient's icon, while userIcon is mine.
        cm.setType("group".equals(to.type) ? "group" : "friend");
        cm.setContentType(msg.getContentType());
        cm.setUsername(getUserInfo().getId());
        cm.setNickname(getUserInfo().getName());
        cm.setUserIcon(getUserInfo().getIcon());
        cm.setMsgState("read");
        cm.setProgress("true");
        cm.setPrompt("false");
        // Only the payload fields (content, extra, url, thumbnail, content type) come from the
        // original message.
        cm.setContent(msg.getContent());
        cm.setExtra(msg.getExtra());
        cm.setUrl(msg.getUrl());
        cm.setThumbnailUrl(msg.getThumbnailUrl());
        // The copy is saved locally first, then broadcast as a notice.
        IMChatManager.getInstance(getApplication()).SaveChatMessage(cm);
        IMChatManager.getInstance(getApplication()).sendNoticeBroadcast(cm);
    }
}
