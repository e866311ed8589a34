package com.veltera.baseim.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.veltera.baseim.BaseApplication;

/**
 * The app's small settings, kept in one SharedPreferences file.
 */
public class SharedPreferencesUtils {

    private static SharedPreferences sp() {
        return BaseApplication.getInstance().getSharedPreferences("im_settings", Context.MODE_PRIVATE);
    }

    /** The folder of a downloaded web widget waiting to replace the shipped one, "" when none. */
    public static String getDownloadWidget() {
        return sp().getString("download_widget", "");
    }

    public static void setDownloadWidget(String path) {
        sp().edit().putString("download_widget", path).apply();
    }

    /** Whether a sticker set is added ("1", the default) or removed ("0") for this user. */
    public static String getEmotionSP(String key, String master) {
        return sp().getString(key + "_" + master, "1");
    }

    public static void setEmotionSP(String key, String master, String value) {
        sp().edit().putString(key + "_" + master, value).apply();
    }

    public static String getSpCity(String uid) {
        return sp().getString("city_" + uid, "");
    }

    public static void setSpCity(String uid, String city) {
        sp().edit().putString("city_" + uid, city).apply();
    }

    public static void setHuaWeiToken(String token) {
        sp().edit().putString("huawei_token", token).apply();
    }
}
