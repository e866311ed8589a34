/*
 * Checks and requests runtime permissions by group name, and shows a dialog that sends the user to
 * this app's system settings page. permissions(group) returns the storage array for any group
 * name, so INIT and STORAGE ask for the same two permissions. The dialog reports the user's choice
 * to a listener held in a static field.
 */
package com.veltera.baseim.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

/**
 * Permission groups the app asks for, by name, and the dialog that sends the user to the app's settings.
 */
public class PermissionUtils {

    public static final String INIT = "init";
    public static final String STORAGE = "storage";
    public static final String[] storage = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    public interface OnClickListener {
        void onConfirmClicked();

        void onCancelClicked();
    }

    /**
     * Static, so the listener set last through any instance is the one the dialog calls, and it
     * stays referenced until replaced.
     */
    private static OnClickListener listener;

    public void setOnClickListener(OnClickListener onClickListener) {
        listener = onClickListener;
    }

    /** The permissions of a group: the first start needs storage, to unpack the stickers. */
    public static String[] permissions(String group) {
        return storage;
    }

    /**
     * Returns false as soon as any one permission is missing; the storage pair must both be
     * granted to get true.
     */
    public static boolean checkPermissionAllGranted(Activity activity, String group) {
        for (String permission : permissions(group)) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermissions(Activity activity, String group, int requestCode) {
        // The outcome arrives in the activity's onRequestPermissionsResult with this requestCode.
        ActivityCompat.requestPermissions(activity, permissions(group), requestCode);
    }

    public static void openAppDetailsInit(final Activity activity) {
        // The dialog cannot be dismissed by back or an outside tap, so it closes only through one
        // of its two buttons.
        new AlertDialog.Builder(activity)
                .setMessage("需要存储权限才能使用，请到设置中打开")
                .setCancelable(false)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener is told before the settings screen opens.
                        if (listener != null) {
                            listener.onConfirmClicked();
                        }
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The "package:" URI selects this app's own details page.
                        intent.setData(Uri.parse("package:" + activity.getPackageName()));
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onCancelClicked();
                        }
                    }
                })
                .show();
    }
}
