/*
 * Common part of every school server answer: the success flag that BaseObserver checks. The
 * subclasses declare their own data field.
 */
package com.welvorio.xq.baselib.base;

public class BaseModel {
    private boolean success;

    public boolean isSuccess() {
        return success;
    }
}
