/*
 * Drives one conversation screen. onCreate reads the partner and chat type from the extras and
 * binds the views. For a friend chat it applies the per-friend settings; for a group chat it
 * starts loading group info. It then registers listeners and loads the newest page. chatMsgs is
 * the one list behind the RecyclerView, kept oldest first: loadHistory prepends older pages from
 * IMChatManager, while send and the receive broadcast append. Outgoing messages are built by
 * newMessage and passed through send. Group info and red envelopes use plain threads, and sendRed
 * and openRed post their UI work back with runOnUiThread. receiveReceiver is registered from
 * onResume to onPause; settingReceiver and EventBus are registered from onCreate to onDestroy.
 */
package com.veltera.im.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.veltera.baseim.manager.IMChatManager;
import com.veltera.baseim.model.ChatMessage;
import com.veltera.baseim.screen.DestoryDaoImpl;
import com.veltera.baseim.screen.ScreenDaoImpl;
import com.veltera.baseim.utils.CommonUtil;
import com.veltera.baseim.utils.SharedPreferencesUtils;
import com.veltera.baseim.utils.ToastUtils;
import com.veltera.im.R;
import com.veltera.im.activity.share.ShareChatListAvtivity;
import com.veltera.im.asynchttp.APIHttp;
import com.veltera.im.asynchttp.APIUrls;
import com.veltera.im.asynchttp.ResultData;
import com.veltera.im.manager.DialogManager;
import com.veltera.im.asynchttp.ResultManager;
import com.veltera.im.model.GroupInfoEntity;
import com.veltera.im.model.MessageBus;
import com.veltera.im.model.RedEnvelopeEntity;
import com.veltera.im.utils.GlideLoader;
import com.veltera.im.view.EmotionsView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * One conversation, with a friend (chat_type "friend") or a group ("group"): the history from the store, twenty at a
 * time, text and sticker sending, incoming messages as they arrive, and the title menu (chat or group settings).
 * imageGallery is bound by the checked-in IMChatActivity_ViewBinding, so this class carries no ButterKnife annotations.
 */
public class IMChatActivity extends BaseActivity {

    /**
     * Messages per history page; a page shorter than this marks the end of the history.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Request codes for the friend settings screen and the group screens, told apart in
     * onActivityResult.
     */
    private static final int REQUEST_FRIEND_INFO = 101;
    private static final int REQUEST_GROUP = 102;

    /** The chat screen being shown; EmotionsView measures the keyboard on it. */
    public static Activity activity;

    /**
     * Null until the view binding runs in onCreate, which happens before its click listener is
     * attached.
     */
    View imageGallery;

    /**
     * These fields start as empty strings, but onCreate overwrites them with null for any key
     * missing from a present extras bundle.
     */
    private String master = "";
    private String avator = "";
    private String chatType = "";
    /**
     * The partner's user id in a friend chat, or the group id in a group chat; it is sent as
     * "cgid" to the group and envelope requests.
     */
    private String friend = "";
    private String friendNick = "";
    private String friendicon = "";

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private EditText input;
    private View emotionPanel;
    private FrameLayout emotionContainer;
    private ChatAdapter adapter = new ChatAdapter();
    private List<ChatMessage> chatMsgs = new ArrayList<>();
    /**
     * Set once a page comes back short, and from then on it stops further store queries.
     */
    private boolean noMoreHistory;
    /**
     * Burn-after-reading flag for this friend. It is set from DestoryDaoImpl and from the
     * chat_extra_destroy broadcast, and onDestroy acts on it.
     */
    private boolean destroy;
    /**
     * Null until the loadGroupInfo thread fills it. The group menu and the JoinCheck event both
     * check for null first.
     */
    private GroupInfoEntity groupInfo;

    /**
     * Packs the six values under the extra keys onCreate reads. A context that is not an Activity,
     * such as a service or the application, needs FLAG_ACTIVITY_NEW_TASK to start an activity.
     */
    public static void startChat(Context context, String master, String avator, String type, String friend, String friendNick, String friendicon) {
        Bundle mBundle = new Bundle();
        mBundle.putString("master", master);
        mBundle.putString("avator", avator);
        mBundle.putString("chat_type", type);
        mBundle.putString("chat_friend", friend);
        mBundle.putString("chat_friendNick", friendNick);
        mBundle.putString("chat_friendicon", friendicon);
        Intent intent = new Intent(context, IMChatActivity.class);
        intent.putExtras(mBundle);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im_chat);
        addActivity(this);
        // Static so EmotionsView can reach the live screen. onResume sets it again, and onDestroy
        // clears it only while it still points here.
        activity = this;
        // Must run before imageGallery's listener is attached, because the binding assigns that
        // field.
        new IMChatActivity_ViewBinding(this);

        Bundle mBundle = getIntent().getExtras();
        if (mBundle != null) {
            master = mBundle.getString("master");
            avator = mBundle.getString("avator");
            chatType = mBundle.getString("chat_type");
            friend = mBundle.getString("chat_friend");
            friendNick = mBundle.getString("chat_friendNick");
            friendicon = mBundle.getString("chat_friendicon");
        }
        ((TextView) findViewById(R.id.chat_title)).setText(friendNick);
        input = (EditText) findViewById(R.id.chat_input);
        emotionPanel = findViewById(R.id.emotion_panel);
        emotionContainer = (FrameLayout) findViewById(R.id.emotion_container);
        recyclerView = (RecyclerView) findViewById(R.id.chat_list);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // When scrolling stops with the first row visible, the next older page is loaded;
                // loadHistory ignores the call once noMoreHistory is set.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager.findFirstVisibleItemPosition() == 0) {
                    loadHistory();
                }
            }
        });

        View.OnClickListener clicks = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onViewClick(v);
            }
        };
        // All these views share one listener, and onViewClick tells them apart by id.
        for (int id : new int[]{R.id.chat_back, R.id.chat_menu, R.id.chat_send, R.id.chat_emotion, R.id.emotion_tab_tu,
                R.id.emotion_tab_newtu, R.id.emotion_tab_up, R.id.emotion_manage}) {
            findViewById(id).setOnClickListener(clicks);
        }
        imageGallery.setOnClickListener(clicks);
        findViewById(R.id.hongbao).setOnClickListener(clicks);

        // In a friend chat, the local settings tables decide burn-after-reading and whether
        // FLAG_SECURE blocks screenshots of this window. A group chat loads its info from the
        // server instead.
        if (chatType.equals("friend")) {
            destroy = new DestoryDaoImpl(this).queryThread(master, friend).size() > 0;
            if (new ScreenDaoImpl(this).queryThread(master, friend).size() > 0) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        } else {
            loadGroupInfo();
        }
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        // One receiver handles both setting actions, and onReceive tells them apart by action.
        manager.registerReceiver(settingReceiver, new IntentFilter("chat_extra_destroy"));
        manager.registerReceiver(settingReceiver, new IntentFilter("chat_extra_screen"));
        EventBus.getDefault().register(this);

        loadHistory();
        IMChatManager.getInstance(this).readChat(master, chatType, friend);
    }

    /** The next older page of the conversation goes on top of the list. */
    private void loadHistory() {
        if (noMoreHistory) {
            return;
        }
        // Passes the number of messages already shown as the offset and PAGE_SIZE as the count.
        // For example, after two full pages the offset is 40.
        List<ChatMessage> older = IMChatManager.getInstance(this).getChatMessages(master, chatType, friend, chatMsgs.size(), PAGE_SIZE);
        // A short page, such as 7 of 20, ends the history. A page of exactly 20 allows one more
        // query, which may return nothing.
        noMoreHistory = older.size() < PAGE_SIZE;
        boolean first = chatMsgs.isEmpty();
        // Older messages go in front, so the list stays oldest first.
        chatMsgs.addAll(0, older);
        adapter.notifyDataSetChanged();
        // The first load jumps to the newest message at the bottom. Later loads keep the previous
        // top row in view; after 20 older rows are added, that row is at index 20.
        if (first) {
            recyclerView.scrollToPosition(chatMsgs.size() - 1);
        } else {
            layoutManager.scrollToPositionWithOffset(older.size(), 0);
        }
    }

    private void onViewClick(View v) {
        int id = v.getId();
        if (id == R.id.chat_back) {
            onBackPressed();
        } else if (id == R.id.chat_send) {
            String text = input.getText().toString();
            // Blank or whitespace-only text is not sent; otherwise the text is sent untrimmed and
            // the input is cleared.
            if (!CommonUtil.isBlank(text.trim())) {
                ChatMessage cm = newMessage("txt");
                cm.setContent(text);
                send(cm);
                input.setText("");
            }
        } else if (id == R.id.chat_emotion) {
            // The button toggles the panel. Opening it hides the keyboard first and rebuilds the
            // tabs from the current sticker settings.
            if (emotionPanel.getVisibility() == View.VISIBLE) {
                emotionPanel.setVisibility(View.GONE);
            } else {
                CommonUtil.hideSoftInput(this);
                showEmotionTabs();
                emotionPanel.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.emotion_tab_tu) {
            showEmotions("Emotion_tu");
        } else if (id == R.id.emotion_tab_newtu) {
            showEmotions("Emotion_newtu");
        } else if (id == R.id.emotion_tab_up) {
            showEmotions("Emotion_UP");
        } else if (id == R.id.emotion_manage) {
            openActivity(MyEmotionActivity.class);
        } else if (id == R.id.imageGallery) {
            openGallery();
        } else if (id == R.id.chat_menu) {
            openMenu(v);
        } else if (id == R.id.hongbao) {
            // Only a group chat offers the choice between envelope types; a friend chat goes
            // straight to type 0.
            if (chatType.equals("group")) {
                DialogManager.showDialog(this, "发红包", "群红包", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openSendRed(1);
                    }
                }, "指定领取人", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openSendRed(0);
                    }
                }, null);
            } else {
                openSendRed(0);
            }
        }
    }

    /** SendRedActivity for this chat: type 1 a group envelope with a count, 0 one for a chosen friend. */
    private void openSendRed(int type) {
        Intent intent = new Intent(this, SendRedActivity.class);
        intent.putExtra("cgid", friend);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    /** A tab for each sticker set the user has added (MyEmotionActivity); the first one is shown. */
    private void showEmotionTabs() {
        String[] keys = {"emotion_tu", "emotion_newtu", "emotion_up"};
        String[] types = {"Emotion_tu", "Emotion_newtu", "Emotion_UP"};
        int[] tabs = {R.id.emotion_tab_tu, R.id.emotion_tab_newtu, R.id.emotion_tab_up};
        String first = null;
        for (int i = 0; i < keys.length; i++) {
            // A set counts as added unless its stored value for this user is "0".
            boolean added = !SharedPreferencesUtils.getEmotionSP(keys[i], master).equals("0");
            findViewById(tabs[i]).setVisibility(added ? View.VISIBLE : View.GONE);
            // The first added set, in the order tu, newtu, UP, is shown. With none added, the
            // container stays empty.
            if (added && first == null) {
                first = types[i];
            }
        }
        emotionContainer.removeAllViews();
        if (first != null) {
            showEmotions(first);
        }
    }

    private void showEmotions(String type) {
        EmotionsView emotionsView = new EmotionsView(this, type);
        emotionsView.setOnItemClickListener(new EmotionsView.OnItemClickListener() {
            @Override
            public void onItemClicked(String emotionDescr) {
                // A sticker is a "pic" message whose url is the sticker's file name (no picture extension).
                ChatMessage cm = newMessage("pic");
                cm.setUrl(emotionDescr);
                cm.setContent("[表情]");
                send(cm);
            }
        });
        // A fresh EmotionsView replaces whatever set was shown before.
        emotionContainer.removeAllViews();
        emotionContainer.addView(emotionsView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Fills the fields every outgoing message shares: master is both owner and sender, friend is
     * the receiver, and the time is the current second. clientId is derived from that time string.
     */
    private ChatMessage newMessage(String contentType) {
        ChatMessage cm = new ChatMessage();
        cm.setMaster(master);
        cm.setFromuser(master);
        cm.setFromusernick(getUserInfo().getName());
        cm.setTouser(friend);
        cm.setTousernick(friendNick);
        cm.setAvatar(friendicon);
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        cm.setTime(df.format(new Date()));
        cm.setClientId(CommonUtil.getStringToDate(cm.getTime()));
        // The chat type, friend or group, which receiveReceiver compares incoming messages
        // against.
        cm.setType(chatType);
        cm.setContentType(contentType);
        cm.setUsername(master);
        cm.setNickname(getUserInfo().getName());
        cm.setUserIcon(avator);
        cm.setMsgState("read");
        cm.setProgress("true");
        cm.setPrompt("false");
        return cm;
    }

    /** Kept in the store, given to the chat socket and shown. */
    private void send(ChatMessage cm) {
        IMChatManager.getInstance(this).SaveChatMessage(cm);
        IMChatManager.getInstance(this).sendNoticeBroadcast(cm);
        addMessage(cm);
    }

    private void addMessage(ChatMessage cm) {
        chatMsgs.add(cm);
        // Only the new row is inserted and then scrolled to, so appending does not rebind the
        // earlier rows.
        adapter.notifyItemInserted(chatMsgs.size() - 1);
        recyclerView.scrollToPosition(chatMsgs.size() - 1);
    }

    /** The conversation's pictures (stickers aside) in the gallery. */
    private void openGallery() {
        List<ChatMessage> pictures = new ArrayList<>();
        for (ChatMessage cm : chatMsgs) {
            // Stickers are pic messages too; isPicture on the url keeps only real pictures.
            if (cm.getContentType().equals("pic") && CommonUtil.isPicture(cm.getUrl())) {
                pictures.add(cm);
            }
        }
        if (pictures.isEmpty()) {
            ToastUtils.showShort(this, "暂无图片");
            return;
        }
        openPictures(pictures);
    }

    private void openPictures(List<ChatMessage> pictures) {
        ArrayList mlist = new ArrayList<>();
        mlist.add(pictures);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("data", mlist);
        openActivity(IMGalleryActivity.class, bundle);
    }

    private void openMenu(View anchor) {
        // A friend chat opens the friend's settings for a result. A group chat shows a popup built
        // from groupInfo.
        if (chatType.equals("friend")) {
            Intent intent = new Intent(this, FriendInfoActivity.class);
            intent.putExtra("friendId", friend);
            startActivityForResult(intent, REQUEST_FRIEND_INFO);
            return;
        }
        // There is no group menu until loadGroupInfo has succeeded.
        if (groupInfo == null) {
            ToastUtils.showShort(this, "群信息加载中");
            return;
        }
        PopupMenu popup = new PopupMenu(this, anchor);
        // Item ids 1 to 5 are the cases openGroupScreen handles.
        popup.getMenu().add(0, 1, 0, "群公告");
        popup.getMenu().add(0, 2, 0, "添加成员");
        popup.getMenu().add(0, 3, 0, "聊天成员");
        // Group management and renaming appear only when the user's id equals groupInfo.uid.
        if (master.equals(groupInfo.uid)) {
            popup.getMenu().add(0, 4, 0, "群管理");
            popup.getMenu().add(0, 5, 0, "修改群名");
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                openGroupScreen(item.getItemId());
                return true;
            }
        });
        popup.show();
    }

    /**
     * Builds the extras each group screen needs, always including cgid. Items 2 and 3 both open
     * CreateGroupActivity, with type_join and type_exit respectively.
     */
    private void openGroupScreen(int item) {
        Bundle bundle = new Bundle();
        bundle.putString("cgid", friend);
        Class<?> screen;
        if (item == 1) {
            screen = GroupaAnnounActivity.class;
            bundle.putString("announ", groupInfo.notice);
            bundle.putSerializable("creatUser", groupInfo.userInfo);
        } else if (item == 4) {
            screen = GroupManagerActivity.class;
            bundle.putString("check", groupInfo.check);
        } else if (item == 5) {
            screen = UpdateInfoActivity.class;
            bundle.putString("type", "group_name");
            bundle.putString("cgname", groupInfo.name);
        } else {
            screen = CreateGroupActivity.class;
            bundle.putString("type", item == 2 ? "type_join" : "type_exit");
            bundle.putString("check", groupInfo.check);
            bundle.putSerializable("groupInfo", groupInfo);
        }
        Intent intent = new Intent(this, screen);
        intent.putExtras(bundle);
        // Started for a result, so a rename can update the title and the group info is reloaded
        // afterwards.
        startActivityForResult(intent, REQUEST_GROUP);
    }

    private void loadGroupInfo() {
        // The request runs on a plain thread. groupInfo is replaced only when the request succeeds
        // and the reply's success flag is true; otherwise it keeps its old value.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> values = new HashMap<>();
                values.put("token", getUserInfo().getToken());
                values.put("cgid", friend);
                ResultData resultData = APIHttp.post("http://203.0.113.10:20040/chat/loadChatGroupInfo", values);
                if (ResultManager.isOk(resultData)) {
                    try {
                        JSONObject json = new JSONObject(resultData.getData().toString());
                        if (json.getBoolean("success")) {
                            groupInfo = GroupInfoEntity.getInstanceFromJsonInfn(json.getJSONObject("data"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled.
        if (resultCode != RESULT_OK) {
            return;
        }
        // A "type_delete" result from the friend screen empties the conversation shown here.
        if (requestCode == REQUEST_FRIEND_INFO && data != null && "type_delete".equals(data.getStringExtra("type"))) {
            chatMsgs.clear();
            adapter.notifyDataSetChanged();
        } else if (requestCode == REQUEST_GROUP) {
            // A returned "name" retitles the chat, and the group info is reloaded after any group
            // screen.
            if (data != null && data.getStringExtra("name") != null) {
                ((TextView) findViewById(R.id.chat_title)).setText(data.getStringExtra("name"));
            }
            loadGroupInfo();
        }
    }

    /** The chat settings FriendInfoActivity changes: "0" switched on, "1" switched off. */
    private BroadcastReceiver settingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any other value, or a missing one, counts as off.
            boolean on = "0".equals(intent.getStringExtra("type"));
            // chat_extra_destroy switches burn-after-reading. The other action, chat_extra_screen,
            // sets or clears FLAG_SECURE on this window at once.
            if (intent.getAction().equals("chat_extra_destroy")) {
                destroy = on;
            } else if (on) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        }
    };

    /** Messages that arrive while the screen is shown; those of this conversation are added and read. */
    private BroadcastReceiver receiveReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ChatMessage cm = (ChatMessage) intent.getSerializableExtra(IMChatManager.EXTRA_MESSAGE);
            // A message belongs here when its type matches and, in a group chat, it was sent to
            // this group id, or, in a friend chat, it came from this friend. For example, in group
            // chat "g1", a group message to "g1" matches whoever sent it.
            boolean mine = cm.getType().equals(chatType) && (chatType.equals("group")
                    ? cm.getTouser().equals(friend) : cm.getFromuser().equals(friend));
            if (mine) {
                addMessage(cm);
                // Called for each matching arrival so the conversation stays read while it is
                // open.
                IMChatManager.getInstance(IMChatActivity.this).readChat(master, chatType, friend);
            }
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageBus message) {
        // JoinCheck carries the group's new check value as param1. The event is ignored while
        // groupInfo is not loaded.
        if (message.getCodeType().equals("JoinCheck") && groupInfo != null) {
            groupInfo.check = (String) message.getParam1();
        } else if (message.getCodeType().equals("CheckSucceed")) {
            // An invitation of this group was confirmed in InviteInfoActivity: its message shows as done.
            for (ChatMessage cm : chatMsgs) {
                // param1 is the message id as a string, compared with String.valueOf of each id.
                if (String.valueOf(cm.getId()).equals(message.getParam1())) {
                    try {
                        // The extra JSON keeps its other fields and only state becomes "1", which
                        // the row shows as confirmed; the change is then written to the store.
                        cm.setExtra(new JSONObject(cm.getExtra()).put("state", "1").toString());
                        IMChatManager.getInstance(this).updateChatExtra(cm);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // All rows are refreshed once, after the loop.
            adapter.notifyDataSetChanged();
        } else if (message.getCodeType().equals("SendRed")) {
            // param1 is the envelope fields as a JSON object string, and param2 is the greeting
            // used as the message content.
            sendRed((String) message.getParam1(), (String) message.getParam2());
        }
    }

    /** The envelope SendRedGroupFragment filled in goes to the server; a "red" message then carries its id. */
    private void sendRed(final String envelope, final String word) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Every envelope field is sent as a string next to token and cgid; a field
                    // with either of those names would replace that value.
                    JSONObject fields = new JSONObject(envelope);
                    HashMap<String, String> values = new HashMap<>();
                    values.put("token", getUserInfo().getToken());
                    values.put("cgid", friend);
                    for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        values.put(key, fields.getString(key));
                    }
                    ResultData resultData = APIHttp.post(APIUrls.URL_POST_SEND_ENVELOPE, values);
                    if (!ResultManager.isOk(resultData)) {
                        ToastUtils.showShort(getApplication(), "访问出错");
                        return;
                    }
                    JSONObject json = new JSONObject(resultData.getData().toString());
                    if (!json.getBoolean("success")) {
                        ToastUtils.showShort(getApplication(), json.getString("msg"));
                        return;
                    }
                    // The message extra carries only the new envelope's id, such as {"id":"42"},
                    // which openRed reads back.
                    final String extra = new JSONObject().put("id", json.getJSONObject("data").getString("id")).toString();
                    // The message is built and sent on the UI thread, because send updates the
                    // list.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ChatMessage cm = newMessage("red");
                            cm.setContent(word);
                            cm.setExtra(extra);
                            send(cm);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /** A red envelope: its share is taken (the server gives each user one, once), then OpenRedActivity shows it. */
    private void openRed(final ChatMessage cm) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> values = new HashMap<>();
                    values.put("token", getUserInfo().getToken());
                    // The id comes from the extra written by sendRed. The same token and id are
                    // posted to the claim URL and then to the load URL.
                    values.put("id", new JSONObject(cm.getExtra()).getString("id"));
                    APIHttp.post(APIUrls.URL_POST_REDENVELOPE_GET, values);
                    ResultData resultData = APIHttp.post(APIUrls.URL_POST_LOAD_REDENVELOPE, values);
                    if (ResultManager.isOk(resultData)) {
                        JSONObject json = new JSONObject(resultData.getData().toString());
                        if (json.getBoolean("success")) {
                            final Intent intent = new Intent(IMChatActivity.this, OpenRedActivity.class);
                            intent.putExtra("redEnvelope", RedEnvelopeEntity.getInstanceFromJson(json.getJSONObject("data")));
                            intent.putExtra("ChatMessage", cm);
                            // The intent is built on the worker thread, and only startActivity is
                            // posted to the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    startActivity(intent);
                                }
                            });
                        } else {
                            ToastUtils.showShort(getApplication(), json.getString("msg"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set again on resume so EmotionsView reaches this screen after another chat screen was on
        // top.
        activity = this;
        // Registered only while the screen is in front, paired with onPause; messages that arrive
        // while paused do not reach this screen.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiveReceiver, new IntentFilter(IMChatManager.ACTION_RECEIVE));
        // An open panel is rebuilt, because the sticker sets may have changed while the screen was
        // away.
        if (emotionPanel.getVisibility() == View.VISIBLE) {
            showEmotionTabs();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiveReceiver);
    }

    @Override
    public void onBackPressed() {
        // Back first closes the sticker panel, and only then leaves the screen.
        if (emotionPanel.getVisibility() == View.VISIBLE) {
            emotionPanel.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the registrations made in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(settingReceiver);
        EventBus.getDefault().unregister(this);
        if (destroy) {
            // 阅后即焚: the conversation is cleared once it has been read.
            ChatMessage cm = new ChatMessage();
            // The conversation is passed to deleteChat as a friend message from the friend to the
            // user.
            cm.setType("friend");
            cm.setFromuser(friend);
            cm.setTouser(master);
            IMChatManager.getInstance(this).deleteChat(master, cm);
        }
        // Cleared only when no newer chat screen has taken the slot.
        if (activity == this) {
            activity = null;
        }
    }

    private void contentManager(final ChatMessage msg) {
        // The custom layout is set on the dialog's window after show(). The fourth row is made
        // visible explicitly.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.view_content_dialog_alert);
        window.findViewById(R.id.ll_content4).setVisibility(View.VISIBLE);
        int[] ids = {R.id.ll_content1, R.id.ll_content2, R.id.ll_content3, R.id.ll_content4};
        // Rows 0 to 3 are copy, forward, delete and collect; the index is copied into a final
        // variable for the listener.
        for (int i = 0; i < ids.length; i++) {
            final int item = i;
            window.findViewById(ids[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    if (item == 0) {
                        CommonUtil.contentClipboard(getApplication(), msg);
                    } else if (item == 1) {
                        Intent intent = new Intent(IMChatActivity.this, ShareChatListAvtivity.class);
                        intent.putExtra("type", "type_zhuanfa");
                        intent.putExtra("ChatMessage", msg);
                        startActivity(intent);
                    } else if (item == 2) {
                        // Removed from the store, then from the shown list.
                        IMChatManager.getInstance(IMChatActivity.this).deleteChatMessage(msg);
                        chatMsgs.remove(msg);
                        adapter.notifyDataSetChanged();
                    } else {
                        IMChatManager.getInstance(IMChatActivity.this).collectChatMessage(master, msg);
                        ToastUtils.showShort(getApplication(), "已收藏");
                    }
                }
            });
        }
    }

    private void onMessageClick(ChatMessage cm) {
        // Tapping a real picture opens the gallery with only that picture.
        if (cm.getContentType().equals("pic") && CommonUtil.isPicture(cm.getUrl())) {
            List<ChatMessage> pictures = new ArrayList<>();
            pictures.add(cm);
            openPictures(pictures);
        } else if (cm.getContentType().equals("check_join")) {
            // An invitation waiting for the group creator's confirmation.
            try {
                JSONObject extra = new JSONObject(cm.getExtra());
                // Only the user whose id equals GMid gets the confirm screen, and only while state
                // is "0"; a malformed extra is only logged.
                if (master.equals(extra.optString("GMid")) && extra.optString("state").equals("0")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("cgid", cm.getTouser());
                    bundle.putString("inviteInfo", cm.getExtra());
                    // messageId is what a later CheckSucceed event matches against each message
                    // id.
                    bundle.putString("messageId", String.valueOf(cm.getId()));
                    openActivity(InviteInfoActivity.class, bundle);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (cm.getContentType().equals("red")) {
            openRed(cm);
        }
    }

    private class ChatAdapter extends RecyclerView.Adapter<ChatHolder> {

        @Override
        public ChatHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ChatHolder(getLayoutInflater().inflate(R.layout.row_chat_message, parent, false));
        }

        @Override
        public void onBindViewHolder(ChatHolder holder, int position) {
            ChatMessage cm = chatMsgs.get(position);
            holder.time.setText(cm.getTime());
            // Notices and join invitations show as one line in the notice view, and the message
            // row is hidden for them.
            boolean notice = cm.getContentType().equals("notice") || cm.getContentType().equals("check_join");
            holder.notice.setVisibility(notice ? View.VISIBLE : View.GONE);
            holder.row.setVisibility(notice ? View.GONE : View.VISIBLE);
            if (notice) {
                String state = "";
                if (cm.getContentType().equals("check_join")) {
                    try {
                        // A check_join message shows "（已确认）" when state is "1" and "（待群主确认）"
                        // otherwise; a malformed extra leaves the suffix empty.
                        state = new JSONObject(cm.getExtra()).optString("state").equals("1") ? "（已确认）" : "（待群主确认）";
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                holder.notice.setText(cm.getContent() + state);
                return;
            }
            // The user's own messages sit at the end side with the right avatar, and everyone
            // else's at the start side with the left avatar.
            boolean mine = cm.getFromuser().equals(master);
            holder.row.setGravity(mine ? Gravity.END : Gravity.START);
            holder.leftAvatar.setVisibility(mine ? View.GONE : View.VISIBLE);
            holder.rightAvatar.setVisibility(mine ? View.VISIBLE : View.GONE);
            GlideLoader.LoderAvatar(IMChatActivity.this, cm.getUserIcon(), mine ? holder.rightAvatar : holder.leftAvatar);
            holder.name.setText(cm.getNickname());
            // A pic message hides the text view. A real picture loads with LoderChatImage, and a
            // sticker loads with LoderGifImage.
            boolean picture = cm.getContentType().equals("pic");
            holder.content.setVisibility(picture ? View.GONE : View.VISIBLE);
            holder.picture.setVisibility(picture ? View.VISIBLE : View.GONE);
            if (!picture) {
                // Text goes through getExpressionString, a red envelope gets a "[红包] " prefix, and
                // any other kind shows the unsupported placeholder.
                holder.content.setText(cm.getContentType().equals("txt")
                        ? CommonUtil.getExpressionString(getApplication(), cm.getContent())
                        : cm.getContentType().equals("red") ? "[红包] " + cm.getContent() : "[暂不支持的消息]");
            } else if (CommonUtil.isPicture(cm.getUrl())) {
                GlideLoader.LoderChatImage(IMChatActivity.this, cm.getUrl(), holder.picture);
            } else {
                GlideLoader.LoderGifImage(IMChatActivity.this, cm.getUrl(), holder.picture);
            }
        }

        @Override
        public int getItemCount() {
            return chatMsgs.size();
        }
    }

    private class ChatHolder extends RecyclerView.ViewHolder {
        TextView time, notice, name, content;
        LinearLayout row;
        ImageView leftAvatar, rightAvatar, picture;

        ChatHolder(View itemView) {
            super(itemView);
            time = (TextView) itemView.findViewById(R.id.chat_time);
            notice = (TextView) itemView.findViewById(R.id.chat_notice);
            row = (LinearLayout) itemView.findViewById(R.id.chat_row);
            leftAvatar = (ImageView) itemView.findViewById(R.id.chat_avatar_left);
            rightAvatar = (ImageView) itemView.findViewById(R.id.chat_avatar_right);
            name = (TextView) itemView.findViewById(R.id.chat_name);
            content = (TextView) itemView.findViewById(R.id.chat_content);
            picture = (ImageView) itemView.findViewById(R.id.chat_picture);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so rows added or removed since binding
                    // still map to the tapped message.
                    onMessageClick(chatMsgs.get(getAdapterPosition()));
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press opens the copy, forward, delete and collect dialog for this
                    // message.
                    contentManager(chatMsgs.get(getAdapterPosition()));
                    return true;
                }
            });
        }
    }
}
