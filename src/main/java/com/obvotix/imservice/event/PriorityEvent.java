package com.obvotix.imservice.event;

/**
 * 消息 那个接受消息处理 高优先级
 */
public class PriorityEvent {

	public enum Event {
		MSG_RECEIVED_MESSAGE;
	}

	/**
	 * The object field is untyped; cast it according to event.
	 */
	public Event event;
	// 与事件相关的对象
	public Object object;
}
