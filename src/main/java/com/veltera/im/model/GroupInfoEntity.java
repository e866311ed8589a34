/*
 * Parses a group ("圈子") from server JSON in two depths: a flat form with only the scalar fields,
 * and a full form that also reads the alliance count, member list and creator. Both set every
 * string field through optString, so an absent key gives an empty string, and an absent type gives
 * 0.
 */
package com.veltera.im.model;

import com.veltera.baseim.model.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupInfoEntity implements Serializable {
    public String uid;//主键
    public String cgid;//群id
    public int type;//圈子类型 1、商圈 2、工作圈 3、战略联盟 4、融资圈（点对点）
    public String name;//圈子名字
    public String icon;//圈子图标
    public String ctime;//创建时间
    public String utime;//更新时间
    public String num;//圈子成员数量
    public String notice;//圈子公告
    public String check;//进入圈子是否需要验证 1、不需要 0、需要
    public String allanceNum;//联盟人数量
    public UserInfo userInfo;//创建者
    public List<UserInfo> userInfos = new ArrayList<>();

    /**
     * Flat form: allanceNum, userInfo and userInfos stay at their defaults (null, null and an
     * empty list).
     */
    public static GroupInfoEntity getInstanceFromJson(JSONObject jsonObject) {
        GroupInfoEntity groupInfoEntity = new GroupInfoEntity();
        groupInfoEntity.uid = jsonObject.optString("uid");
        groupInfoEntity.cgid = jsonObject.optString("cgid");
        groupInfoEntity.type = jsonObject.optInt("type");
        groupInfoEntity.name = jsonObject.optString("name");
        groupInfoEntity.icon = jsonObject.optString("icon");
        groupInfoEntity.ctime = jsonObject.optString("ctime");
        groupInfoEntity.utime = jsonObject.optString("utime");
        groupInfoEntity.num = jsonObject.optString("num");
        groupInfoEntity.notice = jsonObject.optString("notice");
        groupInfoEntity.check = jsonObject.optString("check");
        return groupInfoEntity;
    }

    /**
     * Full form, which adds the alliance count, members and creator to the flat fields.
     */
    public static GroupInfoEntity getInstanceFromJsonInfn(JSONObject jsonObject) {
        GroupInfoEntity groupInfoEntity = new GroupInfoEntity();
        groupInfoEntity.uid = jsonObject.optString("uid");
        groupInfoEntity.cgid = jsonObject.optString("cgid");
        groupInfoEntity.type = jsonObject.optInt("type");
        groupInfoEntity.name = jsonObject.optString("name");
        groupInfoEntity.icon = jsonObject.optString("icon");
        groupInfoEntity.ctime = jsonObject.optString("ctime");
        groupInfoEntity.utime = jsonObject.optString("utime");
        groupInfoEntity.num = jsonObject.optString("num");
        groupInfoEntity.notice = jsonObject.optString("notice");
        groupInfoEntity.check = jsonObject.optString("check");
        groupInfoEntity.allanceNum = jsonObject.optString("allanceNum");
        // "userList" and "creatUser" are read with the throwing getters, and a JSONException is
        // only logged. The object is returned whatever was filled before the throw. If "userList"
        // is missing, the creator is never read and userInfo stays null. If the third member is
        // not an object, the first two stay in userInfos and the creator is again skipped.
        try {
            JSONArray members = jsonObject.getJSONArray("userList");
            if (members.length() > 0) {
                for (int i = 0; i < members.length(); i++) {
                    UserInfo member = UserInfo.getInstanceFromJson(members.getJSONObject(i));
                    groupInfoEntity.userInfos.add(member);
                }
            }
            // Reached only when the whole member array parsed without an exception.
            JSONObject userinfo = jsonObject.getJSONObject("creatUser");
            groupInfoEntity.userInfo = UserInfo.getInstanceFromJson(userinfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return groupInfoEntity;
    }

}
