package com.testin.agent.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 上报的设置，存在 SharedPreferences（PREFS）里，没有时用默认值。
 */
public class SettingsUtil {

    public static final String PREFS = "testin_agent";
    /** 读超时（毫秒） */
    public static final String READ_TIMEOUT = "readTimeout";
    /** 上报方式：0 马上发送，1 只保存 */
    public static final String UPLOAD_MODE = "uploadMode";
    /** 上报策略，随报告发出（mode） */
    public static final String UPLOAD_POLICY = "uploadPolicy";
    /** 最多保存几份报告 */
    public static final String MAX_CACHE_COUNT = "maxCacheCount";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static int getReadTimeout(Context context) {
        return prefs(context).getInt(READ_TIMEOUT, 30000);
    }

    public static int getUploadMode(Context context) {
        return prefs(context).getInt(UPLOAD_MODE, 0);
    }

    public static int getUploadPolicy(Context context) {
        return prefs(context).getInt(UPLOAD_POLICY, 0);
    }

    public static int getMaxCacheCount(Context context) {
        return prefs(context).getInt(MAX_CACHE_COUNT, 10);
    }
}
