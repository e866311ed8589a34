package com.veltera.baseim;

import android.app.Application;

import com.veltera.baseim.model.UserInfo;
import com.veltera.baseim.utils.MsgCache;

/**
 * The application base of the IM library: the instance, and the logged-in user cached as "user_info".
 */
public class BaseApplication extends Application {

    private static BaseApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    /** The logged-in user; an empty one when nobody is logged in. */
    public static UserInfo getUserInfo() {
        UserInfo user = (UserInfo) MsgCache.get(instance).getAsObject("user_info");
        return user == null ? new UserInfo() : user;
    }
}
