/*
 * Keeps the reporting agent's settings on one instance reached through the static config field,
 * next to static context references and shared collections used across the agent. The instance
 * fields are neither volatile nor synchronized, so a setter called on one thread is only
 * guaranteed visible to another thread through some other synchronization. Collector synchronizes
 * every method. MetricStore is a plain LinkedList and does not.
 */
package com.testin.agent.crash;

import android.content.Context;

import com.testin.agent.model.MetricRecord;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;

/**
 * 上报代理的设置（app key、渠道、只在 Wi-Fi 下上报、读应用日志、调试、用户信息），
 * 以及代理共用的静态数据。应用启动时设置（见 WWApplication.onCreate）。
 */
public class AgentConfig {

    /**
     * get() returns this field as it is, so it is null until the application assigns it.
     */
    public static AgentConfig config;
    public static Context context;
    public static Context appContext;
    /** 上报时附带的记录（bbs） */
    public static final MetricStore store = new MetricStore();
    /**
     * tracker and cache are separate instances with the same behaviour; an item added to one never
     * appears in the other.
     */
    public static final Collector tracker = new Collector();
    public static final Collector cache = new Collector();

    /** 线程快照里不列出的线程 id */
    public final Set<Long> ignoredThreadIds = ConcurrentHashMap.newKeySet();
    private final String appKey;
    private final String appChannel;
    private boolean reportOnlyWifi = false;
    private boolean appLogPermission = false;
    private boolean debug = false;
    /**
     * Starts as "" rather than null, so readers can use it without a null check.
     */
    private String userInfo = "";

    public AgentConfig(String appKey, String appChannel) {
        this.appKey = appKey;
        this.appChannel = appChannel;
    }

    public static AgentConfig get() {
        return config;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppChannel() {
        return appChannel;
    }

    public boolean isReportOnlyWifi() {
        return reportOnlyWifi;
    }

    public void setReportOnlyWifi(boolean reportOnlyWifi) {
        this.reportOnlyWifi = reportOnlyWifi;
    }

    public boolean isAppLogPermission() {
        return appLogPermission;
    }

    public void setAppLogPermission(boolean appLogPermission) {
        this.appLogPermission = appLogPermission;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public String getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(String userInfo) {
        this.userInfo = userInfo;
    }

    /** MetricRecord 的列表 */
    public static class MetricStore extends LinkedList<MetricRecord> {

        public JSONArray toJson() {
            JSONArray array = new JSONArray();
            // LinkedList is not synchronized. Changing the store from another thread during this
            // loop can throw ConcurrentModificationException.
            for (MetricRecord record : this) {
                array.put(record.toJson());
            }
            return array;
        }
    }

    /** 按时间记下应用交给它的条目 */
    public static class Collector {

        /**
         * times and items are parallel lists: index i in each belongs to the same entry.
         */
        private final List<Long> times = new ArrayList<>();
        private final List<String> items = new ArrayList<>();

        public synchronized void add(String item) {
            // Both adds happen under the same lock, so the two lists never differ in length.
            times.add(System.currentTimeMillis());
            items.add(item);
        }

        /** 到现在为止记下的全部条目 */
        public synchronized JSONArray collect(Context context) {
            // Returns every item ever added, in insertion order, regardless of its time.
            return new JSONArray(items);
        }

        /** time（毫秒）及以后记下的条目 */
        public synchronized List<String> collectSince(long time) {
            List<String> since = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                // The comparison includes the boundary. With items at 1000 and 2000 ms,
                // collectSince(2000) returns only the second item.
                if (times.get(i) >= time) {
                    since.add(items.get(i));
                }
            }
            return since;
        }
    }
}
