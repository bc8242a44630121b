package com.obvotix.imservice.manager;

/**
 * IM各管理类的基类
 */
public abstract class IMManager {

	/** 服务启动时的初始化 */
	public abstract void doOnStart();

	/** 清除状态 */
	public abstract void reset();
}
