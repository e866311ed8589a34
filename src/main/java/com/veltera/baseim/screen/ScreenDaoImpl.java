package com.veltera.baseim.screen;

import android.content.Context;

/**
 * The friends with the setting 截屏提示 (the chat screen forbids screenshots while it is on).
 */
public class ScreenDaoImpl extends UserTableDao {

    public ScreenDaoImpl(Context context) {
        super(context, "screen");
    }
}
