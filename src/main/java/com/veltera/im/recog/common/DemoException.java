/*
 * A checked exception that carries only a message to its caller.
 */
package com.veltera.im.recog.common;

/**
 * 通用异常
 */
public class DemoException extends Exception {

    public DemoException(String message) {
        super(message);
    }
}
