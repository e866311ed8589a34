package com.veltera.baseim.screen;

import android.content.Context;

/**
 * The friends with the setting 阅后即焚 (the chat screen clears the conversation when it closes).
 */
public class DestoryDaoImpl extends UserTableDao {

    public DestoryDaoImpl(Context context) {
        super(context, "destory");
    }
}
