/*
 * Turns an area-list server response into a serializable object holding the success flag, the code
 * and one City per array element.
 */
package com.veltera.im.model;

import com.veltera.im.citypicker.model.City;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AreaEntity implements Serializable {
    public boolean success;
    public int code;
    public List<City> cities = new ArrayList<>();

    /**
     * Missing "success" and "code" read as false and 0, and a missing or non-array "area" leaves
     * cities empty rather than failing.
     */
    public static AreaEntity getInstanceFromJson(JSONObject jsonObject) {
        AreaEntity areaEntity = new AreaEntity();
        areaEntity.success = jsonObject.optBoolean("success");
        areaEntity.code = jsonObject.optInt("code");
        JSONObject dataObject = jsonObject.optJSONObject("data");
        // A response without "data" (a failure) reads as one with no areas.
        if (dataObject == null) {
            dataObject = new JSONObject();
        }
        JSONArray areas = dataObject.optJSONArray("area");
        if (areas != null) {
            int len = areas.length();
            // Each element is parsed by City in array order, so the list keeps the server's order.
            for (int i = 0; i < len; i++) {
                City city = City.getInstanceFromJson(areas.optJSONObject(i));
                areaEntity.cities.add(city);
            }
        }
        return areaEntity;
    }

}
