/*
 * Stores per-friend settings as rows of (uid, otherid) in one named table of ChatDBHelper. Each
 * call opens the database, runs one statement and closes it, so no connection stays open between
 * calls.
 */
package com.veltera.baseim.screen;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.veltera.baseim.utils.ChatDBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A UserDao over one of the (uid, otherid) tables of ChatDBHelper.
 */
public class UserTableDao implements UserDao {

    /**
     * Built on the application context, so the dao can outlive the screen that created it.
     */
    private ChatDBHelper helper;
    private String table;

    public UserTableDao(Context context, String table) {
        this.helper = new ChatDBHelper(context.getApplicationContext());
        this.table = table;
    }

    @Override
    public void insertThread(User user) {
        // Deleting the pair first leaves at most one row per (uid, otherid) when writes go through
        // here, so inserting twice keeps one row.
        deleteThread(user.uid, user.otherId);
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("uid", user.uid);
        values.put("otherid", user.otherId);
        db.insert(table, null, values);
        db.close();
    }

    @Override
    public void deleteThread(String uid, String otherId) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete(table, "uid=? AND otherid=?", new String[]{uid, otherId});
        db.close();
    }

    @Override
    public List<User> queryThread(String uid, String otherId) {
        List<User> users = new ArrayList<>();
        SQLiteDatabase db = helper.getReadableDatabase();
        // An empty list means the setting is off; callers such as IMChatManager test size() > 0.
        Cursor cursor = db.query(table, null, "uid=? AND otherid=?", new String[]{uid, otherId}, null, null, null);
        while (cursor.moveToNext()) {
            users.add(new User(cursor.getString(cursor.getColumnIndex("uid")), cursor.getString(cursor.getColumnIndex("otherid"))));
        }
        cursor.close();
        db.close();
        return users;
    }
}
