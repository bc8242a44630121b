package com.obvotix.utils.netstatus;

/**
 * 网络状况变化监听器
 */
public class NetChangeObserver {

    /**
     * 网络连接连接时调用
     *
     * @param type 当前网络类型枚举对象
     */
    public void onNetConnected(NetUtils.NetType type) {

    }

    /**
     * 当前没有网络连接
     */
    public void onNetDisConnect() {

    }
}
