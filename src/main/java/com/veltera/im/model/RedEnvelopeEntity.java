/*
 * Parses a red-envelope (红包) record: sender, amount, status and title fields, the current user's
 * claim fields, and a list of claimers. Each claimer becomes a UserInfo carrying only an id, name,
 * icon, money and time. All fields are kept as strings, with absent keys giving "".
 */
package com.veltera.im.model;

import com.veltera.baseim.model.UserInfo;
import com.veltera.baseim.utils.CommonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RedEnvelopeEntity implements Serializable {
    public String id;//红包ID
    public String money;//整个红包钱数
    public String uid;//红包用户ID
    public String status;//状态
    public String getUid;//用户领取记录ID
    public String title;//标题
    public String userName;//用户名
    public String sendIcon;//用户头像
    public String getUserName;//领取用户名
    public String getIcon;//领取用户头像
    public String getMoney;//领取红包金额
    public String utime;//红包创建时间
    public List<UserInfo> users = new ArrayList<>();//领取列表

    /**
     * The claimers are built inline from five keys instead of through UserInfo's own JSON parser,
     * so only id, name, icon, money and ctime are set on each entry. Other UserInfo fields keep
     * the values a fresh UserInfo has.
     */
    public static RedEnvelopeEntity getInstanceFromJson(JSONObject object) {
        RedEnvelopeEntity info = new RedEnvelopeEntity();
        info.id = object.optString("id");
        info.money = object.optString("money");
        info.uid = object.optString("uid");
        info.status = object.optString("status");
        info.getUid = object.optString("getUid");
        info.title = object.optString("title");
        info.userName = object.optString("userName");
        info.sendIcon = object.optString("sendIcon");
        info.getUserName = object.optString("getUserName");
        info.getIcon = object.optString("getIcon");
        info.getMoney = object.optString("getMoney");
        info.utime = object.optString("utime");
        // optJSONArray yields null when "userList" is absent or not an array, and the CommonUtil
        // check decides whether the list is read at all.
        JSONArray userList = object.optJSONArray("userList");
        if (!CommonUtil.isBlank(userList)) {
            if (userList.length() > 0) {
                // Claimers are added in array order, so users mirrors the server's list one to
                // one.
                for (int i = 0; i < userList.length(); i++) {
                    JSONObject userObject = userList.optJSONObject(i);
                    UserInfo userInfo = new UserInfo();
                    userInfo.id = userObject.optString("id");
                    userInfo.name = userObject.optString("name");
                    userInfo.icon = userObject.optString("icon");
                    userInfo.money = userObject.optString("money");
                    userInfo.ctime = userObject.optString("ctime");
                    info.users.add(userInfo);
                }
            }
        }
        return info;
    }

}
