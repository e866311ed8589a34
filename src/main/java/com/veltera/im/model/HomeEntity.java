/*
 * Builds the home-screen model from a server response: status fields, then four lists (banners,
 * home plugins, user plugins and advertisements) and the current area as a City. Each section is
 * read from the "data" object independently, so a missing or wrongly typed section only leaves
 * that list empty and never stops the others. AppData reads this object back from the cache under
 * its fixed key.
 */
package com.veltera.im.model;

import com.veltera.im.citypicker.model.City;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeEntity implements Serializable {
    public boolean success;
    public int code;
    public City city;
    public List<BannerEntity> banners = new ArrayList<>();
    public List<HomePluginsEntity> homePluginss = new ArrayList<>();
    public List<HomePluginsEntity> myPluginss = new ArrayList<>();
    public List<AdvertisingEntity> advertisings = new ArrayList<>();

    public static HomeEntity getInstanceFromJson(JSONObject jsonObject) {
        HomeEntity homeEntity = new HomeEntity();
        homeEntity.success = jsonObject.optBoolean("success");
        homeEntity.code = jsonObject.optInt("code");
        // A response without a "data" object (a failure) reads as one with every section absent.
        JSONObject dataObject = jsonObject.optJSONObject("data");
        if (dataObject == null) {
            dataObject = new JSONObject();
        }

        // All four list sections follow the same pattern: optJSONArray yields null for a missing
        // or non-array key, so the loop is skipped and the list stays empty. Otherwise, elements
        // are parsed in order by the matching entity class.
        JSONArray banners = dataObject.optJSONArray("bannerList");
        if (banners != null) {
            int len = banners.length();
            for (int i = 0; i < len; i++) {
                BannerEntity bannerEntity = BannerEntity.getInstanceFromJson(banners.optJSONObject(i));
                homeEntity.banners.add(bannerEntity);
            }
        }
        JSONArray homePluginss = dataObject.optJSONArray("homePlugins");
        if (homePluginss != null) {
            int len = homePluginss.length();
            for (int i = 0; i < len; i++) {
                HomePluginsEntity homePluginsEntity = HomePluginsEntity.getInstanceFromJson(homePluginss.optJSONObject(i));
                homeEntity.homePluginss.add(homePluginsEntity);
            }
        }
        JSONArray myPluginss = dataObject.optJSONArray("myPlugins");
        if (myPluginss != null) {
            int len = myPluginss.length();
            for (int i = 0; i < len; i++) {
                // Home and user plugins share HomePluginsEntity, so both lists hold the same
                // element type and are told apart only by the key they came from.
                HomePluginsEntity homePluginsEntity = HomePluginsEntity.getInstanceFromJson(myPluginss.optJSONObject(i));
                homeEntity.myPluginss.add(homePluginsEntity);
            }
        }
        JSONArray advertisings = dataObject.optJSONArray("advertisingList");
        if (advertisings != null) {
            int len = advertisings.length();
            for (int i = 0; i < len; i++) {
                AdvertisingEntity advertisingEntity = AdvertisingEntity.getInstanceFromJson(advertisings.optJSONObject(i));
                homeEntity.advertisings.add(advertisingEntity);
            }
        }
        // optJSONObject gives null when "area" is absent, and that null is what City's parser then
        // receives.
        JSONObject cityObject = dataObject.optJSONObject("area");
        homeEntity.city = City.getInstanceFromJson(cityObject);


        return homeEntity;
    }

}
