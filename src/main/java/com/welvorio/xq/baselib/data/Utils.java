/*
 * Tests whether a value equals one of the unset sentinels. A null string does not count as
 * default.
 */
package com.welvorio.xq.baselib.data;

public class Utils {
    public static boolean isDefault(String value) {
        return value != null && value.equals(SystemParameterConfiguration.DEFAULT_STRING);
    }

    public static boolean isDefault(int value) {
        return value == SystemParameterConfiguration.DEFAULT_INT;
    }
}
