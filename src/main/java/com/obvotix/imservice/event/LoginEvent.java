package com.obvotix.imservice.event;

/**
 * IMLoginManager sets UESR_STATES_LOGINED when a login reply arrives.
 */
public enum LoginEvent {
	NONE,
	UESR_STATES_LOGINED,
	USER_STATES_LOGINOUT,//用户注销状态
	USER_STATES_KICKED,//踢线的状态
	USER_STATES_RELOGIN,//用户重新登入的状态
	USER_STATES_LOGOUT_BY_USER, //用户主动注销状态
	UESR_STATES_RECONNCET_BY_KICKED, //被迫重连状态
	USER_STATES_LOGIN_BY_LOGOUT,//用户主动登录的状态
	
	USER_STATES_SWITCH_NET_BY_USER;//用户的网络切换
}
