/*
 * Precondition helpers that throw when a condition holds or a reference is null, with the caller's
 * text in the message.
 */
package com.misarel.av.util;

public class Checks {
    public static void check(boolean condition, String warn) {
        if (condition) {
            throw new RuntimeException(warn);
        }
    }

    public static void checkNull(Object obj, String warn) {
        if (obj == null) {
            throw new NullPointerException(warn + " is null");
        }
    }
}
