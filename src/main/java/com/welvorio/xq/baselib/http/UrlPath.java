/*
 * Holds a mutable, shared base URL that stays the DEFAULT_STRING sentinel until it is assigned.
 */
package com.welvorio.xq.baselib.http;

import com.welvorio.xq.baselib.data.SystemParameterConfiguration;

public class UrlPath {
    public static String baseUrl = SystemParameterConfiguration.DEFAULT_STRING;
}
