/*
 * Holds a user as text fields parsed from server JSON, plus int fields for sex, friendship and
 * list selection. getInstanceFromJson fills only the fields the server sends; password, type,
 * initialLetter and check are set locally. The empty instance, with id "", is what BaseApplication
 * returns when no user is stored.
 */
package com.veltera.baseim.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A user: the logged-in one (with token and the push server's address), a friend, or a group member.
 */
public class UserInfo implements Serializable {

    public String id = "";
    public String token = "";
    public String name = "";
    public String icon = "";
    public String phone = "";
    /**
     * Never read from JSON; only setPassword fills it.
     */
    public String password = "";
    public String info = "";
    public String number = "";
    public String remark = "";
    public String money = "";
    public String diamond = "";
    public String ctime = "";
    /**
     * Never read from JSON; only setType fills it.
     */
    public String type = "";
    public String notice = "";
    public String tzPoint = "";
    public String noticeId = "";
    /**
     * Never read from JSON; set through setInitialLetter, for example when a friend list is
     * grouped by letter.
     */
    public String initialLetter = "";
    /**
     * sex and isFriends use optInt, which gives 0 when the key is missing or its value is not a
     * number.
     */
    public int sex;
    public int isFriends;
    /** 1 unchecked, 2 checked, 0 shown without a check box. */
    public int check = 1;

    /**
     * A null argument gives an empty user whose id is "", which ImSocketService treats as nobody
     * logged in and starts no connection for.
     */
    public static UserInfo getInstanceFromJson(JSONObject json) {
        UserInfo user = new UserInfo();
        if (json == null) {
            return user;
        }
        user.id = text(json, "id");
        user.token = text(json, "token");
        user.name = text(json, "name");
        user.icon = text(json, "icon");
        user.phone = text(json, "phone");
        user.info = text(json, "info");
        user.number = text(json, "number");
        user.remark = text(json, "remark");
        user.money = text(json, "money");
        user.diamond = text(json, "diamond");
        user.ctime = text(json, "ctime");
        user.notice = text(json, "notice");
        user.tzPoint = text(json, "tzPoint");
        user.noticeId = text(json, "noticeId");
        user.sex = json.optInt("sex");
        user.isFriends = json.optInt("isFriends");
        return user;
    }

    /**
     * isNull is true for a missing key and for an explicit JSON null, so both become "" rather
     * than the text "null" that optString returns for JSONObject.NULL.
     */
    private static String text(JSONObject json, String key) {
        return json.isNull(key) ? "" : json.optString(key);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getPhone() {
        return phone;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getInfo() {
        return info;
    }

    public String getNumber() {
        return number;
    }

    public String getRemark() {
        return remark;
    }

    public String getMoney() {
        return money;
    }

    public String getDiamond() {
        return diamond;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getSex() {
        return sex;
    }

    public int getIsFriends() {
        return isFriends;
    }

    public String getNotice() {
        return notice;
    }

    public String getTzPoint() {
        return tzPoint;
    }

    public String getNoticeId() {
        return noticeId;
    }

    public String getInitialLetter() {
        return initialLetter;
    }

    public void setInitialLetter(String initialLetter) {
        this.initialLetter = initialLetter;
    }
}
