/*
 * Keeps the running application in a static field and creates a main-thread Handler in onCreate,
 * so getInstance and getHandler return null until onCreate has run; getMetaData reads one key from
 * the manifest's application meta-data.
 */
package com.veltera.im;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.veltera.baseim.BaseApplication;

public class MyApplication extends BaseApplication {

    private static MyApplication instance;
    private static Handler handler;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        handler = new Handler(Looper.getMainLooper());
    }

    public static MyApplication getInstance() {
        return instance;
    }

    /** A handler on the main thread. */
    public static Handler getHandler() {
        return handler;
    }

    /** A meta-data value of the application in the manifest, such as "version". */
    public String getMetaData(String key) {
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data. A null bundle, a missing
            // key and a failed package lookup all end as the empty string, so callers never
            // receive null.
            Object value = info.metaData == null ? null : info.metaData.get(key);
            return value == null ? "" : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
