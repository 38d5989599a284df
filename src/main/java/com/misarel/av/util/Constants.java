/*
 * Shared mutable settings; VersionHelper.loadProp overwrites the blank fields before the requests
 * that use PO, P1 or PKO.
 */
package com.misarel.av.util;

public class Constants {
    public final static String apiVersion = "0.3";
    public static String pluginId = "anticheat";
    public static String channelId = "samplechannel";
    public static String KEY = "";
    public static String IV = "";
    public static String PO = "";
    public static String P1 = "";
    public static String PKO = "";

}
