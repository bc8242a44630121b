/*
 * A single shared instance whose only action when the message-server link drops is a debug log
 * line; it sends nothing.
 */
package com.obvotix.imservice.manager;

import com.obvotix.utils.Logger;

/**
 * 心跳管理：协议没有心跳命令，连接断开时只记录
 */
public class IMHeartBeatManager {

	private static IMHeartBeatManager inst = new IMHeartBeatManager();

	private Logger logger = Logger.getLogger(IMHeartBeatManager.class);

	public static IMHeartBeatManager instance() {
		return inst;
	}

	public void onMsgServerDisconn() {
		logger.d("heartbeat#onMsgServerDisconn");
	}
}
