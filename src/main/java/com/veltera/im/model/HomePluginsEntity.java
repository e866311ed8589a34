/*
 * Flat serializable record for one plugin entry, filled field by field from a JSON object. Ids and
 * times are longs and version is a double.
 */
package com.veltera.im.model;

import java.io.Serializable;

import org.json.JSONObject;

public class HomePluginsEntity implements Serializable {

    public long id;
    public long aid;
    public int type;
    public String icon;
    public String name;
    public String image;
    public double version;
    public long ctime;
    public long utime;
    public String content;
    public String info;
    public String address;

    /**
     * Absent keys give defaults instead of exceptions: strings become "", ids, type and times
     * become 0, and version becomes NaN, so a missing version does not compare equal to anything,
     * itself included.
     */
    public static HomePluginsEntity getInstanceFromJson(JSONObject jsonObject) {
        HomePluginsEntity entity = new HomePluginsEntity();
        entity.id= jsonObject.optLong("id");
        entity.aid= jsonObject.optLong("aid");
        entity.info= jsonObject.optString("info");
        entity.icon= jsonObject.optString("icon");
        entity.name= jsonObject.optString("name");
        entity.image= jsonObject.optString("image");
        entity.type = jsonObject.optInt("type");
        entity.version= jsonObject.optDouble("version");
        entity.content= jsonObject.optString("content");
        entity.address= jsonObject.optString("address");
        entity.ctime = jsonObject.optLong("ctime");
        entity.utime = jsonObject.optLong("utime");
        return entity;
    }

}
