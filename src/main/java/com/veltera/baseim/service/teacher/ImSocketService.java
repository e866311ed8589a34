/*
 * A single reader thread loops while running: one connection through receive, then a
 * RECONNECT_DELAY wait, then again. Every outgoing frame passes through the synchronized write,
 * which either writes to the current stream or queues the frame in pending. receive takes the same
 * lock to install the stream, send the login and flush the queue, so queued frames always follow
 * the login. closeSocket nulls the stream under the lock, so writes made between connections queue
 * instead of failing.
 */
package com.veltera.baseim.service.teacher;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.veltera.baseim.BaseApplication;
import com.veltera.baseim.manager.IMChatManager;
import com.veltera.baseim.model.ChatMessage;
import com.veltera.baseim.model.UserInfo;
import com.veltera.baseim.socket.PushSocketThread;
import com.veltera.baseim.utils.CommonUtil;
import com.veltera.baseim.utils.ContentUtils;
import com.veltera.baseim.utils.LogUtil;
import com.veltera.baseim.utils.MsgCache;

import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The chat connection of the logged-in user: logs in on the socket at the user's notice/tzPoint, hands each incoming
 * message to IMChatManager (kept, then shown), sends the messages that IMChatManager.sendNoticeBroadcast gives it (kept
 * until connected), and when the server says the account logged in elsewhere forgets the stored user, opens
 * ApplyHintActivity (type "logout") and stops.
 * Frames: see ContentUtils. A lost connection is made again after 3 s.
 */
public class ImSocketService extends Service {

    private static final String TAG = "ImSocketService";
    private static final long RECONNECT_DELAY = 3000;
    /**
     * Volatile because the reader thread clears it on a logged-elsewhere frame and onDestroy
     * clears it on the main thread, while both loops read it.
     */
    private volatile boolean running;
    private final PushSocketThread connection = new PushSocketThread();
    /**
     * Guarded by this; null whenever no connection is up, which makes write queue frames.
     */
    private DataOutputStream dos;
    /**
     * Replaced, not cleared, when flushed, so write may append to a fresh list while the old one
     * is still being sent.
     */
    private List<byte[]> pending = new ArrayList<>();
    private Thread reader;
    private UserInfo user;

    private BroadcastReceiver sendReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final ChatMessage cm = (ChatMessage) intent.getSerializableExtra(IMChatManager.EXTRA_MESSAGE);
            // Local broadcasts arrive on the main thread, so the socket write runs on its own
            // thread; it may block on the lock while receive is logging in.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    write(ContentUtils.ChatSend(cm));
                }
            }).start();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LocalBroadcastManager.getInstance(this).registerReceiver(sendReceiver, new IntentFilter(IMChatManager.ACTION_SEND));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Read again on each start; a blank id (BaseApplication returns an empty user when none is
        // stored) starts no thread, and a second start while running starts no second reader.
        user = BaseApplication.getUserInfo();
        if (!running && !CommonUtil.isBlank(user.getId())) {
            running = true;
            reader = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (running) {
                        receive();
                        if (running) {
                            try {
                                Thread.sleep(RECONNECT_DELAY);
                            } catch (InterruptedException e) {
                                return;
                            }
                        }
                    }
                }
            }, "ImSocket");
            reader.start();
        }
        return START_STICKY;
    }

    /** One connection: log in, then read frames until it ends. */
    private void receive() {
        try {
            // A failed connect returns at once, and finally closes the socket, so the loop retries
            // after the delay.
            if (!connection.SocketStart(user.getNotice(), user.getTzPoint(), user.getId())) {
                return;
            }
            // Holding the lock across the stream swap, the login and the flush stops a sender
            // thread from slipping a frame before the login; for example, two messages queued
            // while offline go out, in order, right after it.
            synchronized (this) {
                dos = connection.getDOS();
                write(ContentUtils.ChatLogin(user.getId(), user.getToken()));
                // The list is swapped before the loop because a failed write appends to pending,
                // which would change the list being iterated and throw
                // ConcurrentModificationException.
                List<byte[]> waiting = pending;
                pending = new ArrayList<>();
                for (byte[] frame : waiting) {
                    write(frame);
                }
            }
            DataInputStream dis = new DataInputStream(connection.getDIS());
            while (running) {
                // Any exception while reading ends this connection through the catch and finally,
                // and the loop reconnects.
                JSONObject frame = ContentUtils.readFrame(dis);
                int type = frame.optInt("type");
                if (type == ContentUtils.TYPE_CHAT_MESSAGE) {
                    // getJSONObject throws when "message" is missing or not an object, which also
                    // ends the connection.
                    ChatMessage cm = ChatMessage.getInstanceFromJson(frame.getJSONObject("message"));
                    IMChatManager.getInstance(this).receiveChatMessage(user.getId(), cm);
                } else if (type == ContentUtils.TYPE_LOGGED_ELSEWHERE) {
                    // Cleared first so that neither loop reconnects after the socket is closed in
                    // finally.
                    running = false;
                    MsgCache.get(this).remove("user_info");
                    Intent intent = new Intent();
                    intent.setClassName(this, "com.veltera.im.activity.ApplyHintActivity");
                    intent.putExtra("type", "logout");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    stopSelf();
                } else if (type == ContentUtils.TYPE_CHAT_LOGIN && !frame.optBoolean("success")) {
                    LogUtil.d(TAG, "login refused: " + frame.optString("msg"));
                }
            }
        } catch (Exception e) {
            LogUtil.d(TAG, "connection ended: " + e.getMessage());
        } finally {
            closeSocket();
        }
    }

    /** Sends a frame, or keeps it until the connection is made again. */
    private synchronized void write(byte[] frame) {
        try {
            if (dos == null) {
                pending.add(frame);
            } else {
                dos.write(frame);
                dos.flush();
            }
        } catch (IOException e) {
            // A frame whose write failed is queued again and is sent after the next login.
            pending.add(frame);
            LogUtil.d(TAG, "send failed: " + e.getMessage());
        }
    }

    private void closeSocket() {
        // dos is nulled under the lock before the socket closes, so a concurrent write either
        // finishes on the old stream or queues.
        synchronized (this) {
            dos = null;
        }
        connection.close();
    }

    @Override
    public void onDestroy() {
        // running is cleared before the interrupt so the woken reader neither reconnects nor
        // sleeps again.
        running = false;
        closeSocket();
        if (reader != null) {
            reader.interrupt();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(sendReceiver);
        super.onDestroy();
    }
}
