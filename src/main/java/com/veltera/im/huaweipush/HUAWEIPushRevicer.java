/*
 * Receives the push token from the HMS push client, saves it through SharedPreferencesUtils, and
 * then starts MsgPushService with the given context.
 */
package com.veltera.im.huaweipush;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.huawei.hms.support.api.push.PushReceiver;
import com.veltera.baseim.service.teacher.MsgPushService;
import com.veltera.baseim.utils.SharedPreferencesUtils;

/**
 * HuaWei Push 客户端 获取token结果
 */
public class HUAWEIPushRevicer extends PushReceiver {


    private static final String TAG = "HUAWEIPushRevicer";

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        Log.d(TAG, "onToken: " + token);
        SharedPreferencesUtils.setHuaWeiToken(token);
        MsgPushService.startMsgPushService(context);


    }
}
