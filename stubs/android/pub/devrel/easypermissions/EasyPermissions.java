/*
 * Stand-in for EasyPermissions (not the library itself). It does only what this project calls.
 */
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class EasyPermissions {

    public static boolean hasPermissions(Context context, String... perms) {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for the permissions. If the system says a reason should be shown first, the rationale
     * is shown in a dialog and the request is made when it is confirmed.
     */
    public static void requestPermissions(final Activity activity, String rationale,
                                          final int requestCode, final String... perms) {
        boolean showRationale = false;
        for (String perm : perms) {
            showRationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, perm);
        }
        if (!showRationale) {
            ActivityCompat.requestPermissions(activity, perms, requestCode);
            return;
        }
        // The rationale dialog has only a fixed confirm label and no cancel button, whereas
        // EasyPermissions also offers a cancel button that reports the permissions as denied.
        new AlertDialog.Builder(activity)
                .setMessage(rationale)
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(activity, perms, requestCode);
                    }
                })
                .show();
    }

    /**
     * When every permission of the result is granted, runs each receiver's method annotated
     * with @AfterPermissionGranted(requestCode), private ones included.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions,
                                                  int[] grantResults, Object... receivers) {
        // Unlike EasyPermissions, receivers that implement its permission callbacks are not told
        // which permissions were granted or denied, and an annotated method with parameters fails
        // in invoke instead of with the library's own RuntimeException.
        if (grantResults.length == 0) {
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        for (Object receiver : receivers) {
            Class<?> clazz = receiver.getClass();
            while (clazz != null && !clazz.getName().startsWith("android.")
                    && !clazz.getName().startsWith("java.")) {
                for (Method method : clazz.getDeclaredMethods()) {
                    AfterPermissionGranted ann = method.getAnnotation(AfterPermissionGranted.class);
                    if (ann != null && ann.value() == requestCode) {
                        try {
                            method.setAccessible(true);
                            method.invoke(receiver);
                        } catch (IllegalAccessException e) {
                            throw new RuntimeException(e);
                        } catch (InvocationTargetException e) {
                            throw new RuntimeException(e.getCause());
                        }
                    }
                }
                clazz = clazz.getSuperclass();
            }
        }
    }
}
