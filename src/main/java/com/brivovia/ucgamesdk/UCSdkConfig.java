package com.brivovia.ucgamesdk;

/*
* UC sdk的基础配置信息：
*   cpId : CP ID
*   gameId : 游戏ID
*   serverId : 服务器 ID
*   apiKey : SDK 使用的 key
*   debugMode : 是否需要打印sdk的log，默认false
*/
public class UCSdkConfig {

    /**
     * Public mutable statics: any change applies process-wide to every reader.
     */
    public static int cpId = 0;

    public static int gameId = 0;

    public static int serverId = 2502;

    public static String apiKey = "YOUR_API_KEY";

    public static boolean debugMode = false;

}
