/*
 * Holds one chat message as a flat set of string fields, each starting as "", so a fresh instance
 * holds no null. toJson and getInstanceFromJson are the two halves of the socket encoding, while
 * IMChatManager maps the same fields to store columns one by one. Being Serializable lets a
 * message ride as an extra in the local broadcasts between IMChatManager, the chat screen and
 * ImSocketService.
 */
package com.veltera.baseim.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * One chat message: as kept in the store (ChatDBHelper) and as sent on the chat socket (toJson / getInstanceFromJson).
 * master is the user whose store holds it; fromuser/touser are the sender and the receiver (a user id, or the group id
 * when type is "group"); username/nickname/userIcon describe the sender.
 */
public class ChatMessage implements Serializable {

    /**
     * Row id in the store: 0 until SaveChatMessage sets it from the insert result, and -1 if that
     * insert failed. Updates and deletes match on it through "_id". It is not part of the JSON, so
     * every received message starts at 0.
     */
    public long id;
    /**
     * Not sent on the socket; IMChatManager.receiveChatMessage sets it to the logged-in user's id
     * before the message is stored.
     */
    public String master = "";
    public String fromuser = "";
    public String fromusernick = "";
    public String touser = "";
    public String tousernick = "";
    public String avatar = "";
    public String time = "";
    public String clientId = "";
    /**
     * Chooses how a conversation is matched: for "group" only touser (the group id) counts,
     * otherwise both directions between master and the friend. Notices use "friends_notice" and
     * "notice".
     */
    public String type = "";
    /**
     * In a notification, "txt" and "notice" show content itself, and any other value shows a fixed
     * placeholder text.
     */
    public String contentType = "";
    public String username = "";
    public String nickname = "";
    public String userIcon = "";
    /**
     * Holds "unread" or "read"; receiving sets "unread", and IMChatManager.readChat flips a whole
     * conversation to "read".
     */
    public String msgState = "";
    /**
     * progress and prompt are kept as the strings "true"/"false", not booleans; each received
     * message gets progress "true" and prompt "false".
     */
    public String progress = "";
    public String prompt = "";
    public String content = "";
    /**
     * Free-form text; for a notice it holds a JSON object with "title" and "desc" serialized to a
     * string, so on the socket it travels as a string value, not as a nested object.
     */
    public String extra = "";
    /**
     * Set only on collected messages through IMChatManager.updateCollectLabel, and searched with
     * LIKE by getCollectMessages.
     */
    public String label = "";
    public String url = "";
    public String thumbnailUrl = "";

    /** The fields that travel to the other user; master, msgState, progress, prompt and label stay local. */
    public JSONObject toJson() {
        // put throws JSONException only for a null name or a non-finite number, and here every
        // name is a constant and every value a string.
        JSONObject json = new JSONObject();
        try {
            // A field set to null through its setter makes put remove that key, so the receiver's
            // optString then yields "" for it.
            json.put("fromuser", fromuser);
            json.put("fromusernick", fromusernick);
            json.put("touser", touser);
            json.put("tousernick", tousernick);
            json.put("avatar", avatar);
            json.put("time", time);
            json.put("clientId", clientId);
            json.put("type", type);
            json.put("contentType", contentType);
            json.put("username", username);
            json.put("nickname", nickname);
            json.put("userIcon", userIcon);
            json.put("content", content);
            json.put("extra", extra);
            json.put("url", url);
            json.put("thumbnailUrl", thumbnailUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * optString returns "" for a missing key, so a message with absent fields still holds no null.
     * id, master, msgState, progress, prompt and label keep their defaults, and the caller sets
     * master before storing.
     */
    public static ChatMessage getInstanceFromJson(JSONObject json) {
        ChatMessage cm = new ChatMessage();
        cm.fromuser = json.optString("fromuser");
        cm.fromusernick = json.optString("fromusernick");
        cm.touser = json.optString("touser");
        cm.tousernick = json.optString("tousernick");
        cm.avatar = json.optString("avatar");
        cm.time = json.optString("time");
        cm.clientId = json.optString("clientId");
        cm.type = json.optString("type");
        cm.contentType = json.optString("contentType");
        cm.username = json.optString("username");
        cm.nickname = json.optString("nickname");
        cm.userIcon = json.optString("userIcon");
        cm.content = json.optString("content");
        cm.extra = json.optString("extra");
        cm.url = json.optString("url");
        cm.thumbnailUrl = json.optString("thumbnailUrl");
        return cm;
    }

    public long getId() {
        return id;
    }

    public String getMaster() {
        return master;
    }

    public void setMaster(String master) {
        this.master = master;
    }

    public String getFromuser() {
        return fromuser;
    }

    public void setFromuser(String fromuser) {
        this.fromuser = fromuser;
    }

    public String getFromusernick() {
        return fromusernick;
    }

    public void setFromusernick(String fromusernick) {
        this.fromusernick = fromusernick;
    }

    public String getTouser() {
        return touser;
    }

    public void setTouser(String touser) {
        this.touser = touser;
    }

    public String getTousernick() {
        return tousernick;
    }

    public void setTousernick(String tousernick) {
        this.tousernick = tousernick;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public String getMsgState() {
        return msgState;
    }

    public void setMsgState(String msgState) {
        this.msgState = msgState;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public String getPrompt() {
        return prompt;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getExtra() {
        return extra;
    }

    /**
     * For notices IMChatManager builds this string from a JSONObject; updateChatExtra writes only
     * this column back to the store.
     */
    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }
}
