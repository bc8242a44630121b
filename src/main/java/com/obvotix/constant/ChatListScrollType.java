package com.obvotix.constant;

/**
 * Adapter支持加载列表定位
 *
 */
public class ChatListScrollType {
	/** 加载到列表头部 */
	public static final int UP = 0;
	/** 加载到列表底部 */
	public static final int DOWN = 1;

}
