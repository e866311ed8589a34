package com.veltera.im.asynchttp;

/**
 * The answer to a request: the HTTP code, the body as text (data) and as bytes (mbyte), or an error message.
 */
public class ResultData {

    private int code;
    private Object data;
    private byte[] mbyte;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public byte[] getMbyte() {
        return mbyte;
    }

    public void setMbyte(byte[] mbyte) {
        this.mbyte = mbyte;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
