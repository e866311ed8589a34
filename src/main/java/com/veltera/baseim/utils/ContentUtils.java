package com.veltera.baseim.utils;

import com.veltera.baseim.model.ChatMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * The frames of the socket at the user's notice/tzPoint (the server side is the stub's SocketHub). A frame is a 4-byte
 * big-endian length, then that many bytes of UTF-8 JSON, in both directions. "type" says what it is:
 * <pre>
 * app to server
 *   1  push register      {"type":1,"master":id}                 (MsgPushService)
 *   2  push heartbeat     {"type":2,"master":id}
 *   5  push logout        {"type":5,"master":id}
 *   10 chat login         {"type":10,"uid":id,"token":token}    (ImSocketService)
 *   11 chat message       {"type":11,"message":{ChatMessage.toJson()}}
 * server to app (each with "success")
 *   1, 2, 5               receipts of the push frames; 4 pushed notices {"payloads":[...]} (MsgPushService reads them)
 *   10 chat login answer  {"type":10,"success":true|false,"msg":...}
 *   11 chat message       {"type":11,"success":true,"message":{...}}, sent to the receiver, or to every other member
 *                         of the group when message.type is "group"; held by the server until the receiver logs in
 *   13 logged in elsewhere {"type":13,"success":true,"msg":...}, to the older connection of a user who logs in again
 * </pre>
 */
public class ContentUtils {

    public static final int TYPE_REGISTER = 1;
    public static final int TYPE_HEARTBEAT = 2;
    public static final int TYPE_LOGOUT = 5;
    public static final int TYPE_CHAT_LOGIN = 10;
    public static final int TYPE_CHAT_MESSAGE = 11;
    public static final int TYPE_LOGGED_ELSEWHERE = 13;

    public static byte[] Register(String master) {
        return frame(TYPE_REGISTER, "master", master);
    }

    public static byte[] PushHeartbeat(String master) {
        return frame(TYPE_HEARTBEAT, "master", master);
    }

    public static byte[] Logout(String master) {
        return frame(TYPE_LOGOUT, "master", master);
    }

    public static byte[] ChatLogin(String uid, String token) {
        try {
            return frame(new JSONObject().put("type", TYPE_CHAT_LOGIN).put("uid", uid).put("token", token));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] ChatSend(ChatMessage cm) {
        try {
            return frame(new JSONObject().put("type", TYPE_CHAT_MESSAGE).put("message", cm.toJson()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reads one frame. */
    public static JSONObject readFrame(DataInputStream in) throws IOException, JSONException {
        byte[] body = new byte[in.readInt()];
        in.readFully(body);
        return new JSONObject(new String(body, Charset.forName("UTF-8")));
    }

    private static byte[] frame(int type, String key, String value) {
        try {
            return frame(new JSONObject().put("type", type).put(key, value));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] frame(JSONObject json) {
        byte[] body = json.toString().getBytes(Charset.forName("UTF-8"));
        return ByteBuffer.allocate(4 + body.length).putInt(body.length).put(body).array();
    }
}
