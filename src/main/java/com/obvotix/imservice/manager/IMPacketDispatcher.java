/*
 * Routes each incoming Net.msg by its head command to an IMMessageManager handler, and sets the
 * global login state to kicked when the packet's code matches the kick code.
 */
package com.obvotix.imservice.manager;

import com.obvotix.app.AppDefault;
import com.obvotix.imservice.config.IMBaseCmd;
import com.obvotix.imservice.config.IMBaseEroCode;
import com.obvotix.imservice.event.LoginEvent;
import com.obvotix.protobuf.Net;
import com.obvotix.utils.Logger;

/**
 * @Description 接收到的消息都要分发处理过程
 */

public class IMPacketDispatcher {
	private static Logger logger = Logger.getLogger(IMPacketDispatcher.class);


	// 按命令把收到的数据包分发给对应的处理方法，被踢时更新登录状态
	public static void dispatch(Object buffer) {
		Net.msg msgData = (Net.msg) buffer;

		String msgCmd = msgData.getHead().getCmd();
		// The kick check runs first and does not stop routing, so a kicked packet is still
		// dispatched by its command.
		if (
				msgData.getCode() == IMBaseEroCode.RES_ERROR_KICK) {
			AppDefault.IMLOGINSTATE = LoginEvent.USER_STATES_KICKED;
		}

		if (msgCmd.equals(IMBaseCmd.IM_MSG_REC)){
			IMMessageManager.instance().onRecvMsg(msgData);
		}

		if (msgCmd.equals(IMBaseCmd.OFFLINE_MSG_GET_RES)){

		}
		if (msgCmd.equals(IMBaseCmd.GET_USER_INFO_RES)){
			IMMessageManager.instance().onRecInfovMsg(msgData);

		}
		if (msgCmd.equals(IMBaseCmd.GETCHATS)){
			IMMessageManager.instance().getChatsRecvMsg(msgData);
		}
	}


}
