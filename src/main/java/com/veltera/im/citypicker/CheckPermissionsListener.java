/*
 * Callback pair for a permission check; onDenied receives a list of permission strings.
 */
package com.veltera.im.citypicker;

import java.util.List;

public interface CheckPermissionsListener {
    /**
     * 用户已授予权限
     */
    void onGranted();

    /**
     * 用户没有给予权限
     */
    void onDenied(List<String> permissions);
}
