/*
 * Acts as an uncaught-exception handler. It logs the failing thread's id and messages, prints the
 * stack trace, starts the app's launch intent and then kills the current process. getInstance
 * keeps a single instance, built with the first Context it receives.
 */
package com.welvorio.xq.baselib.base;

import android.content.Context;
import android.util.Log;

public class EasyException implements Thread.UncaughtExceptionHandler {
    private static EasyException easyException;
    private Context context;

    private EasyException(Context context) {
        this.context = context;
    }

    static public synchronized EasyException getInstance(Context context) {
        if (easyException == null) {
            // Later calls return this instance even when they pass a different Context, because
            // only the first one is stored.
            easyException = new EasyException(context);
        }
        return easyException;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        long threadId = t.getId();
        String message = e.getMessage();
        String localizedMessage = e.getLocalizedMessage();
        Log.e("EasyException", "------------------------------------------------------");
        Log.e("EasyException", "threadId = " + threadId);
        Log.e("EasyException", "message = " + message);
        Log.e("EasyException", "localizedMessage = " + localizedMessage);
        Log.e("EasyException", "------------------------------------------------------");
        e.printStackTrace();
        Log.e("EasyException", "------------------------------------------------------");
        Log.e("EasyException", "------------------应用被重启----------------");
        context.startActivity(
                context.getPackageManager().getLaunchIntentForPackage(
                        context.getPackageName()
                )
        );

        // The process is killed only after the launch intent has been sent, so the app can come
        // back up.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
