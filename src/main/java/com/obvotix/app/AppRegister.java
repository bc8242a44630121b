/*
 * Whenever this receiver gets a broadcast, it creates an IWXAPI for the given context and
 * registers the app ID from wx.Constants with it.
 */
package com.obvotix.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp(com.obvotix.app.wx.Constants.APP_ID);
    }

}
