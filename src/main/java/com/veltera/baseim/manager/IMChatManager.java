package com.veltera.baseim.manager;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.veltera.baseim.model.ChatMessage;
import com.veltera.baseim.screen.ShieldDaoImpl;
import com.veltera.baseim.utils.ChatDBHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The message layer: keeps messages in the store (ChatDBHelper), hands outgoing ones to ImSocketService
 * (LocalBroadcast ACTION_SEND) and announces incoming ones to the open chat screen (LocalBroadcast ACTION_RECEIVE),
 * or as a notification when no chat screen is showing. Both broadcasts carry the message as EXTRA_MESSAGE.
 */
public class IMChatManager {

    public static final String ACTION_SEND = "send_chatmessage";
    public static final String ACTION_RECEIVE = "receive_chatmessage";
    public static final String EXTRA_MESSAGE = "chatMessage";

    private static final IMChatManager instance = new IMChatManager();
    private Context context;

    public static IMChatManager getInstance(Context context) {
        instance.context = context.getApplicationContext();
        return instance;
    }

    /** Keeps a message in its master's history. */
    public long SaveChatMessage(ChatMessage cm) {
        SQLiteDatabase db = new ChatDBHelper(context).getWritableDatabase();
        long id = db.insert(ChatDBHelper.TABLE_HISTORY, null, toValues(cm));
        db.close();
        cm.id = id;
        return id;
    }

    /** Gives a message to the chat socket, which sends it to its receiver (a user or every member of a group). */
    public void sendNoticeBroadcast(ChatMessage cm) {
        Intent intent = new Intent(ACTION_SEND);
        intent.putExtra(EXTRA_MESSAGE, cm);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * A message that arrived on the chat socket: kept, unread, in the store of the logged-in user master, then shown
     * by the open chat screen or as a notification. Messages from a shielded or blacklisted friend are dropped.
     */
    public void receiveChatMessage(String master, ChatMessage cm) {
        if (cm.getType().equals("friend") && (new ShieldDaoImpl(context).queryThread(master, cm.getFromuser()).size() > 0
                || DBManager.getInstance().getBlacklist().queryThread(master, cm.getFromuser()).size() > 0)) {
            return;
        }
        cm.setMaster(master);
        cm.setMsgState("unread");
        cm.setProgress("true");
        cm.setPrompt("false");
        SaveChatMessage(cm);
        Intent intent = new Intent(ACTION_RECEIVE);
        intent.putExtra(EXTRA_MESSAGE, cm);
        if (!LocalBroadcastManager.getInstance(context).sendBroadcast(intent)) {
            showNotification(cm);
        }
    }

    private void showNotification(ChatMessage cm) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel("chat", "聊天消息", NotificationManager.IMPORTANCE_DEFAULT));
        }
        String text = cm.getContentType().equals("txt") || cm.getContentType().equals("notice") ? cm.getContent() : "[新消息]";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "chat")
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(cm.getType().equals("group") ? cm.getTousernick() : cm.getFromusernick())
                .setContentText(cm.getNickname() + ": " + text)
                .setAutoCancel(true);
        manager.notify((cm.getType() + cm.getTouser() + cm.getFromuser()).hashCode(), builder.build());
    }

    public void notificationCancelAll() {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    /**
     * Up to count messages of one conversation, oldest first, skipping the offset newest ones. A friend conversation
     * is every message between master and friend; a group conversation every message to the group.
     */
    public List<ChatMessage> getChatMessages(String master, String type, String friend, int offset, int count) {
        SQLiteDatabase db = new ChatDBHelper(context).getReadableDatabase();
        Cursor cursor = db.query(ChatDBHelper.TABLE_HISTORY, null, conversation(type), conversationArgs(master, type, friend),
                null, null, "_id DESC", offset + "," + count);
        List<ChatMessage> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            list.add(0, cursorToChatMessage(cursor));
        }
        cursor.close();
        db.close();
        return list;
    }

    /** Marks one conversation's messages read. */
    public void readChat(String master, String type, String friend) {
        ContentValues values = new ContentValues();
        values.put("msg_state", "read");
        SQLiteDatabase db = new ChatDBHelper(context).getWritableDatabase();
        db.update(ChatDBHelper.TABLE_HISTORY, values, conversation(type), conversationArgs(master, type, friend));
        db.close();
    }

    /** Deletes one message of the history. */
    public void deleteChatMessage(ChatMessage cm) {
        SQLiteDatabase db = new ChatDBHelper(context).getWritableDatabase();
        db.delete(ChatDBHelper.TABLE_HISTORY, "_id=?", new String[]{String.valueOf(cm.getId())});
        db.close();
    }

    /** Keeps a message's changed extra. */
    public void updateChatExtra(ChatMessage cm) {
        ContentValues values = new ContentValues();
        values.put("msg_extra", cm.getExtra());
        SQLiteDatabase db = new ChatDBHelper(context).getWritableDatabase();
        db.update(ChatDBHelper.TABLE_HISTORY, values, "_id=?", new String[]{String.valueOf(cm.getId())});
        db.close();
    }

    /** Deletes the whole conversation of master with cm's friend (cm.fromuser) or group (cm.touser). */
    public void deleteChat(String master, ChatMessage cm) {
        String friend = cm.getType().equals("group") ? cm.getTouser() : cm.getFromuser();
        SQLiteDatabase db = new ChatDBHelper(context).getWritableDatabase();
        db.delete(ChatDBHelper.TABLE_HISTORY, conversation(cm.getType()), conversationArgs(master, cm.getType(), friend));
        db.close();
    }

    /** A friend was deleted: the conversation with cm.fromuser and the chat settings for that friend go. */
    public void deleteChatFriend(String master, ChatMessage cm) {
        deleteChat(master, cm);
        SQLiteDatabase db = new ChatDBHelper(context).getWritableDatabase();
        for (String table : new String[]{"screen", "destory", "shield"}) {
            db.delete(table, "uid=? AND otherid=?", new String[]{master, cm.getFromuser()});
        }
        db.close();
    }

    /** The friend cm.fromuser now shows under the remark cm.fromusernick in master's messages. */
    public void updateUserRemark(String master, ChatMessage item) {
        SQLiteDatabase db = new ChatDBHelper(context).getWritableDatabase();
        for (String table : new String[]{ChatDBHelper.TABLE_HISTORY, ChatDBHelper.TABLE_RECENT}) {
            ContentValues from = new ContentValues();
            from.put("msg_fromnick", item.getFromusernick());
            from.put("msg_nickname", item.getFromusernick());
            db.update(table, from, "username=? AND msg_type=? AND msg_from=?", new String[]{master, item.getType(), item.getFromuser()});
            ContentValues to = new ContentValues();
            to.put("msg_tonick", item.getFromusernick());
            db.update(table, to, "username=? AND msg_type=? AND msg_to=?", new String[]{master, item.getType(), item.getFromuser()});
        }
        db.close();
    }

    /**
     * A pushed notice (type "friends_notice", fromusernick = title) becomes the latest entry of master's notice
     * conversation, and is kept in the history of that conversation as ImNoticeActivity lists it: type "notice" from
     * "notice" to master, with extra {"title","desc"}.
     */
    public void saveFriendsNoticetoRecent(ChatMessage cm) {
        SQLiteDatabase db = new ChatDBHelper(context).getWritableDatabase();
        db.delete(ChatDBHelper.TABLE_RECENT, "username=? AND msg_type=?", new String[]{cm.getMaster(), cm.getType()});
        db.insert(ChatDBHelper.TABLE_RECENT, null, toValues(cm));
        db.close();
        cm.setType("notice");
        cm.setFromuser("notice");
        cm.setTouser(cm.getMaster());
        try {
            cm.setExtra(new JSONObject().put("title", cm.getFromusernick()).put("desc", cm.getContent()).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        cm.setMsgState("unread");
        SaveChatMessage(cm);
    }

    /** Keeps a copy of the message among master's collected messages. */
    public void collectChatMessage(String master, ChatMessage cm) {
        ContentValues values = toValues(cm);
        values.put("username", master);
        SQLiteDatabase db = new ChatDBHelper(context).getWritableDatabase();
        db.insert(ChatDBHelper.TABLE_COLLECT, null, values);
        db.close();
    }

    /** master's collected messages, newest first; with a keyword only those whose text or label contains it. */
    public List<ChatMessage> getCollectMessages(String master, String keyword) {
        SQLiteDatabase db = new ChatDBHelper(context).getReadableDatabase();
        Cursor cursor;
        if (keyword == null) {
            cursor = db.query(ChatDBHelper.TABLE_COLLECT, null, "username=?", new String[]{master}, null, null, "_id DESC");
        } else {
            String like = "%" + keyword + "%";
            cursor = db.query(ChatDBHelper.TABLE_COLLECT, null, "username=? AND (msg_content LIKE ? OR msg_label LIKE ?)",
                    new String[]{master, like, like}, null, null, "_id DESC");
        }
        List<ChatMessage> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            list.add(cursorToChatMessage(cursor));
        }
        cursor.close();
        db.close();
        return list;
    }

    /** Sets the label of a collected message. */
    public void updateCollectLabel(ChatMessage cm, String label) {
        ContentValues values = new ContentValues();
        values.put("msg_label", label);
        SQLiteDatabase db = new ChatDBHelper(context).getWritableDatabase();
        db.update(ChatDBHelper.TABLE_COLLECT, values, "_id=?", new String[]{String.valueOf(cm.getId())});
        db.close();
    }

    public ChatMessage cursorToChatMessage(Cursor cursor) {
        ChatMessage cm = new ChatMessage();
        cm.id = cursor.getLong(cursor.getColumnIndex("_id"));
        cm.master = text(cursor, "username");
        cm.type = text(cursor, "msg_type");
        cm.fromuser = text(cursor, "msg_from");
        cm.fromusernick = text(cursor, "msg_fromnick");
        cm.touser = text(cursor, "msg_to");
        cm.tousernick = text(cursor, "msg_tonick");
        cm.avatar = text(cursor, "msg_avatar");
        cm.time = text(cursor, "msg_time");
        cm.clientId = text(cursor, "msg_clientid");
        cm.contentType = text(cursor, "msg_contenttype");
        cm.content = text(cursor, "msg_content");
        cm.extra = text(cursor, "msg_extra");
        cm.url = text(cursor, "msg_url");
        cm.thumbnailUrl = text(cursor, "msg_thumbnail");
        cm.msgState = text(cursor, "msg_state");
        cm.username = text(cursor, "msg_username");
        cm.nickname = text(cursor, "msg_nickname");
        cm.userIcon = text(cursor, "msg_usericon");
        cm.progress = text(cursor, "msg_progress");
        cm.prompt = text(cursor, "msg_prompt");
        cm.label = text(cursor, "msg_label");
        return cm;
    }

    private static String text(Cursor cursor, String column) {
        String value = cursor.getString(cursor.getColumnIndex(column));
        return value == null ? "" : value;
    }

    private static ContentValues toValues(ChatMessage cm) {
        ContentValues values = new ContentValues();
        values.put("username", cm.getMaster());
        values.put("msg_type", cm.getType());
        values.put("msg_from", cm.getFromuser());
        values.put("msg_fromnick", cm.getFromusernick());
        values.put("msg_to", cm.getTouser());
        values.put("msg_tonick", cm.getTousernick());
        values.put("msg_avatar", cm.getAvatar());
        values.put("msg_time", cm.getTime());
        values.put("msg_clientid", cm.getClientId());
        values.put("msg_contenttype", cm.getContentType());
        values.put("msg_content", cm.getContent());
        values.put("msg_extra", cm.getExtra());
        values.put("msg_url", cm.getUrl());
        values.put("msg_thumbnail", cm.getThumbnailUrl());
        values.put("msg_state", cm.getMsgState());
        values.put("msg_username", cm.getUsername());
        values.put("msg_nickname", cm.getNickname());
        values.put("msg_usericon", cm.getUserIcon());
        values.put("msg_progress", cm.getProgress());
        values.put("msg_prompt", cm.getPrompt());
        values.put("msg_label", cm.getLabel());
        return values;
    }

    private static String conversation(String type) {
        return type.equals("group") ? "username=? AND msg_type=? AND msg_to=?"
                : "username=? AND msg_type=? AND ((msg_from=? AND msg_to=?) OR (msg_from=? AND msg_to=?))";
    }

    private static String[] conversationArgs(String master, String type, String friend) {
        return type.equals("group") ? new String[]{master, type, friend}
                : new String[]{master, type, master, friend, friend, master};
    }
}
