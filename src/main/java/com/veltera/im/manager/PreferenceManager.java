package com.veltera.im.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.veltera.baseim.BaseApplication;

/**
 * The IM app's own settings: the soft keyboard height, measured on the login screen and used to size
 * the sticker panel.
 */
public class PreferenceManager {

    private static final PreferenceManager instance = new PreferenceManager();

    public static PreferenceManager getInstance() {
        return instance;
    }

    private SharedPreferences sp() {
        return BaseApplication.getInstance().getSharedPreferences("im_preference", Context.MODE_PRIVATE);
    }

    public void setSoftKeybardHeight(int height) {
        sp().edit().putInt("soft_keybard_height", height).apply();
    }

    /** The last measured keyboard height in pixels, 0 when never measured. */
    public int getSoftKeybardHeight() {
        return sp().getInt("soft_keybard_height", 0);
    }
}
