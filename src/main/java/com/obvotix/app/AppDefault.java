package com.obvotix.app;

import com.obvotix.imservice.event.LoginEvent;
import com.obvotix.utils.netstatus.NetUtils;

/**
 * 全局共享的IM状态，登录前用户ID为0
 */
public class AppDefault {

	/** 当前登录用户的IM ID，登录成功前为0 */
	public static int DEF_USER_ID = 0;

	/** 当前登录用户的头像 */
	public static String USER_HEAD = "";

	/** IM登录状态 */
	public static LoginEvent IMLOGINSTATE = LoginEvent.NONE;

	/** 当前网络类型 */
	public static NetUtils.NetType IMNETSTATE = NetUtils.NetType.NONE;

	/** 自动登录标识，登录成功为1，注销为0 */
	public static int AUTO_FLAG = 0;

	/** 没有传入聊天对象时的默认聊天对象ID */
	public static int TEST_TARGET_ID = 1002;

	/** 聊天记录每次最多加载的条数 */
	public static int CHAT_LIST_COUNT_MAX = 10;
}
