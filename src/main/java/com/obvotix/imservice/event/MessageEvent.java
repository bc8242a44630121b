/*
 * Event pairing a message event kind with an untyped object payload.
 */
package com.obvotix.imservice.event;

public class MessageEvent {

	public enum Event {
		MSG_OFFLINE_MESSAGE, MSG_CHAT_MESSAGE, CLEAR_NOTIFY;
	}

	public Event event;

	public Object object;

}
