/*
 * Holds the process-wide container state in the static field i, which SimContainer creates at most
 * once. It keeps the application context, a SafeConfigs store named "container", the first-install
 * time and a lazily loaded global JSON config. getGlobalConfig and updateGlobalConfig synchronize
 * on the instance, so a load and a replace never interleave. Both statistic flags are derived from
 * whether one marker key exists in that same store.
 */
package TorsaTix.container.impl;

import TorsaTix.skeleton.Configurable;
import TorsaTix.skeleton.SafeConfigs;

import android.content.Context;

import org.json.JSONObject;

/**
 * 容器的全局状态（NeoContext.i，由 SimContainer 在没有时建立）：上下文、全局配置（含服务器地址 "server"）、
 * 安装时间、统计标志、SDK 版本、调试开关和容器自己的配置 globalSettings。
 */
public class NeoContext {
    public static NeoContext i;

    public static final String KEY_SERVER = "server";
    private static final String KEY_STATISTIC = "statistic_flag";

    private final Context context;
    private JSONObject globalConfig;
    public long mCurrentInstalledAt;
    public boolean mDebug = false;
    public int misarelSDKVersion = 1;
    public Configurable globalSettings;

    public NeoContext(Context ctx) {
        // The application context outlives any Activity, which matters because this object stays
        // reachable through the static field; the passed context is used only if
        // getApplicationContext returns null.
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        globalSettings = new SafeConfigs(context, "container");
        try {
            mCurrentInstalledAt = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (Exception e) {
            // If the package lookup fails, the install time falls back to the moment this object
            // was built.
            mCurrentInstalledAt = System.currentTimeMillis();
        }
    }

    public Context getContext() {
        return context;
    }

    /** 第一次取时读入保存的配置，没有则用默认配置（asset bangcleplugin/dgc）。 */
    public synchronized JSONObject getGlobalConfig() {
        if (globalConfig == null) {
            JSONObject loaded = GlobalConfigTool.loadGlobalConfig(globalSettings);
            // A null result becomes an empty object, so callers such as SimContainer.getNetStream
            // can call optString without a null check. The cached value is never reloaded
            // afterwards; only updateGlobalConfig replaces it.
            globalConfig = loaded != null ? loaded : new JSONObject();
        }
        return globalConfig;
    }

    public synchronized void updateGlobalConfig(JSONObject config) {
        globalConfig = config;
        // Memory is replaced before the write. SafeConfigs swallows write errors, so the new
        // config stays in effect for this process even if it was not persisted.
        globalSettings.putObjectToFile("pre_global_config", config.toString());
    }

    /** {设备是否还需统计, 渠道是否还需统计}：服务器收到过一次后都为 false。 */
    public boolean[] getStatisticFlag() {
        // Both elements come from the same key, so one setStatisticFlag call turns both to false.
        boolean pending = globalSettings.getObjectFromFile(KEY_STATISTIC) == null;
        return new boolean[] {pending, pending};
    }

    public void setStatisticFlag() {
        globalSettings.putObjectToFile(KEY_STATISTIC, "1");
    }
}
