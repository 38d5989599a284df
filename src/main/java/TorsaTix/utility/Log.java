/*
 * Passes each call unchanged to android.util.Log at the same level and with the same tag. Nothing
 * is filtered by NeoContext.mDebug or any other switch.
 */
package TorsaTix.utility;

/**
 * 容器的日志：android.util.Log 的薄封装。
 */
public class Log {
    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        android.util.Log.e(tag, msg, tr);
    }
}
