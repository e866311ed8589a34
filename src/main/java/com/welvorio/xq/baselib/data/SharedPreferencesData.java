/*
 * Reads and writes small app settings in one SharedPreferences file. The file is named after the
 * package and opened in private mode. Basis builds the file handle or an editor. SplashData keeps
 * a startup counter and the splash advertisement fields, and UserData stores a school id. Every
 * write uses apply, so in-memory values change at once while the disk write happens later.
 */
package com.welvorio.xq.baselib.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class SharedPreferencesData {
    @SuppressWarnings("all")
    static public class Basis {
        private static String getSharedPreferencesName(Context context) {
            return context.getPackageName();
        }

        public static SharedPreferences getSharedPreferences(Context context) {
            return context.getSharedPreferences(getSharedPreferencesName(context), Context.MODE_PRIVATE);
        }

        public static SharedPreferences.Editor getSharedPreferencesEditor(Context context) {
            return context.getSharedPreferences(getSharedPreferencesName(context), Context.MODE_PRIVATE).edit();
        }
    }

    static public class SplashData {
        public static void updateStartupTimes(Context context) {
            SharedPreferences.Editor editor = SharedPreferencesData.Basis.getSharedPreferencesEditor(context);
            // Reads the current count, which is 0 when nothing has been stored yet, and writes it
            // back plus one. The first launch stores 1 and the next one stores 2.
            editor.putInt(SystemParameterConfiguration.SPLASH.STARTUP_TIMES, getStartTimes(context) + 1);
            editor.apply();
        }

        public static int getStartTimes(Context context) {
            // Opens the file directly rather than through Basis, but with the same name and mode,
            // so it reads what updateStartupTimes writes.
            return context
                    .getSharedPreferences(SharedPreferencesData.Basis.getSharedPreferencesName(context), Context.MODE_PRIVATE)
                    .getInt(SystemParameterConfiguration.SPLASH.STARTUP_TIMES, SystemParameterConfiguration.DEFAULT_INT);
        }


        /**
         * Collects the four advertisement values as strings under their own keys. Missing strings
         * come back as the DEFAULT_STRING sentinel. The show time is stored as an int and turned
         * into text, so an unset time reads "0".
         */
        public static Map<String, String> getSplashAdvertisingData(Context context) {
            Map<String, String> map = new HashMap<>();

            map.put(SystemParameterConfiguration.SPLASH.ADV.APP_ADVERTISING_DATA, SharedPreferencesData.Basis.getSharedPreferences(context).getString(SystemParameterConfiguration.SPLASH.ADV.APP_ADVERTISING_DATA, SystemParameterConfiguration.DEFAULT_STRING));
            map.put(SystemParameterConfiguration.SPLASH.ADV.APP_ADVERTISING_IMAGE, SharedPreferencesData.Basis.getSharedPreferences(context).getString(SystemParameterConfiguration.SPLASH.ADV.APP_ADVERTISING_IMAGE, SystemParameterConfiguration.DEFAULT_STRING));
            map.put(SystemParameterConfiguration.SPLASH.ADV.APP_ADVERTISING_SHOW_TIME, SharedPreferencesData.Basis.getSharedPreferences(context).getInt(SystemParameterConfiguration.SPLASH.ADV.APP_ADVERTISING_SHOW_TIME, SystemParameterConfiguration.DEFAULT_INT) + "");
            map.put(SystemParameterConfiguration.SPLASH.ADV.APP_ADVERTISING_NETWORK_IMAGE, SharedPreferencesData.Basis.getSharedPreferences(context).getString(SystemParameterConfiguration.SPLASH.ADV.APP_ADVERTISING_NETWORK_IMAGE, SystemParameterConfiguration.DEFAULT_STRING));

            return map;

        }

        /**
         * Writes all four advertisement values through one editor and a single apply, so they
         * change together instead of one by one.
         */
        public static void setSplashAdvertisingData(Context context, String imagePaths, String redirects, String networkImageUrls, int showTime) {
            Basis.getSharedPreferencesEditor(context)
                    .putString(SystemParameterConfiguration.SPLASH.ADV.APP_ADVERTISING_IMAGE, imagePaths)
                    .putString(SystemParameterConfiguration.SPLASH.ADV.APP_ADVERTISING_DATA, redirects)
                    .putInt(SystemParameterConfiguration.SPLASH.ADV.APP_ADVERTISING_SHOW_TIME, showTime)
                    .putString(SystemParameterConfiguration.SPLASH.ADV.APP_ADVERTISING_NETWORK_IMAGE, networkImageUrls)
                    .apply();
        }

    }

    public static class UserData {
        public static int getSchoolId(Context context) {
            // Returns 0 when no school id has been cached, and Utils.isDefault(int) treats that
            // value as unset.
            return Basis.getSharedPreferences(context).getInt(SystemParameterConfiguration.USER_DATA.SCHOOL_ID, SystemParameterConfiguration.DEFAULT_INT);
        }

        public static void cacheSchoolId(Context context, int schoolId) {
            Basis.getSharedPreferencesEditor(context).putInt(SystemParameterConfiguration.USER_DATA.SCHOOL_ID, schoolId).apply();
        }
    }
}
