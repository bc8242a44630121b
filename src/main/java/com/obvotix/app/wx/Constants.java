/*
 * Groups four public static final String settings named for a WeChat app, official account,
 * merchant and API key.
 */
package com.obvotix.app.wx;

/**
 * 常量
 *
 */
public class Constants {
	public static final String APP_ID 	= "YOUR_WX_APP_ID";
	public static final String APP_ID_GZH 	= "";
	public static final String MCH_ID 	= "YOUR_MCH_ID";
	public static final String API_KEY 	= "";
}
