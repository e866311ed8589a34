/*
 * Collects shared constants: the DEFAULT_STRING and DEFAULT_INT sentinels that mark an unset
 * value, splash timings in milliseconds, and the preference keys used by SharedPreferencesData.
 */
package com.welvorio.xq.baselib.data;

public interface SystemParameterConfiguration {

    String DEFAULT_STRING = "DEFAULT_STRING";
    /**
     * Zero also marks a value as unset, so a stored 0 cannot be told apart from a missing entry.
     */
    int DEFAULT_INT = 0;

    interface SPLASH {
        int SPLASH_CLOSE_TIME = 3000;//闪屏显示的总时长
        int SPLASH_LEAVE_TIME = 1000;//单独的广告提示闪过时间 (3S - 1S提示页)

        interface ADV {
            String APP_ADVERTISING_DATA = "SplashAdvertisingActivity.data";
            String APP_ADVERTISING_IMAGE = "SplashAdvertisingActivity.image";
            String APP_ADVERTISING_NETWORK_IMAGE = "SplashAdvertisingActivity.network.image";
            String APP_ADVERTISING_SHOW_TIME = "SplashAdvertisingActivity.show";
        }

        String STARTUP_TIMES = "SplashActivity.STARTUP_TIMES";
    }

    interface USER_DATA {
        String SCHOOL_ID = "USER_DATA_SCHOOL_ID";
    }


}
