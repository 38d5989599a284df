package com.testin.agent.util;

import android.content.Context;
import android.util.Log;

import com.testin.agent.model.DeviceInfo;

import org.json.JSONObject;

/**
 * 调试时（AgentConfig.config.isDebug()）把报告写进 logcat。
 */
class DebugLogger {

    static final String TAG = "TestinAgent";

    static void log(Context context, int type, int crashType, String version, String message,
                    DeviceInfo deviceInfo, JSONObject status) {
        Log.d(TAG, "type=" + type + " crashType=" + crashType + " version=" + version
                + " device=" + deviceInfo.toJson() + " status=" + status + "\n" + message);
    }
}
