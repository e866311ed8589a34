/*
 * Builds and checks ResultData wrappers. isOk treats a null wrapper, or any code other than 200,
 * as failure; createSuccessData sets code 200 and a payload, and createFailData sets code 100 and
 * a message.
 */
package com.veltera.im.asynchttp;

public class ResultManager {

    public static final int OK = 200;
    public static final int ERROR = 100;

    public static boolean isOk(ResultData resultData) {
        return resultData != null && resultData.getCode() == OK;
    }

    public static ResultData createSuccessData(Object result) {
        ResultData data = new ResultData();
        data.setCode(OK);
        data.setData(result);
        return data;
    }

    public static ResultData createFailData(String result) {
        ResultData data = new ResultData();
        data.setCode(ERROR);
        data.setMessage(result);
        return data;
    }
}
