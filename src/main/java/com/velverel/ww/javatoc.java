/*
 * Declares native methods that must be bound in native code before use, or calls throw
 * UnsatisfiedLinkError.
 */
package com.velverel.ww;

public class javatoc {

    public native String getServerId();

    public native String getUserName();

    public native String getUserLv();

    public native String getUserId();

    public native void logout();

    public native void logout1();

    public native void thirdlogincallback(String userId);
}
