/*
 * UI change event enum with a single constant, CLOSE_IM_ACTIVITY.
 */
package com.obvotix.imservice.event;

public enum UIChangeEvent {
	CLOSE_IM_ACTIVITY

}
