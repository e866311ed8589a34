/*
 * Runs MsgPushService under Robolectric against stub servers. Notices are posted through Stub to
 * port 20040, and they succeed only while the service keeps the user registered, so a notice that
 * gets through shows the service is online. The tests check the notification and list entry each
 * notice type leads to, logging out from a running or a fresh instance, and the push token
 * broadcast. The last test plays the server itself on a local socket, where frames are a length
 * prefix and a JSON body. Helpers run the main looper either without moving its clock (waitFor) or
 * by moving it on (advance).
 */
package com.veltera.baseim.service.teacher;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.veltera.baseim.manager.IMChatManager;
import com.veltera.baseim.model.UserInfo;
import com.veltera.baseim.utils.ContentUtils;
import com.veltera.im.MainActivity;
import com.veltera.im.R;
import com.veltera.im.activity.ImNoticeActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.concurrent.Callable;

import testutil.Stub;
import testutil.Users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The push service: register, notices as notifications and in the notice list, logout, the Huawei token, the frames. */
@RunWith(RobolectricTestRunner.class)
public class MsgPushServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<MsgPushService> service;
    private UserInfo me;

    @After
    public void destroy() {
        if (service != null) service.destroy();  // ends its queued reconnects
    }

    /** As LoginActivity does after login; the service runs with the intent it was started with. */
    private void start() {
        MsgPushService.startMsgPushService(app);
        // Builds the service from the intent that startMsgPushService queued, so the extras it
        // carries are part of what is tested.
        service = Robolectric.buildService(MsgPushService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    private JSONObject push(String title, String extraType) throws Exception {
        // The answer's success flag is false while no client is registered for this notice id.
        return Stub.post(20040, "push/push", "master", me.getNoticeId(), "title", title, "content", title + "内容", "extraType", extraType);
    }

    /** Posts the notice until the server has the user registered; returns the notice id. */
    private int pushWhenOnline(String title, String extraType) throws Exception {
        JSONObject[] answer = new JSONObject[1];
        // The one-element array lets the lambda keep the last answer, so the id is read from the
        // post that succeeded.
        Users.waitFor(() -> (answer[0] = push(title, extraType)).getBoolean("success"));
        return answer[0].getInt("id");
    }

    private Notification notification(int id) throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification may appear only after the service has handled the frame, so the main
        // looper is run until it is there.
        waitFor(() -> shadowOf(nm).getNotification(id) != null);
        return shadowOf(nm).getNotification(id);
    }

    private boolean stopped() {
        // Looks only at the next stopped-service intent, and only counts it when it names
        // MsgPushService.
        Intent stopped = shadowOf(app).getNextStoppedService();
        return stopped != null && stopped.getComponent().getClassName().equals(MsgPushService.class.getName());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Runs the main looper without moving its clock (no heartbeat or reconnect falls due). */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 500 rounds with a 20 ms sleep each, about 10 s, before the test fails. idle()
        // runs only tasks that are already due.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met in time");
    }

    @Test
    public void connectsAndRegistersAfterLogin() throws Exception {
        me = Users.loggedIn("上线者");
        // Posting fails before the service starts, so the later success can only come from the
        // service.
        assertFalse(push("未上线", "1").getBoolean("success"));
        start();
        pushWhenOnline("上线", "1");
    }

    @Test
    public void noticeBecomesNotificationOpeningWebPage() throws Exception {
        me = Users.loggedIn("收通知");
        start();
        Notification n = notification(pushWhenOnline("开会", "1"));
        assertEquals("开会", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("开会内容", n.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        // Tapping the notification opens the web page screen with the "push" extra set.
        assertEquals("com.welvorio.xq.baselib.activity.WebPageModule", tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("push", false));
    }

    @Test
    public void type2NoticeShowsInNoticeList() throws Exception {
        me = Users.loggedIn("圈友");
        start();
        pushWhenOnline("圈子通知", "2");
        // Notices of type 2 are stored under the "notice" conversation of the user, which the
        // notice list then shows.
        waitFor(() -> IMChatManager.getInstance(app).getChatMessages(me.getId(), "notice", "notice", 0, 1).size() == 1);
        MainActivity main = Users.start(MainActivity.class, null);
        main.findViewById(R.id.main_menu).performClick();
        main.findViewById(R.id.menu_notice).performClick();
        ImNoticeActivity list = Users.start(ImNoticeActivity.class, shadowOf(main).getNextStartedActivity());
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.itemImage);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("圈子通知:圈子通知内容", text(rows.getChildAt(0), R.id.notice_title) + ":" + text(rows.getChildAt(0), R.id.notice_desc));
    }

    @Test
    public void stopSendsLogoutAndStops() throws Exception {
        me = Users.loggedIn("下线者");
        start();
        pushWhenOnline("在线", "1");
        MsgPushService.stopMsgPushService(app);
        // The stop request is taken from the started-service queue and handed by hand to the
        // running instance as start id 2. Then the service must stop itself, and the server must
        // refuse notices for the user again.
        service.get().onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        waitFor(this::stopped);
        Users.waitFor(() -> !push("已下线", "1").getBoolean("success"));
    }

    @Test
    public void logoutFromAFreshInstance() throws Exception {
        me = Users.loggedIn("重启下线");
        start();
        pushWhenOnline("在线", "1");
        MsgPushService.stopMsgPushService(app);
        // A new instance that gets only the stop intent must still log the user out, although it
        // never registered.
        ServiceController<MsgPushService> fresh = Robolectric.buildService(MsgPushService.class, shadowOf(app).getNextStartedService()).create();
        try {
            fresh.startCommand(0, 1);
            waitFor(this::stopped);
            waitFor(() -> !push("已下线", "1").getBoolean("success"));
        } finally {
            fresh.destroy();
        }
    }

    @Test
    public void huaweiTokenIsStoredAndStartsService() throws Exception {
        me = Users.loggedIn("华为用户");
        // A registration broadcast with a device token must store it in the "im_settings"
        // preferences and start the service with the user's notice id as "master".
        app.sendBroadcast(new Intent("com.huawei.android.push.intent.REGISTRATION").putExtra("device_token", "hw-token"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hw-token", app.getSharedPreferences("im_settings", Context.MODE_PRIVATE).getString("huawei_token", null));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MsgPushService.class.getName(), started.getComponent().getClassName());
        assertEquals(me.getNoticeId(), started.getStringExtra("master"));
    }

    /** Moves the main looper's clock on by the seconds, a tenth at a time, letting the threads it starts run. */
    private static void advance(int seconds) throws Exception {
        // Ten steps per second of clock. For example, advance(4) makes 40 steps of 100 ms, and the
        // sleeps between them give the socket threads time to act.
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private static void send(OutputStream out, String json) throws Exception {
        byte[] body = json.getBytes("UTF-8");
        // A frame is a 4-byte big-endian length (ByteBuffer's default order) and then the UTF-8
        // body. The length counts bytes, not characters, so each Chinese character adds 3.
        out.write(ByteBuffer.allocate(4 + body.length).putInt(body.length).put(body).array());
    }

    @Test
    public void readerHandlesEachFrameType() throws Exception {
        // Port 0 takes any free port, and the 10 s timeout makes a missing connection fail the
        // test rather than hang it.
        ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName(Stub.HOST));
        server.setSoTimeout(10000);
        // The extras point the service at this socket: host, port as text, and master "m1".
        service = Robolectric.buildService(MsgPushService.class, new Intent().putExtra("notice", Stub.HOST)
                .putExtra("tzPoint", "" + server.getLocalPort()).putExtra("master", "m1")).create().startCommand(0, 1);
        Socket socket = server.accept();
        DataInputStream in = new DataInputStream(socket.getInputStream());
        // The first frame the service sends names the master it registers.
        assertEquals("m1", ContentUtils.readFrame(in).getString("master"));
        Users.waitFor(() -> in.available() > 0);  // 3 s later: the heartbeat
        // The next frame is the heartbeat, which is type 2.
        assertEquals(2, ContentUtils.readFrame(in).getInt("type"));
        OutputStream out = socket.getOutputStream();
        // Answers of types 0, 1, 2 and 4 with both flags, and type 4 with no payloads or with a
        // payload that has no extra. Only the last payload has extra type 1.
        for (String frame : new String[]{"{type:0,success:false}", "{type:1,success:true}", "{type:1,success:false}",
                "{type:2,success:true}", "{type:2,success:false}", "{type:4,success:false}",
                "{type:4,success:true,payloads:[{id:'6',title:'无附加',content:'无附加内容',time:'0'}]}",
                "{type:4,success:true,payloads:[{id:'7',title:'帧',content:'帧内容',time:'0',extra:{type:'1'}}]}"}) {
            send(out, frame);
        }
        // Notification 7 comes from the last frame, so it shows the reader went on past every
        // frame before it.
        assertEquals("帧内容", notification(7).extras.getString(Notification.EXTRA_TEXT));  // read on past all of them
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));  // away from the heartbeat's time
        // A body that is not JSON must make the service connect again once the clock moves on. Its
        // first frame on the new connection has type 1.
        send(out, "not json");
        Thread.sleep(300);
        advance(4);                                          // the bad body made it connect again
        Socket again = server.accept();
        assertEquals(1, ContentUtils.readFrame(new DataInputStream(again.getInputStream())).getInt("type"));
        Thread.sleep(300);
        // Moving the clock on again must bring no third connection, so one bad frame leads to one
        // reconnect only.
        advance(4);
        server.setSoTimeout(1000);
        try {
            server.accept();
            fail("the old reader made it connect once more");
        } catch (SocketTimeoutException expected) {
        }
        // A type 5 frame on the new connection makes the service stop itself.
        send(again.getOutputStream(), "{type:5,success:true}");
        waitFor(this::stopped);
        server.close();
    }
}
