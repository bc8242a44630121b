/*
 * Broadcast action names; the push-jump action is prefixed with APP_NAME.
 */
package com.obvotix.app;

/**
 * 系统通知、消息动作
 */
public class MyAction {

    public static final String APP_NAME = "foodmall.";

    public static final String JPUSH_JUMP_URL = APP_NAME + "jpush_jump_url";

}
