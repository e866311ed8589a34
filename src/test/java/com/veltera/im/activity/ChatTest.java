package com.veltera.im.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.veltera.baseim.manager.IMChatManager;
import com.veltera.baseim.model.ChatMessage;
import com.veltera.baseim.model.UserInfo;
import com.veltera.baseim.service.teacher.ImSocketService;
import com.veltera.baseim.utils.ContentUtils;
import com.veltera.im.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import testutil.Stub;
import testutil.Users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat: one user in the app (with its ImSocketService), the other a plain socket client of the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /** A user logged in on the chat socket without the app. */
    static class Peer {
        /**
         * The server id from the HTTP login; it is used as sender and login identity on the
         * socket.
         */
        String id;
        Socket socket;
        /**
         * Wraps the socket input so ContentUtils.readFrame can read whole frames.
         */
        DataInputStream in;

        Peer(UserInfo user) throws Exception {
            JSONObject u = Stub.post(20030, "user/loginByPassword", "phone", user.phone, "password", user.password).getJSONObject("user");
            id = u.getString("id");
            socket = new Socket(Stub.HOST, 20050);
            // Reads block for at most 10000 ms and then throw SocketTimeoutException, so a missing
            // frame fails the test instead of hanging it.
            socket.setSoTimeout(10000);
            in = new DataInputStream(socket.getInputStream());
            socket.getOutputStream().write(ContentUtils.ChatLogin(id, u.getString("token")));
            // The constructor insists that the first frame after login has type 10 before the peer
            // is used.
            assertEquals(10, ContentUtils.readFrame(in).getInt("type"));
        }

        /**
         * Reads the next frame and returns its "message" object; frames come back in the order the
         * server sends them.
         */
        JSONObject message() throws Exception {
            return ContentUtils.readFrame(in).getJSONObject("message");
        }

        /**
         * Builds a friend message from this peer. fromuser and username are both the peer id, and
         * master is left unset.
         */
        void send(String to, String contentType, String content, String url) throws Exception {
            ChatMessage cm = new ChatMessage();
            cm.fromuser = cm.username = id;
            cm.touser = to;
            cm.type = "friend";
            cm.contentType = contentType;
            cm.content = content;
            cm.url = url;
            // The seconds digit is the content length, so "早上好" (3 characters) ends in ":03" and
            // later, longer messages sort after shorter ones.
            cm.time = "2026-01-01 10:00:0" + content.length();
            socket.getOutputStream().write(ContentUtils.ChatSend(cm));
        }
    }

    /** The chat services a test starts; they are stopped after it, so none of them serves the next test's broadcasts. */
    static final List<ServiceController<ImSocketService>> sockets = new ArrayList<>();

    /**
     * create runs onCreate, then startCommand(0, 1) delivers a start with no flags and start id 1;
     * the controller is kept so the service can be destroyed later.
     */
    static void startSocket() {
        sockets.add(Robolectric.buildService(ImSocketService.class).create().startCommand(0, 1));
    }

    @After
    public void stopSockets() {
        // Destroying every service and then clearing the list keeps the static list from carrying
        // controllers into the next test.
        for (ServiceController<ImSocketService> socket : sockets) socket.destroy();
        sockets.clear();
    }

    static IMChatActivity open(UserInfo me, String friend) {
        return Users.start(IMChatActivity.class, new Intent().putExtra("master", me.getId()).putExtra("avator", "")
                .putExtra("chat_type", "friend").putExtra("chat_friend", friend).putExtra("chat_friendNick", "友"));
    }

    /**
     * getChildCount counts only laid-out rows, so the string covers the rows on screen, top to
     * bottom.
     */
    static String shown(IMChatActivity chat) {
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.chat_list);
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            View content = row.findViewById(R.id.chat_content);
            // A row whose chat_content is not visible is taken to be a sticker.
            texts.append(content.getVisibility() == View.VISIBLE ? ((TextView) content).getText() : "[sticker]").append(";");
        }
        return texts.toString();
    }

    /**
     * The app sends a text and a sticker and shows both; the peer then receives them in order as
     * two frames. The text goes from me to the peer, and the sticker has contentType pic and url
     * tu_01.
     */
    @Test
    public void sendsTextAndSticker() throws Exception {
        UserInfo a = Users.create("甲");
        Peer b = new Peer(Users.create("乙"));
        UserInfo me = Users.login(a);
        startSocket();
        IMChatActivity chat = open(me, b.id);
        ((EditText) chat.findViewById(R.id.chat_input)).setText("你好");
        chat.findViewById(R.id.chat_send).performClick();
        chat.findViewById(R.id.chat_emotion).performClick();
        // Idling lets the emotion panel lay out its pages before the test reaches into its first
        // grid.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View emotions = ((ViewGroup) chat.findViewById(R.id.emotion_container)).getChildAt(0);
        // Walks container → first child → its first child → first child to reach the first sticker
        // page's GridView.
        GridView page = (GridView) ((ViewGroup) ((ViewGroup) emotions).getChildAt(0)).getChildAt(0);
        page.performItemClick(null, 0, 0);
        chat.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("你好;[sticker];", shown(chat));

        // Read in send order: the text frame first, then the sticker frame.
        JSONObject text = b.message(), sticker = b.message();
        assertEquals(me.getId() + ">" + b.id + " 你好", text.getString("fromuser") + ">" + text.getString("touser") + " " + text.getString("content"));
        assertEquals("pic tu_01", sticker.getString("contentType") + " " + sticker.getString("url"));
    }

    /**
     * A message sent while the app is offline and one sent while the chat is open both appear.
     * Reopening the chat shows them again from local storage, and the first stored message is
     * marked "read".
     */
    @Test
    public void receivesStoresAndKeepsHistory() throws Exception {
        Peer a = new Peer(Users.create("甲"));
        final UserInfo me = Users.login(Users.create("乙"));
        a.send(me.getId(), "txt", "早上好", "");  // held by the server until the app connects
        startSocket();
        final IMChatActivity chat = open(me, a.id);
        a.send(me.getId(), "pic", "[表情]", "up_02");
        Users.waitFor(() -> shown(chat).equals("早上好;[sticker];"));
        chat.finish();

        IMChatActivity again = open(me, a.id);
        assertEquals("早上好;[sticker];", shown(again));
        // Fetches the first page of up to 20 stored messages for this pair and checks the state of
        // the first one.
        assertEquals("read", IMChatManager.getInstance(again).getChatMessages(me.getId(), "friend", a.id, 0, 20).get(0).getMsgState());
    }

    /**
     * A second login of the same account from a raw peer makes the app start ApplyHintActivity
     * with type "logout".
     */
    @Test
    public void secondLoginElsewhereOpensHint() throws Exception {
        UserInfo a = Users.create("丁");
        final UserInfo me = Users.login(a);
        startSocket();
        Peer other = new Peer(Users.create("戊"));
        other.send(me.getId(), "txt", "在线吗", "");  // once it is stored, the app is connected
        Users.waitFor(() -> IMChatManager.getInstance(RuntimeEnvironment.getApplication())
                .getChatMessages(me.getId(), "friend", other.id, 0, 1).size() == 1);
        // The constructor completes a full socket login for the same account the app is using.
        new Peer(a);
        final Intent[] hint = new Intent[1];
        Users.waitFor(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Other activity starts may be queued first; they are consumed and skipped until the
            // hint screen appears.
            if (next != null && next.getComponent().getClassName().endsWith("ApplyHintActivity")) hint[0] = next;
            return hint[0] != null;
        });
        assertEquals("logout", hint[0].getStringExtra("type"));
    }

    /**
     * A sent message is collected through the long-press dialog's ll_content4 entry. It then
     * appears in the collect list, and its info screen shows the text, with hongbao visible and
     * search_plate finishing the screen.
     */
    @Test
    public void collectedMessageOpensInfo() throws Exception {
        UserInfo me = Users.loggedIn("丙");
        IMChatActivity chat = open(me, "20001");
        ((EditText) chat.findViewById(R.id.chat_input)).setText("要收藏的话");
        chat.findViewById(R.id.chat_send).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((RecyclerView) chat.findViewById(R.id.chat_list)).getChildAt(0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_content4).performClick();

        ChatCollectActivity collect = Users.start(ChatCollectActivity.class, null);
        ListView list = (ListView) collect.findViewById(R.id.collect_list);
        // performItemClick needs a row view, so one is built from the adapter for position 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent info = shadowOf(collect).getNextStartedActivity();
        ChatCollectInfoActivity shownInfo = Users.start(ChatCollectInfoActivity.class, info);
        assertEquals("要收藏的话", ((TextView) shownInfo.findViewById(R.id.rl_location)).getText().toString());
        assertEquals(View.VISIBLE, shownInfo.findViewById(R.id.hongbao).getVisibility());
        shownInfo.findViewById(R.id.search_plate).performClick();      // 返回
        assertTrue(shownInfo.isFinishing());
    }

    /**
     * 25 notices are saved straight into storage, one minute apart. The screen shows a first page
     * of 20, and scrolling to the last row loads the remaining 5. Scrolling further and idling one
     * second must not load anything more, and the list keeps save order.
     */
    @Test
    public void noticeListPages() throws Exception {
        IMChatManager store = IMChatManager.getInstance(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 25; i++) {
            ChatMessage cm = new ChatMessage();
            cm.master = cm.touser = "30001";
            cm.fromuser = "notice";
            cm.type = "notice";
            // The minute is zero-padded, so i = 5 gives "10:05:00" and times sort in the order of
            // i.
            cm.time = String.format("2026-01-01 10:%02d:00", i);
            cm.extra = "{\"title\":\"通知" + i + "\",\"desc\":\"内容\"}";
            store.SaveChatMessage(cm);
        }
        ImNoticeActivity notice = Users.start(ImNoticeActivity.class, new Intent().putExtra("master", "30001")
                .putExtra("chat_type", "notice").putExtra("chat_friend", "notice"));
        final RecyclerView list = (RecyclerView) notice.findViewById(R.id.itemImage);
        assertEquals(20, list.getAdapter().getItemCount());
        list.smoothScrollToPosition(19);
        Users.waitFor(() -> list.getAdapter().getItemCount() == 25);
        list.smoothScrollToPosition(24);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // The activity's chatMsgs field is read by reflection to check the full backing list, not
        // just the rows on screen.
        List<ChatMessage> shown = ReflectionHelpers.getField(notice, "chatMsgs");
        assertEquals(25, shown.size());                     // the older page loaded once, above, oldest first
        // The closing quote in the check keeps "通知1" from matching inside "通知10" through "通知19".
        for (int i = 0; i < 25; i++) assertTrue(shown.get(i).extra.contains("通知" + i + "\""));
    }
}
