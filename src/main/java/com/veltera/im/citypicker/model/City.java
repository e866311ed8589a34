package com.veltera.im.citypicker.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * An area (city) from the server; null when the response has none.
 */
public class City implements Serializable {

    public long id;
    public String name;

    public static City getInstanceFromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        City city = new City();
        city.id = jsonObject.optLong("id");
        city.name = jsonObject.optString("name");
        return city;
    }

}
