/*
 * Holds constant endpoints and the APK file name; the IM host, port and image URL come from system
 * properties read once at class load, falling back to the given defaults.
 */
package com.obvotix.app;

public class Globals {
	public static final String REMOTE_URL = "http://m.shopapp.example/mobile";
	
	public static final String JPUSH_URL = "http://203.0.113.27:3001/";
	
	public static final String IM_URL = System.getProperty("im.host", "203.0.113.4");
	public static final int IM_PORT = Integer.getInteger("im.port", 8889);
	public static final String IM_IMAGE_URL = System.getProperty("im.image.url", "http://203.0.113.17:80/");
	
	public static final String APK_NAME = "shopapp.apk";
}
