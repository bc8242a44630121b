/*
 * Event pairing a user-info event kind with an untyped object payload.
 */
package com.obvotix.imservice.event;

public class UserInfoEvent {
	public enum Event {
		GET_USER_INFO_RES;
	}
	public Event event;

	public Object object;
}
