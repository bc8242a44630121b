/*
 * Helper that unconditionally throws IllegalArgumentException with the given message.
 */
package com.obvotix.httpservice.utils;

public class Exceptions {
    public static void illegalArgument(String msg) {
        throw new IllegalArgumentException(msg);
    }
}
