/*
 * Holds one notice parsed from a server JSON object; every field is text, including the status
 * codes, and nothing in this file validates them.
 */
package com.veltera.baseim.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One notice: a friend request in the notice pager (status "1" waiting, "2" agreed, "3" refused), or a pushed notice.
 */
public class MessageEntity implements Serializable {

    public String id = "";
    public String title = "";
    public String info = "";
    public String ctime = "";
    public String status = "";
    public String extStr = "";
    public String otherId = "";
    public String applayName = "";

    /**
     * Each field uses optString, so a missing key leaves "". status is compared as text such as
     * "1", never as a number.
     */
    public static MessageEntity getInstanceFromJson(JSONObject json) {
        MessageEntity entity = new MessageEntity();
        entity.id = json.optString("id");
        entity.title = json.optString("title");
        entity.info = json.optString("info");
        entity.ctime = json.optString("ctime");
        entity.status = json.optString("status");
        entity.extStr = json.optString("extStr");
        entity.otherId = json.optString("otherId");
        entity.applayName = json.optString("applayName");
        return entity;
    }
}
