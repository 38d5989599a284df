package com.testin.agent.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;

import com.testin.agent.crash.AgentConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 报告里的设备和应用信息。
 */
public class SystemInfo {

    /** 这次上报的时间（秒），放进请求头 */
    public static long reportTime = 0;

    /** time 为 null 时取现在（毫秒） */
    public static void setReportTime(Long time) {
        reportTime = (time == null ? System.currentTimeMillis() : time) / 1000;
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "NA" : id;
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "NA";
        }
    }

    public static String getOrientation(Context context) {
        switch (context.getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                return "portrait";
            case Configuration.ORIENTATION_LANDSCAPE:
                return "landscape";
            default:
                return "undefined";
        }
    }

    public static boolean isWifiConnected() {
        try {
            ConnectivityManager cm = (ConnectivityManager) AgentConfig.context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
        } catch (Exception e) {
            return false;
        }
    }

    public static String getStackTrace(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /** 本应用的 logcat（最近 200 行）；读不到时为空 */
    public static String getAppLog(Context context) {
        try {
            Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-v", "time", "-t", "200"});
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = process.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /** 做报告的 context（Application 或 Activity）的类名 */
    public static String getContextInfo(Context context) {
        return context == null ? "" : context.getClass().getName();
    }

    /** cpu 个数 */
    public static int getCpuInfo() {
        return Runtime.getRuntime().availableProcessors();
    }

    /** 应用还能用的内存（字节） */
    public static long getMemoryInfo() {
        Runtime runtime = Runtime.getRuntime();
        return runtime.maxMemory() - runtime.totalMemory() + runtime.freeMemory();
    }

    /** 电量（%），不知道时为 -1 */
    public static int getPowerInfo(Context context) {
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return -1;
        }
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        return scale > 0 ? battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) * 100 / scale : -1;
    }

    public static long getTotalSdSize() {
        return size(Environment.getExternalStorageDirectory().getPath(), true);
    }

    public static long getAvailableSdSize() {
        return size(Environment.getExternalStorageDirectory().getPath(), false);
    }

    public static long getTotalSecondarySdSize() {
        return size(secondarySd(), true);
    }

    public static long getAvailableSecondarySdSize() {
        return size(secondarySd(), false);
    }

    private static String secondarySd() {
        String paths = System.getenv("SECONDARY_STORAGE");
        return paths == null || paths.isEmpty() ? null : paths.split(":")[0];
    }

    /** 存储的总大小或可用大小（字节）；没有这个存储时为 0 */
    private static long size(String path, boolean total) {
        try {
            StatFs stat = new StatFs(path);
            return total ? stat.getTotalBytes() : stat.getAvailableBytes();
        } catch (Exception e) {
            return 0;
        }
    }
}
