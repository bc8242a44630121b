/*
 * Receives connectivity broadcasts, reads the current network type through NetUtils, and tells
 * each observer either that the network is gone or which type is connected. The observer list is
 * static, so every receiver instance notifies the same observers. registerNetworkStateReceiver
 * returns the receiver it registered so the caller can unregister it.
 */
package com.obvotix.utils.netstatus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络变化广播：每次连接变化时把当前网络类型通知给已注册的观察者
 */
public class NetStateReceiver extends BroadcastReceiver {

    private static final List<NetChangeObserver> observers = new ArrayList<NetChangeObserver>();

    @Override
    public void onReceive(Context context, Intent intent) {
        NetUtils.NetType type = NetUtils.getAPNType(context);
        // Every broadcast is reported again with no comparison to the last state, so an observer
        // can get onNetConnected several times in a row for the same type.
        for (NetChangeObserver observer : observers) {
            if (type == NetUtils.NetType.NONE) {
                observer.onNetDisConnect();
            } else {
                observer.onNetConnected(type);
            }
        }
    }

    /** 在context上注册连接变化广播，返回注册的广播，用于注销 */
    public static BroadcastReceiver registerNetworkStateReceiver(Context context) {
        BroadcastReceiver receiver = new NetStateReceiver();
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        return receiver;
    }

    public static void registerObserver(NetChangeObserver observer) {
        observers.add(observer);
    }

    public static void removeObserver(NetChangeObserver observer) {
        observers.remove(observer);
    }
}
