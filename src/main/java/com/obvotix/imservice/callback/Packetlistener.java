/*
 * Base for request callbacks. The creation time is taken when the listener object is built, so its
 * age counts from construction rather than from sending.
 */
package com.obvotix.imservice.callback;

/**
 * 请求的回调，记录发出的时间，超时后由IMSocketManager调用onTimeout
 */
public abstract class Packetlistener implements IMListener<Object> {

	private long createTime = System.currentTimeMillis();

	public long getCreateTime() {
		return createTime;
	}
}
