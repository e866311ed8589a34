/*
 * Static readers for objects kept in the message cache: the home-screen data under one fixed key,
 * and per-user group and contact lists under keys built from a prefix plus the user id.
 */
package com.veltera.im.model;

import com.veltera.baseim.model.UserInfo;
import com.veltera.baseim.utils.MsgCache;

import java.util.List;

public class AppData {

    public static final String APPDATA_KEY = "AppData_group";
    public static final String JOIN_GROUP_KEY = "join_group";
    public static final String CREATE_GROUP_KEY = "create_group";
    public static final String CONTACT_LIST_KEY = "contacts_group";

    //---------------------------------------首页数据
    public static HomeEntity getAppData() {
        // The cast throws ClassCastException if another type sits under this key, and a null from
        // the cache passes through as null.
        return (HomeEntity) MsgCache.get().getAsObject(APPDATA_KEY);
    }

    public static GroupClassify getJoinGroup(String uid) {
        // The uid is appended directly with no separator, so uid "42" reads the entry
        // "join_group42".
        return (GroupClassify) MsgCache.get().getAsObject(JOIN_GROUP_KEY + uid);
    }

    public static GroupClassify getCreateGroup(String uid) {
        return (GroupClassify) MsgCache.get().getAsObject(CREATE_GROUP_KEY + uid);
    }

    @SuppressWarnings("unchecked")
    public static List<UserInfo> getContactList(String uid) {
        return (List<UserInfo>) MsgCache.get().getAsObject(CONTACT_LIST_KEY + uid);
    }
}
