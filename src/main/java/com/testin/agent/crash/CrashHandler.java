/*
 * Uploads crash reports, and the SDK's own exceptions, to the /cpi/crash endpoint.
 * uncaughtException hands the stack trace to reportSync. reportSync starts a ReportThread and
 * sleeps in 1 ms steps until the volatile reported flag is set, by sendReport or by the thread
 * itself, then clears the flag. sendReport posts the new report together with any pending retry
 * event when the network and Wi-Fi rules allow. It saves the report for retry when it cannot send
 * or the reply carries a nonzero code. Afterwards control passes to the static callback or to the
 * handler that was installed before this one.
 */
package com.testin.agent.crash;

import android.content.Context;
import android.text.TextUtils;

import com.testin.agent.TestinUncaughtExceptionHandler;
import com.testin.agent.model.EventPayload;
import com.testin.agent.storage.ReportData;
import com.testin.agent.storage.RetryTracker;
import com.testin.agent.util.NetworkUtil;
import com.testin.agent.util.ReportBuilder;
import com.testin.agent.util.SettingsUtil;
import com.testin.agent.util.SystemInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * Set by the report thread and polled by reportSync. If uncaughtException finds it already
     * true, it kills the process instead of reporting again.
     */
    volatile boolean reported = false;
    private static CrashHandler instance;
    public static TestinUncaughtExceptionHandler callback;

    /**
     * When true, reportAsync drops reports. reportSync and uncaughtException ignore this flag.
     */
    boolean paused = false;

    private CrashHandler(Context context) {
        this.context = context;
        // Captured when the singleton is created. uncaughtException forwards to it only when no
        // callback is set.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    /**
     * Lazy singleton without synchronization. The context from the first call is kept and contexts
     * passed later are ignored.
     */
    public static CrashHandler getInstance(Context context) {
        if (instance == null) {
            instance = new CrashHandler(context);
        }
        return instance;
    }

    void sendReport(ReportData report) {
        EventPayload payload = new EventPayload();
        RetryTracker retryTracker = new RetryTracker(context);
        EventPayload retryPayload = retryTracker.getPendingEvent();

        // Sends only when a network is available and either Wi-Fi is connected or the
        // configuration does not limit reports to Wi-Fi. Otherwise the else branch stores the
        // report for retry.
        if (NetworkUtil.isNetworkAvailable(context)
                && (SystemInfo.isWifiConnected() || !AgentConfig.config
                .isReportOnlyWifi())) {

            switch (Integer.valueOf(report.getCrashType())) {
                case 10:
                    payload.setAction("submit");
                    payload.setData(ReportBuilder.buildExceptionJson(report));
                    break;
                case 11:
                    payload.setAction("exception");
                    payload.setData(ReportBuilder.buildSubmitJson(report));
                    break;
            }
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(payload.toJson());
            // Any pending retry event travels in the same array, so one request delivers both.
            if (retryPayload != null) {
                jsonArray.put(retryPayload.toJson());
            }

            try {
                SystemInfo.setReportTime(null);
                int readTimeout = SettingsUtil.getReadTimeout(context);
                String returnedStr = HttpSender.post(
                        NetworkUtil.buildUrl("/cpi/crash"),
                        jsonArray.toString(), "submore", readTimeout);
                if (TextUtils.isEmpty(returnedStr))
                    ReportBuilder.saveForRetry(context, report); // 上报失败设置为重报状态
                else {
                    // An "en" value of 0 marks the pending retry event as sent. Any other value
                    // saves this report and marks the retry event failed. A reply that is not
                    // JSON, or lacks "en", throws into the catch, which also saves the report.
                    int error = new JSONObject(returnedStr).getInt("en");
                    switch (error) {
                        case 0:
                            if (retryPayload != null)
                                retryTracker.markSent(-1);
                            break;
                        default:
                            ReportBuilder.saveForRetry(context, report);
                            if (retryPayload != null)
                                retryTracker.markFailed(-1);
                            break;
                    }
                }
            } catch (Exception e) {
                ReportBuilder.saveForRetry(context, report);
                reportException(e);
            } finally {
                // Set in finally so that the wait loop in reportSync ends even when posting
                // throws.
                reported = true;
            }
        } else {
            ReportBuilder.saveForRetry(context, report);
            reported = true;
        }
    }

    /**
     * 上报sdk本身抛出的异常
     */
    public static void reportException(Exception exception) {
        try {
            // Uses the same Wi-Fi rule as sendReport, with a fixed read timeout of 30000. Every
            // Exception is swallowed, so callers need no error handling.
            if (SystemInfo.isWifiConnected() || !AgentConfig.config
                    .isReportOnlyWifi()) {
                JSONObject json = new JSONObject();
                json.put("et", SystemInfo.getStackTrace(exception));
                if (NetworkUtil.isNetworkAvailable(AgentConfig.context))
                    HttpSender.post(
                            NetworkUtil.buildUrl("/cpi/crash"),
                            json.toString(), "sdkcatch",
                            30000);
            }

        } catch (Exception e) {
        }
    }

    public void reportSync(int reportType, String exception, String pageAction) {

        // With no context no thread is started, so this returns at once instead of waiting for a
        // flag that nothing would set.
        if (context == null) {
            reportException(new Exception("mContext is null"));
            return;
        }
        SystemInfo.setReportTime(null);
        new ReportThread(this, reportType, exception, pageAction).start();
        long period = 1;
        // No timeout: the caller stays blocked for as long as the report thread takes to set
        // reported.
        while (!reported) {

            // 睡眠逻辑
            try {
                Thread.sleep(period);
            } catch (Exception e) {
                reportException(e);
            }
        }
        // 本次上报已结束，复位，之后的崩溃照常上报
        reported = false;
    }

    public void reportAsync(int reportType, String exception, String pageAction) {
        // Does not wait on reported as reportSync does. A paused handler drops the report.
        if (context == null || paused) {
            return;
        }
        SystemInfo.setReportTime(null);
        new AsyncReportThread(this, reportType, exception, pageAction).start();

    }

    @Override
    public void uncaughtException(final Thread thread, final Throwable ex) {
        // A second crash that arrives while reported is still true ends the process without
        // reporting.
        if (reported) {
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            reportSync(0, SystemInfo.getStackTrace(ex), "");
        }
        if (callback != null) {
            try {
                // Waits 2000 ms before calling the callback. The callback and the previous default
                // handler are never both invoked.
                Thread.sleep(2000);
            } catch (Exception e) {
                reportException(e);
            }
            callback.testinUncaughtException();
        } else if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

}
