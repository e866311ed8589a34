/*
 * Callback for a permission check: granted, or denied with the refused permissions.
 */
package com.veltera.im.activity;

import java.util.List;

public interface CheckPermissionsListener {
    void onGranted();

    void onDenied(List<String> permissions);
}
