/*
 * Android service that sets the application context on IMSocketManager and starts the connection
 * when created, and drops the connection when destroyed.
 */
package com.obvotix.imservice.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.obvotix.imservice.manager.IMSocketManager;
import com.obvotix.utils.Logger;

/**
 * IM服务：启动时连接消息服务器
 */
public class IMService extends Service {

	private Logger logger = Logger.getLogger(IMService.class);

	@Override
	public void onCreate() {
		super.onCreate();
		logger.i("IMService onCreate");
		IMSocketManager.instance().setContext(getApplicationContext());
		IMSocketManager.instance().connectMsgServer();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service can only be started.
		return null;
	}

	@Override
	public void onDestroy() {
		// This disconnect clears restart, so tearing down the service does not lead to a
		// reconnect.
		IMSocketManager.instance().disconnectMsgServer();
		super.onDestroy();
	}
}
