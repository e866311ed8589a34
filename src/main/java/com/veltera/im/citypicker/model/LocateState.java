/*
 * Three distinct int codes for locate status: success, in progress and failed.
 */
package com.veltera.im.citypicker.model;

public class LocateState {
    /**
     * 定位成功
     */
    public static final int SUCCESS = 888;
    /**
     * 定位中
     */
    public static final int LOCATING = 111;
    /**
     * 定位失败
     */
    public static final int FAILED = 666;
}
