/*
 * Three network state constants: WIFI, CMNET and NONE.
 */
package com.obvotix.imservice.event;

public enum  NetEvent {
	WIFI,
	CMNET,
	NONE;
	
}
