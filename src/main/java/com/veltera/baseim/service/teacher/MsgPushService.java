/*
 * Keeps a long-lived socket to a push server for the signed-in user and turns server frames into
 * system notifications and, for some payloads, saved chat records. Static helpers start the
 * service with host, port and master values taken from the cached user_info object, and
 * onStartCommand stores them and connects on a worker thread. After a successful register it runs
 * a reader thread over the shared PushSocketThread instance and a heartbeat every three seconds,
 * except on three listed manufacturers, where it stops itself instead. A failed connect, a failed
 * heartbeat or a broken read posts CONNECT_SERVIE_ACTION to retry three seconds later. A start
 * intent carrying the logout extra sends a logout frame, and the service then stops itself.
 */
package com.veltera.baseim.service.teacher;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.veltera.baseim.BaseApplication;
import com.veltera.baseim.R;
import com.veltera.baseim.manager.IMChatManager;
import com.veltera.baseim.model.ChatMessage;
import com.veltera.baseim.model.MessageEntity;
import com.veltera.baseim.model.UserInfo;
import com.veltera.baseim.socket.PushSocketThread;
import com.veltera.baseim.utils.CommonUtil;
import com.veltera.baseim.utils.ContentUtils;
import com.veltera.baseim.utils.LogUtil;
import com.veltera.baseim.utils.MsgCache;
import com.veltera.baseim.utils.ToastUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.SocketException;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知服务
 */
public class MsgPushService extends Service {

    /**
     * Message code posted to handler to ask for a reconnect; every place that posts it uses
     * HEART_BEAT_RATE as the delay, so a dropped connection is retried about 3000 ms after the
     * failure.
     */
    public static final int CONNECT_SERVIE_ACTION = 100;
    public static final int HEART_BEAT_ACTION = 200;
    private static final long HEART_BEAT_RATE = 3000;//每隔3秒进行一次对长连接的心跳检测
    private static final String TAG = MsgPushService.class.getName();
    /**
     * Static, so the host and port from the latest start intent are shared by every instance and
     * by the reconnect path, while master is per instance and is cleared in onDestroy.
     */
    private static String HOST = "";
    private static String PORT = "";
    public static final String IM_SERVICE_PACKAGE = TAG;
    /**
     * Set from PushSocketThread.getInstance() in connect and logout, so the reader, the heartbeat
     * and sendMsg all use the same singleton connection.
     */
    private PushSocketThread socket;
    private LocalBroadcastManager localBroadcastManager;
    private String master;
    /**
     * Refreshed from the socket on each sendMsg call rather than kept from connect time.
     */
    private DataOutputStream dos = null;
    private Thread thread = null;

    /**
     * A Service is created on the main thread, so this handler runs there; the connect is moved to
     * a new thread because it does socket I/O. Only CONNECT_SERVIE_ACTION is handled, and it
     * connects only while host, port and master are all non-blank.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CONNECT_SERVIE_ACTION:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (!CommonUtil.isBlank(HOST) && !CommonUtil.isBlank(PORT) && !CommonUtil.isBlank(master))
                                connect();
                        }
                    }).start();
                    break;
            }
        }
    };


    /**
     * Passes the cached notice, tzPoint and noticeId values as the host, port and master extras
     * that onStartCommand reads. Nothing is sent when CommonUtil.isWorked reports a service under
     * this class name as running or when no user_info is cached. From API 26 the start goes
     * through startForegroundService, which is why onCreate promotes the service with
     * startForeground.
     */
    public static void startMsgPushService(Context context) {
        LogUtil.d(TAG, "startImService: ");
        if (!CommonUtil.isWorked(context, IM_SERVICE_PACKAGE)) {
            UserInfo userinfo = (UserInfo) MsgCache.get(context).getAsObject("user_info");
            if (!CommonUtil.isBlank(userinfo)) {
                Intent intent = new Intent(context, MsgPushService.class);
                intent.putExtra("notice", userinfo.getNotice())
                        .putExtra("tzPoint", userinfo.getTzPoint())
                        .putExtra("master", userinfo.getNoticeId());
                if (android.os.Build.VERSION.SDK_INT >= 26) {
                    context.startForegroundService(intent);
                    LogUtil.d(TAG, "startForegroundService: ");
                } else {
                    context.startService(intent);
                    LogUtil.d(TAG, "startService: ");
                }
            }
        }
    }

    /**
     * Stops by starting: the same extras plus logout=logout send onStartCommand down the logout
     * path, and the service stops itself after the logout frame. Without cached user_info no
     * intent is sent and the service keeps running.
     */
    public static void stopMsgPushService(Context context) {
        Intent intent = new Intent(context, MsgPushService.class);
        UserInfo userinfo = (UserInfo) MsgCache.get(context).getAsObject("user_info");
        if (!CommonUtil.isBlank(userinfo)) {
            intent.putExtra("logout", "logout");
            intent.putExtra("notice", userinfo.getNotice())
                    .putExtra("tzPoint", userinfo.getTzPoint())
                    .putExtra("master", userinfo.getNoticeId());
            if (android.os.Build.VERSION.SDK_INT >= 26) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        throw null;
    }

    /**
     * On API 26 and later a channel is created and startForeground is called with a bare
     * notification, as the platform requires soon after startForegroundService. The local receiver
     * is registered here and unregistered in onDestroy.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.d(TAG, "onCreate: ");
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel("PushService", "Push服务", NotificationManager.IMPORTANCE_HIGH);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(mChannel);
            Notification notification = new Notification.Builder(getApplicationContext(), "PushService").build();
            startForeground(100, notification);
        }
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        pushReceiver = new MsgPushReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("send_chatmessage");
        localBroadcastManager.registerReceiver(pushReceiver, intentFilter);

    }

    /**
     * Each start overwrites HOST, PORT and master from the extras before either branch runs, so
     * the logout path also uses the latest values. Both branches run on a new thread because they
     * may open or write to a socket. START_REDELIVER_INTENT makes the system redeliver the last
     * intent if the process is killed, so the extras come back and the service connects again.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.d(TAG, "onStartCommand: ");
        HOST = intent.getStringExtra("notice");
        PORT = intent.getStringExtra("tzPoint");
        master = intent.getStringExtra("master");
        if (intent.getStringExtra("logout") != null && intent.getStringExtra("logout").equals("logout")) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // On these three manufacturers logout() always runs, which calls SocketStart
                    // again before writing the logout frame, whatever state socket is in.
                    if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) { // 判断为小米
                        logout();
                    } else if (Build.MANUFACTURER.equalsIgnoreCase("HUAWEI")) { // 判断为华为
                        logout();
                    } else if (Build.MANUFACTURER.equalsIgnoreCase("Meizu")) { // 判断为魅族
                        logout();
                    } else if (socket != null && socket.isConnected()) {
                        sendMsg(ContentUtils.TYPE_LOGOUT);
                    } else {
                        // This instance never connected (started only to log out): connect first.
                        logout();
                    }
                }
            }).start();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (!CommonUtil.isBlank(HOST) && !CommonUtil.isBlank(PORT) && !CommonUtil.isBlank(master))
                        connect();
                }
            }).start();
        }
        return START_REDELIVER_INTENT;
    }

    /**
     * Clears any queued heartbeat first, so a reconnect does not leave two heartbeat chains. If
     * SocketStart fails, a reconnect is queued 3000 ms later. If it succeeds but the socket is not
     * connected or the register write fails, nothing is retried here.
     */
    private void connect() {
        mHandler.removeCallbacks(heartBeatRunnable);
        socket = PushSocketThread.getInstance();
        LogUtil.d(TAG, "connect: " + HOST + " " + PORT + " " + master);
        if (socket.SocketStart(HOST, PORT, master)) {
            if (socket.isConnected()) {
                if (sendMsg(ContentUtils.TYPE_REGISTER)) {
                    // On these three manufacturers the service stops right after registering, and
                    // neither the reader thread nor the heartbeat starts.
                    if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) { // 判断为小米
                        stopService(new Intent(getApplication(), MsgPushService.class));
                    } else if (Build.MANUFACTURER.equalsIgnoreCase("HUAWEI")) { // 判断为华为
                        stopService(new Intent(getApplication(), MsgPushService.class));
                    } else if (Build.MANUFACTURER.equalsIgnoreCase("Meizu")) { // 判断为魅族
                        stopService(new Intent(getApplication(), MsgPushService.class));
                    } else {
                        // The reader thread blocks in ReceiveMsg on the socket's input. The first
                        // heartbeat goes out 3000 ms later, and each successful one queues the
                        // next.
                        thread = new Thread(null, doThread, "Push");
                        thread.start();
                        mHandler.removeCallbacks(heartBeatRunnable);
                        mHandler.postDelayed(heartBeatRunnable, HEART_BEAT_RATE);
                    }
                }
            }
        } else {
            LogUtil.d(TAG, "connect: 重新连接服务器 ");
            handler.sendEmptyMessageDelayed(CONNECT_SERVIE_ACTION, HEART_BEAT_RATE);
        }
    }

    /**
     * Created with the no-argument constructor, so it also posts to the main looper;
     * heartBeatRunnable only starts a HeartBeatThread, which keeps the socket write off that
     * thread.
     */
    private Handler mHandler = new Handler();
    private Runnable heartBeatRunnable = new Runnable() {
        @Override
        public void run() {
            new HeartBeatThread().start();
        }
    };

    /**
     * Does one heartbeat write. On success the next one is queued 3000 ms out, after any queued
     * copy is removed so that only one chain exists. On failure the chain stops and a reconnect is
     * queued instead; a write that fails at t=9 s leads to connect running around t=12 s.
     */
    public class HeartBeatThread extends Thread {
        public void run() {
            super.run();
            if (sendMsg(ContentUtils.TYPE_HEARTBEAT)) {
                mHandler.removeCallbacks(heartBeatRunnable);
                mHandler.postDelayed(heartBeatRunnable, HEART_BEAT_RATE);
                LogUtil.d(TAG, "run: 发送心跳成功");
            } else {
                mHandler.removeCallbacks(heartBeatRunnable);
                handler.sendEmptyMessageDelayed(CONNECT_SERVIE_ACTION, HEART_BEAT_RATE);
                LogUtil.d(TAG, "run: 发送心跳失败");
            }
        }
    }

    /**
     * Body of the Push reader thread started in connect; it returns only when ReceiveMsg stops on
     * an error or a bad frame.
     */
    private Runnable doThread = new Runnable() {
        @Override
        public void run() {
            LogUtil.d(TAG, "run: running! ");
            ReceiveMsg();
        }
    };

    /**
     * Used when the service may hold no connection: it calls SocketStart with the current host,
     * port and master and sends the logout frame only if that connects. If SocketStart fails,
     * nothing is sent and no stop is requested here.
     */
    private void logout() {
        socket = PushSocketThread.getInstance();
        LogUtil.d(TAG, "logout: " + HOST + " " + PORT + " " + master);
        if (socket.SocketStart(HOST, PORT, master)) {
            if (socket.isConnected()) {
                sendMsg(ContentUtils.TYPE_LOGOUT);
            }
        }
    }


    /**
     * Returns true only when the frame for the given type was written without an exception. Any
     * other type, or a missing or disconnected socket, returns false without writing. An
     * IOException from getDOS is caught by the outer handler and also gives false.
     */
    private boolean sendMsg(int type) {
        boolean flag = false;
        try {
            if (socket != null && socket.isConnected()) {
                dos = socket.getDOS();
                if (type == ContentUtils.TYPE_REGISTER) {
                    LogUtil.d(TAG, "sendMsg: 注册");
                    try {
                        dos.write(ContentUtils.Register(master));
                        flag = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.d(TAG, "sendMsg: e " + e.getMessage());
                    }
                } else if (type == ContentUtils.TYPE_HEARTBEAT) {
                    LogUtil.d(TAG, "sendMsg: 心跳");
                    try {
                        dos.write(ContentUtils.PushHeartbeat(master));
                        flag = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.d(TAG, "sendMsg: e " + e.getMessage());
                    }
                } else if (type == ContentUtils.TYPE_LOGOUT) {
                    LogUtil.d(TAG, "sendMsg: 注销");
                    // A logout stops the service whether the write succeeds or fails, so callers
                    // never stop it themselves.
                    try {
                        dos.write(ContentUtils.Logout(master));
                        flag = true;
                        stopService(new Intent(getApplication(), MsgPushService.class));
                    } catch (Exception e) {
                        e.printStackTrace();
                        flag = false;
                        stopService(new Intent(getApplication(), MsgPushService.class));
                        LogUtil.d(TAG, "sendMsg: e " + e.getMessage());
                    }
                }
            } else {
                LogUtil.d(TAG, "sendMsg: ");
            }
        } catch (IOException e) {
            e.printStackTrace();
            LogUtil.d(TAG, "sendMsg: e " + e.getMessage());
        }
        return flag;
    }

    /**
     * Each frame is a 4-byte big-endian length read by readInt, followed by that many UTF-8 bytes
     * of JSON with an int type and a boolean success. Every error that ends the loop queues a
     * reconnect 3000 ms later and lets this thread finish, because connect starts a fresh reader.
     */
    private void ReceiveMsg() {

        DataInputStream dis;
        byte buf[] = new byte[1024];
        try {
            int ping = 0;
            dis = new DataInputStream(socket.getDIS());
            while (true) {//每条消息以4字节长度开头
                int dataLength = dis.readInt();

                // 5 * 1024 * 1024 = 5,242,880 bytes; a longer frame throws here, and the outer
                // catch(Exception) turns that into a reconnect.
                if (dataLength > 5 * 1024 * 1024) {
                    throw new IllegalStateException("oom");
                }
                // The buffer only grows. It starts at 1024 bytes, and a 3000-byte frame swaps in a
                // 3000-byte array that later frames reuse. A negative length skips both the growth
                // and the read loop, leaving an empty string whose parse fails and leads to a
                // reconnect.
                if (buf.length < dataLength) {
                    buf = new byte[dataLength];
                }
                int length = 0;
                // read may return fewer bytes than asked, so this loops until dataLength bytes
                // have arrived. At end of stream it stops early, and only the bytes read so far
                // are decoded.
                while (length < dataLength) {
                    int read = dis.read(buf, length, (dataLength - length));
                    if (read == -1) {
                        break;
                    }
                    length += read;
                }
                String json = new String(buf, 0, length, "UTF-8");
                try {
                    LogUtil.d(TAG, "ReceiveMsg: command " + json);
                    JSONObject data = new JSONObject(json);
                    // getInt and getBoolean throw JSONException when type or success is absent,
                    // and that exception reaches the JSONException catch below.
                    int type = data.getInt("type");
                    boolean success = data.getBoolean("success");
                    if (type == 0) {
                        LogUtil.d(TAG, "ReceiveMsg: Error\n ");
                    } else if (type == ContentUtils.TYPE_REGISTER) {
                        if (success) {
                            LogUtil.d(TAG, "ReceiveMsg: 注册回执成功\n ");
                        } else {
                            LogUtil.d(TAG, "ReceiveMsg: 注册回执失败 ： ");
                        }
                    } else if (type == ContentUtils.TYPE_HEARTBEAT) {
                        if (success) {
                            ping = 0;
                            LogUtil.d(TAG, "ReceiveMsg: 心跳回执成功\n ");
                        } else {
                            ping += 0;
                            LogUtil.d(TAG, "ReceiveMsg: 心跳回执失败 ： \n ping " + ping);
                        }
                        if (3 <= 0)
                            handler.sendEmptyMessageDelayed(CONNECT_SERVIE_ACTION, HEART_BEAT_RATE);
                    } else if (type == 4) {
                        // Frames of this type carry a payloads array, which is handed on only when
                        // success is true.
                        if (success) {
                            LogUtil.d(TAG, "ReceiveMsg: 新消息接受成功\n ");
                            ConnectResponse(data);
                        } else {
                            LogUtil.d(TAG, "ReceiveMsg: 新消息接受失败 ： ");
                        }
                    } else if (type == ContentUtils.TYPE_LOGOUT) {
                        // A logout reply, successful or not, stops the heartbeat chain and the
                        // service.
                        if (success) {
                            mHandler.removeCallbacks(heartBeatRunnable);
                            stopService(new Intent(getApplication(), MsgPushService.class));
                            LogUtil.d(TAG, "ReceiveMsg: 注销成功\n ");
                        } else {
                            mHandler.removeCallbacks(heartBeatRunnable);
                            stopService(new Intent(getApplication(), MsgPushService.class));
                            LogUtil.d(TAG, "ReceiveMsg: 注销失败 ： ");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.d(TAG, "ReceiveMsg: e json " + e.getMessage());
                    handler.sendEmptyMessageDelayed(CONNECT_SERVIE_ACTION, HEART_BEAT_RATE);
                    // The reconnect starts a new reader; this one ends here.
                    return;
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
            LogUtil.d(TAG, "ReceiveMsg: error " + e.getMessage());
            handler.sendEmptyMessageDelayed(CONNECT_SERVIE_ACTION, HEART_BEAT_RATE);
        } catch (IOException e) {
            e.printStackTrace();
            LogUtil.d(TAG, "ReceiveMsg: error " + e.getMessage());
            handler.sendEmptyMessageDelayed(CONNECT_SERVIE_ACTION, HEART_BEAT_RATE);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            LogUtil.d(TAG, "ReceiveMsg: error " + e.getMessage());
            handler.sendEmptyMessageDelayed(CONNECT_SERVIE_ACTION, HEART_BEAT_RATE);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d(TAG, "ReceiveMsg: error " + e.getMessage());
            handler.sendEmptyMessageDelayed(CONNECT_SERVIE_ACTION, HEART_BEAT_RATE);
        }
    }

    /**
     * Each payload becomes a MessageEntity that is always shown as a notification, and only
     * payloads whose extra.type is "2" are also saved. A missing payloads array throws
     * JSONException, which is printed here, so the reader goes on to the next frame. Other
     * exceptions, such as a non-numeric id in showNotification, pass to ReceiveMsg's outer catch
     * and end the reader with a reconnect.
     */
    private void ConnectResponse(final JSONObject result) {

        LogUtil.d(TAG, "ConnectResponse: result " + result);
        try {
            JSONArray payloads = result.getJSONArray("payloads");
            if (payloads != null) {
                int len = payloads.length();
                for (int i = 0; i < len; i++) {
                    JSONObject obj = payloads.optJSONObject(i);
                    MessageEntity message = new MessageEntity();
                    // optString gives an empty string for a missing key, so these fields are never
                    // null.
                    message.id = obj.optString("id");
                    message.title = obj.optString("title");
                    message.info = obj.optString("content");
                    message.ctime = obj.optString("time");
                    JSONObject extra = obj.optJSONObject("extra");
                    showNotification(message);
                    // extra comes from optJSONObject and is null when the payload has no extra
                    // object; such a payload is only shown.
                    if (extra != null && !CommonUtil.isBlank(extra.optString("type")) && extra.optString("type").equals("2"))
                        saveData(message, master);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //教师圈消息存入friends_notice表
    private void saveData(MessageEntity messageEntity, String master) {
        // The record takes its master from BaseApplication's user id. The payload title fills both
        // sender fields, and ctime goes through CommonUtil.getDateToString before IMChatManager
        // saves the record.
        LogUtil.d(TAG, "saveData: master " + master);
        LogUtil.d(TAG, "saveData: uid " + BaseApplication.getUserInfo().getId());
        ChatMessage cm = new ChatMessage();
        cm.setMaster(BaseApplication.getUserInfo().getId());
        cm.setTime(CommonUtil.getDateToString(messageEntity.ctime));
        cm.setFromusernick(messageEntity.title);
        cm.setFromuser(messageEntity.title);
        cm.setContent(messageEntity.info);
        cm.setType("friends_notice");
        IMChatManager.getInstance(BaseApplication.getInstance()).saveFriendsNoticetoRecent(cm);
    }


    /**
     * Posts to the main looper because a toast must be shown from a looper thread and this
     * service's worker threads have none; concatenating with "" makes a null content show as the
     * text null.
     */
    private void ToasthowShort(final String content) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showShort(getApplicationContext(), "" + content);
            }
        });
    }

    /**
     * Created and registered in onCreate; onDestroy checks it for null before unregistering.
     */
    public MsgPushReceiver pushReceiver;

    private void showNotification(MessageEntity msg) {
        Class activity = null;
        try {
            activity = Class.forName("com.welvorio.xq.baselib.activity.WebPageModule");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(getApplicationContext(), activity);
        intent.putExtra("push", true);
        // The request code is a random UUID hash, so each notification normally gets its own
        // PendingIntent, and FLAG_UPDATE_CURRENT does not rewrite an earlier one's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), UUID.randomUUID().hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification;
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // From API 26 a notification needs a channel; creating a channel that already exists does
        // not fail, so this runs for every notification.
        if (Build.VERSION.SDK_INT >= 26) {
            LogUtil.d(TAG, "notice: SDK >= 26");
            String CHANNEL_ONE_ID = "velteraIM";
            String CHANNEL_ONE_NAME = "美乐爱通知";
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ONE_ID, CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(mChannel);
            notification = new Notification.Builder(getApplicationContext())
                    .setChannelId(CHANNEL_ONE_ID)
                    .setTicker(msg.title)
                    .setContentTitle(msg.title)
                    .setContentText(msg.info)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .build();
        } else {
            LogUtil.d(TAG, "notice: SDK < 26");
            NotificationCompat.Builder b = new NotificationCompat.Builder(getApplicationContext());
            b.setTicker(msg.title)
                    .setContentTitle(msg.title)
                    .setContentText(msg.info)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);
            notification = b.build();
        }
        // The notification id is the payload id parsed as an int, so a later payload with the same
        // id replaces the earlier notification; an id that is not a decimal int throws
        // NumberFormatException.
        notificationManager.notify(Integer.parseInt(msg.id), notification);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d(TAG, "onDestroy: ");
        if (pushReceiver != null)
            localBroadcastManager.unregisterReceiver(pushReceiver);
        master = null;
        mHandler.removeCallbacks(heartBeatRunnable);
    }

    /**
     * Receives in-process broadcasts sent through LocalBroadcastManager with the action
     * send_chatmessage.
     */
    private class MsgPushReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                LogUtil.d(TAG, "onReceive: action " + action);
                if (action.equals("send_chatmessage")) {
                    intent.getExtras();
                }

            }
        }
    }
}
