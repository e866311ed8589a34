package com.veltera.im.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Advertising entry from the home response: the picture and the page it opens.
 */
public class AdvertisingEntity implements Serializable {

    public long id;
    public String title;
    public String image;
    public String url;

    public static AdvertisingEntity getInstanceFromJson(JSONObject jsonObject) {
        AdvertisingEntity entity = new AdvertisingEntity();
        entity.id = jsonObject.optLong("id");
        entity.title = jsonObject.optString("title");
        entity.image = jsonObject.optString("image");
        entity.url = jsonObject.optString("url");
        return entity;
    }

}
