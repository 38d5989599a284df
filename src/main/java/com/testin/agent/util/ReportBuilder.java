/*
 * Assembles crash reports and the JSON packets sent for them. createReport gathers device info,
 * status, environment, memory-gated thread dumps and logs, usage metrics and URL-encoded text into
 * a ReportData. buildExceptionJson and buildSubmitJson later decode those stored strings and pack
 * them under "pro", "dei", "mach", "nwt" and "data". Each builder catches its own exceptions and
 * reports them through CrashHandler.reportException, so a failure yields a partly filled result
 * rather than an exception. saveForRetry and isCacheFull persist reports through ReportStore.
 */
package com.testin.agent.util;

import android.content.Context;
import android.os.Build;

import com.testin.agent.crash.AgentConfig;
import com.testin.agent.crash.CrashHandler;
import com.testin.agent.model.DeviceInfo;
import com.testin.agent.model.EnvironmentInfo;
import com.testin.agent.model.MetricRecord;
import com.testin.agent.model.ReportPayload;
import com.testin.agent.storage.ReportData;
import com.testin.agent.storage.ReportStore;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportBuilder {

    public static ReportData createReport(Context context, int type,
                                          int crashType, String version, String message, String details) {
        ReportData report = new ReportData();
        try {
            // Device info uses AgentConfig.context rather than the context argument. The argument
            // is used for status, logs, settings and context info.
            DeviceInfo deviceInfo = DeviceInfo
                    .getInstance(AgentConfig.context);
            JSONObject statusJson = buildStatusJson(context);

            EnvironmentInfo environmentInfo = new EnvironmentInfo();
            report.setType(String.valueOf(type));
            long curTime = System.currentTimeMillis();
            // Stored in whole seconds, e.g. 1234567 ms becomes "1234". The millisecond value is
            // kept for buildUploadJson.
            report.setTime(String.valueOf(curTime / 1000));
            report.setCrashType(String.valueOf(crashType));
            report.setProtocolVersion("5.1.1");

            report.setDeviceInfo(deviceInfo.toJson());
            report.setStatus(statusJson.toString());
            long available = 0l;
            String log = "";
            Runtime runtime = Runtime.getRuntime();
            // Estimates how much heap can still be obtained: the room the heap may still grow by,
            // plus the free space inside it. For example, a max of 64 MB, a total of 40 MB and 8
            // MB free gives 32 MB.
            available = runtime.maxMemory() - runtime.totalMemory()
                    + runtime.freeMemory();

            switch (crashType) {
                case 10:
                    // thread dumps and logs only when enough memory is left
                    if (available < 3200000L) {
                        // An empty array keeps the stored threads parseable, because
                        // buildExceptionJson wraps this string in a JSONArray.
                        report.setThreads(new JSONArray().toString());
                    } else {
                        report.setThreads(buildThreadsJson().toString());
                        if (AgentConfig.config.isAppLogPermission()) {
                            log = SystemInfo.getAppLog(context);
                        }
                    }
                    break;
                // Type 11 stores no threads, since buildSubmitJson, which sendReport uses for that
                // type, never reads them. It gets the log only with at least 3200000 bytes
                // available and log permission.
                case 11:
                    if (available >= 3200000L
                            && AgentConfig.config.isAppLogPermission()) {
                        log = SystemInfo.getAppLog(context);
                    }
                    break;
                default:
                    break;
            }
            report.setLog(log);

            if (AgentConfig.config.isDebug()) {
                DebugLogger.log(context, type, crashType, version, message,
                        deviceInfo, statusJson);
            }
            report.setEnvironment(environmentInfo.toJson());

            report.setContextInfo(SystemInfo.getContextInfo(context));
            // The packet builders decode these again with the same charset. A null message throws
            // here, so the report is returned without the fields that follow.
            report.setMessage(URLEncoder.encode(message, "utf-8"));
            report.setVersion(URLEncoder.encode(version, "utf-8"));
            // Takes the time in milliseconds, unlike the seconds stored by setTime.
            report.setUploadData(buildUploadJson(curTime).toString());
            report.setState(0);
            report.setDetails(details);
            report.setUploadPolicy(SettingsUtil.getUploadPolicy(context));
        } catch (Exception e) {
            CrashHandler.reportException(e);
        }
        return report;
    }

    /**
     * Returns "{}" when no configuration is loaded. Otherwise, an exception partway through
     * returns the fields added so far.
     */
    public static String buildBaseJson(Context context) {
        JSONObject header = new JSONObject();
        if (AgentConfig.config == null) {
            return header.toString();
        }
        try {
            header.put("und", SystemInfo.getDeviceId(context));
            header.put("av", SystemInfo.getAppVersion(context));
            header.put("on", "1");
            header.put("ov", Build.VERSION.RELEASE);
            header.put("pgn", context.getPackageName());
            header.put("mt", Build.BRAND + "/" + Build.MODEL);
            header.put("sv", "2.1.0");
            header.put("chid", AgentConfig.config.getAppChannel());
            header.put("tm",
                    String.valueOf(System.currentTimeMillis() / 1000));
            JSONObject locationJson = new JSONObject();
            locationJson.put("lot", LocationUtil.getInstance(context)
                    .getLongitude());
            locationJson.put("lat", LocationUtil.getInstance(context)
                    .getLatitude());
            header.put("loc", locationJson);
        } catch (Exception e) {
            CrashHandler.reportException(e);
        }
        return header.toString();
    }

    /**
     * Reverses createReport's storage: the message is decoded, uploadData and threads become
     * arrays again, and the device, status and environment strings become objects. Text that does
     * not parse throws, and the packet keeps only the keys added before the failure.
     */
    public static String buildExceptionJson(ReportData report) {

        JSONObject packetJson = new JSONObject();
        try {
            ReportPayload exceptionPayload = new ReportPayload();
            exceptionPayload.setContextInfo(report.getContextInfo());
            exceptionPayload.setMessage(URLDecoder.decode(report.getMessage(), "utf-8"));
            exceptionPayload.setLog(report.getLog());
            exceptionPayload.setType(report.getType());
            exceptionPayload.setUploadData(new JSONArray(report.getUploadData()));
            exceptionPayload.setThreads(new JSONArray(report.getThreads()));
            exceptionPayload.setTime(report.getTime());
            exceptionPayload.setReportFlag(report.getReportFlag());
            exceptionPayload.setReportMode(report.getReportMode());

            packetJson.put("pro", report.getProtocolVersion());
            packetJson.put("dei", new JSONObject(report.getDeviceInfo()));
            packetJson.put("mach", new JSONObject(report.getStatus()));
            packetJson.put("nwt", new JSONObject(report.getEnvironment()));
            packetJson.put("data", exceptionPayload.buildExceptionData());
        } catch (Exception e) {
            CrashHandler.reportException(e);
        }

        return packetJson.toString();
    }

    /**
     * Same configuration guard as buildBaseJson. Here "ty" is the string "0", while ReportHeader
     * writes the number 0.
     */
    public static String buildAccessJson(String action) {
        JSONObject accessJson = new JSONObject();
        if (AgentConfig.config == null) {
            return accessJson.toString();
        }
        try {
            accessJson.put("ak", AgentConfig.config.getAppKey());
            accessJson.put("ty", "0");
            accessJson.put("pro", "5.1.1");
            accessJson.put(
                    "tm",
                    String.valueOf(System.currentTimeMillis() / 1000));
            accessJson.put("ac", action);
        } catch (JSONException e) {
            CrashHandler.reportException(e);
        }
        return accessJson.toString();
    }

    /**
     * Takes one snapshot of every live thread's stack and skips the ids in ignoredThreadIds. Each
     * entry carries the id as a string, the name, the state name and the frames. An exception ends
     * the loop and keeps the entries already added.
     */
    public static JSONArray buildThreadsJson() {
        JSONArray threadsJson = new JSONArray();
        try {
            for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
                Thread thread = entry.getKey();
                if (!AgentConfig.get().ignoredThreadIds.contains(thread.getId())) {
                    JSONObject threadJson = new JSONObject();
                    threadJson.putOpt("id", String.valueOf(thread.getId()));
                    threadJson.putOpt("nm", thread.getName());
                    threadJson.putOpt("state", thread.getState().name());
                    threadJson.putOpt(
                            "stacktrace",
                            new JSONArray(Arrays.asList(entry
                                    .getValue())));
                    threadsJson.put(threadJson);
                }
            }
        } catch (Exception e) {
            CrashHandler.reportException(e);
        }
        return threadsJson;
    }

    /**
     * Produces three objects: the user info under "une", a "bbs" snapshot of the store, and the
     * cache and tracker records collected since time under "iacs" and "tacs".
     */
    private static JSONArray buildUploadJson(long time) {
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray();
            JSONObject usernameJson = new JSONObject();
            usernameJson.put("une", AgentConfig.config.getUserInfo());
            jsonArray.put(usernameJson);
            // A fresh record is inserted at index 0 so that it appears first in the snapshot, then
            // removed once toJson has run, so that the store is left as it was.
            AgentConfig.store.add(
                    0,
                    new MetricRecord(AgentConfig.appContext, "tm",
                            AgentConfig.tracker.collect(AgentConfig.appContext),
                            AgentConfig.cache.collect(AgentConfig.appContext)));
            jsonArray.put(new JSONObject().put("bbs", AgentConfig.store.toJson()));
            AgentConfig.store.remove(0);

            JSONObject valueJson = new JSONObject();
            valueJson.put("iacs", new JSONArray(AgentConfig.cache.collectSince(time)));
            valueJson.put("tacs", new JSONArray(AgentConfig.tracker.collectSince(time)));
            jsonArray.put(valueJson);
        } catch (Exception e) {
            CrashHandler.reportException(e);
        }
        return jsonArray;
    }

    /**
     * Opens a new ReportStore on each call. sendReport and ReportThread route failed or deferred
     * reports here.
     */
    public static void saveForRetry(Context context, ReportData report) {
        new ReportStore(context).saveForRetry(report);
    }

    /**
     * Like buildExceptionJson, but it carries the decoded version instead of threads and the
     * report flag, and fills "data" from buildSubmitData.
     */
    public static String buildSubmitJson(ReportData report) {

        JSONObject packetJson = new JSONObject();
        try {
            ReportPayload exceptionPayload = new ReportPayload();
            exceptionPayload.setContextInfo(report.getContextInfo());
            exceptionPayload.setMessage(URLDecoder.decode(report.getMessage(), "utf-8"));
            exceptionPayload.setLog(report.getLog());
            exceptionPayload.setType(report.getType());
            exceptionPayload.setUploadData(new JSONArray(report.getUploadData()));

            exceptionPayload.setVersion(URLDecoder.decode(report.getVersion(), "utf-8"));
            exceptionPayload.setTime(report.getTime());
            exceptionPayload.setReportMode(report.getReportMode());

            packetJson.put("pro", report.getProtocolVersion());
            packetJson.put("dei", new JSONObject(report.getDeviceInfo()));
            packetJson.put("mach", new JSONObject(report.getStatus()));
            packetJson.put("nwt", new JSONObject(report.getEnvironment()));
            packetJson.put("data", exceptionPayload.buildSubmitData());
        } catch (Exception e) {
            CrashHandler.reportException(e);
        }

        return packetJson.toString();
    }

    /**
     * Each metric is wrapped in a one-element array, e.g. "cpu":[value]. A JSONException stops
     * filling and returns the keys added so far.
     */
    public static JSONObject buildStatusJson(Context context) {

        JSONObject jsonObject = new JSONObject();
        try {
            LinkedList cpu = new LinkedList();
            cpu.add(SystemInfo.getCpuInfo());
            jsonObject.put("cpu", new JSONArray(cpu));

            LinkedList memory = new LinkedList();
            memory.add(SystemInfo.getMemoryInfo());
            jsonObject.put("mem", new JSONArray(memory));

            LinkedList power = new LinkedList();
            power.add(SystemInfo.getPowerInfo(context));
            jsonObject.put("pow", new JSONArray(power));

            LinkedList totalSd = new LinkedList();
            totalSd.add(SystemInfo.getTotalSdSize());
            jsonObject.put("tsd", new JSONArray(totalSd));

            LinkedList availableSd = new LinkedList();
            availableSd.add(SystemInfo.getAvailableSdSize());
            jsonObject.put("asd", new JSONArray(availableSd));

            LinkedList totalSecondarySd = new LinkedList();
            totalSecondarySd.add(SystemInfo.getTotalSecondarySdSize());
            jsonObject.put("tssd", new JSONArray(totalSecondarySd));

            LinkedList availableSecondarySd = new LinkedList();
            availableSecondarySd.add(SystemInfo.getAvailableSecondarySdSize());
            jsonObject.put("assd", new JSONArray(availableSecondarySd));
        } catch (JSONException e) {
            CrashHandler.reportException(e);
        }
        return jsonObject;

    }

    /**
     * Inserts first and compares the count afterwards, so the insert that reaches the limit
     * returns true. For example, with a maximum of 20 and 19 stored, the 20th insert returns true
     * if it adds one row.
     */
    public static boolean isCacheFull(Context context, ReportData report) {
        ReportStore reportStore = new ReportStore(context);
        reportStore.insert(report);
        return reportStore.count() >= SettingsUtil.getMaxCacheCount(context);
    }

}
