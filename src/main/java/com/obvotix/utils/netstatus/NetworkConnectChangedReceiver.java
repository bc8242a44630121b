/*
 * Turns each connectivity change into the NetEvent of the same name and posts it on the default
 * EventBus.
 */
package com.obvotix.utils.netstatus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obvotix.imservice.event.NetEvent;

import de.greenrobot.event.EventBus;

/**
 * WIFI/连接变化广播：在默认EventBus上发出当前网络对应的NetEvent
 */
public class NetworkConnectChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // NetEvent与NetType的三个值同名
        NetEvent event = NetEvent.valueOf(NetUtils.getAPNType(context).name());
        EventBus.getDefault().post(event);
    }
}
