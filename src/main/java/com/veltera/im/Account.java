package com.veltera.im;

import com.veltera.baseim.BaseApplication;
import com.veltera.baseim.model.UserInfo;
import com.veltera.baseim.utils.MsgCache;
import com.veltera.im.asynchttp.APIHttp;
import com.veltera.im.asynchttp.ResultData;
import com.veltera.im.asynchttp.ResultManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * The logged-in account, kept up to date from the server.
 */
public class Account {

    /** Reloads the logged-in user from the server and stores it as "user_info". Blocking: call it off the main thread. */
    public static void refreshUserInfo() {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", BaseApplication.getUserInfo().getToken());
        ResultData data = APIHttp.post("http://203.0.113.10:20030/user/loadUserInfo", params);
        if (!ResultManager.isOk(data)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(data.getData().toString());
            if (json.getBoolean("success")) {
                MsgCache.get().put("user_info", UserInfo.getInstanceFromJson(json.getJSONObject("data")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
