/*
 * Shows and hides one loading dialog on an Activity, posting each show and hide to that Activity's
 * UI thread so callers off the UI thread can request them. showLoadingDialog builds the dialog
 * through DialogManager on first use and reuses it afterwards. hideLoadingDialog dismisses the
 * dialog and drops it, so the next show builds a fresh one.
 */
package com.welvorio.xq.baselib;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatDialog;

import com.veltera.im.manager.DialogManager;

/**
 * dialog管理类
 */
public class LoadingManager {

    /**
     * Null until the first show, and null again after a hide that found the dialog showing; it is
     * only read or written inside the UI-thread runnables.
     */
    private AppCompatDialog loadingDialog = null;

    private static LoadingManager mInstance;
    private Activity activity;

    /**
     * The Activity the dialog shows on: the one passed to the latest getInstance call.
     */
    private LoadingManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Lazy singleton with no locking, so callers are expected to use it from one thread; a call
     * from another Activity starts a new instance (and dialog) on that Activity.
     */
    public static LoadingManager getInstance(Activity activity) {
        if (mInstance == null || mInstance.activity != activity) {
            mInstance = new LoadingManager(activity);
        }
        return mInstance;
    }

    public void showLoadingDialog() {
        showLoadingDialog(null);
    }

    public void showLoadingDialog(final String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // msg only takes effect when the dialog is created, so a later call with
                    // different text reuses the existing dialog and its old text.
                    if (loadingDialog == null) {
                        if (msg == null) {
                            loadingDialog = DialogManager.createLoadingDialog(activity);
                        } else {
                            loadingDialog = DialogManager.createLoadingDialog(activity, msg);
                        }
                    }

                    // A show while the dialog is already visible dismisses it and shows the same
                    // dialog again.
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    loadingDialog.show();
                    loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                    });
                } catch (Exception e) {
                    // Any failure while building or showing is only printed, so the caller gets no
                    // signal.
                    e.printStackTrace();
                }
            }
        });
    }

    public void hideLoadingDialog() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (loadingDialog != null) {
                        // A dialog that exists but isn't showing is kept, and the next show reuses
                        // it.
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
