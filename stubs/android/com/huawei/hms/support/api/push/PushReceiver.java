/*
 * Stand-in for the Huawei push SDK's PushReceiver (not the vendor's SDK itself). It does only
 * what this project calls: the device push service delivers the push token to this receiver in
 * the "device_token" string extra, and onReceive hands it to onToken.
 */
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String token = intent.getStringExtra("device_token");
        if (token != null) {
            onToken(context, token, intent.getExtras());
        }
    }

    /** Called with the push token the device push service has issued. */
    public void onToken(Context context, String token, Bundle extras) {
    }
}
