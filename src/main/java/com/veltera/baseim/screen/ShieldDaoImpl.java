package com.veltera.baseim.screen;

import android.content.Context;

/**
 * The friends with the setting 屏蔽 (the friend's incoming messages are dropped).
 */
public class ShieldDaoImpl extends UserTableDao {

    public ShieldDaoImpl(Context context) {
        super(context, "shield");
    }
}
