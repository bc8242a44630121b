/*
 * Reconnect outcome constants: NONE, SUCCESS and DISABLE, with no data.
 */
package com.obvotix.imservice.event;

public enum ReconnectEvent {

	NONE, SUCCESS, DISABLE

}
