/*
 * Parses one page of message-center results: cursor fields that tell where this page sits and
 * whether more follow, then the messages from the "data" array. The cursors are plain strings and
 * are not interpreted here.
 */
package com.veltera.im.model;

import com.veltera.baseim.model.MessageEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgCenterEntity implements Serializable {
    public String cursor;
    public String size;
    public String preCursor;
    public String nextCursor;
    public boolean hasnext;
    public List<MessageEntity> messages = new ArrayList<>();

    public static MsgCenterEntity getInstanceFromJson(JSONObject jsonObject) {
        MsgCenterEntity entity = new MsgCenterEntity();
        entity.cursor = jsonObject.optString("cursor");
        entity.size = jsonObject.optString("size");
        entity.preCursor = jsonObject.optString("preCursor");
        entity.nextCursor = jsonObject.optString("nextCursor");
        entity.hasnext = jsonObject.optBoolean("hasnext");
        // getJSONArray throws if "data" is missing or not an array. The exception is only logged,
        // so the caller still gets the cursor fields with an empty message list.
        try {
            JSONArray msgs = jsonObject.getJSONArray("data");
            if (msgs != null) {
                int len = msgs.length();
                // Messages are parsed in array order by MessageEntity.
                for (int i = 0; i < len; i++) {
                    MessageEntity msgEntity = MessageEntity.getInstanceFromJson(msgs.optJSONObject(i));
                    entity.messages.add(msgEntity);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return entity;
    }
}
