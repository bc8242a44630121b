/*
 * Holds the permission string that push-jump broadcast senders must hold.
 */
package com.obvotix.app;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.obvotix.app.permission.JPUSH_MESSAGE";
    }
}
