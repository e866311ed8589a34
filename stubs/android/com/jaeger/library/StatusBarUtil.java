/*
 * Stand-in for StatusBarUtil (not the library itself). It does only what this project calls.
 */
package com.jaeger.library;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

public class StatusBarUtil {

    /** Makes the status bar translucent, so the screen's content shows through it. */
    public static void setTranslucent(Activity activity) {
        if (Build.VERSION.SDK_INT >= 19) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
