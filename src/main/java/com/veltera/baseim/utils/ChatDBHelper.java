package com.veltera.baseim.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local message store. chat_history holds every message of every conversation, chat_collect the collected ones
 * and chat_recent the latest entry of a conversation; the four user tables hold the per-friend settings
 * (screen, destory, shield) and the blacklist as (uid, otherid) pairs. username is the user whose store it is.
 * Two threads that open a new store at once both run onCreate, so it creates only the tables not there yet.
 */
public class ChatDBHelper extends SQLiteOpenHelper {

    public static final String TABLE_HISTORY = "chat_history";
    public static final String TABLE_COLLECT = "chat_collect";
    public static final String TABLE_RECENT = "chat_recent";

    private static final String MESSAGE_COLUMNS = "(_id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT, msg_type TEXT,"
            + " msg_from TEXT, msg_fromnick TEXT, msg_to TEXT, msg_tonick TEXT, msg_avatar TEXT, msg_time TEXT,"
            + " msg_clientid TEXT, msg_contenttype TEXT, msg_content TEXT, msg_extra TEXT, msg_url TEXT,"
            + " msg_thumbnail TEXT, msg_state TEXT, msg_username TEXT, msg_nickname TEXT, msg_usericon TEXT,"
            + " msg_progress TEXT, msg_prompt TEXT, msg_label TEXT)";

    public ChatDBHelper(Context context) {
        super(context, "im_chat.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_HISTORY + MESSAGE_COLUMNS);
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_COLLECT + MESSAGE_COLUMNS);
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_RECENT + MESSAGE_COLUMNS);
        for (String table : new String[]{"screen", "destory", "shield", "blacklist"}) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, otherid TEXT)");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
