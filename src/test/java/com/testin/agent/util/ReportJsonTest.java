/*
 * Checks the JSON from DeviceInfo, ReportHeader and ReportBuilder under Robolectric, with
 * AgentConfig as application start leaves it. The tests cover device and base fields, the report
 * header, battery level, the cache limit, filtering of ignored threads, and the bare output when
 * AgentConfig.config is null.
 */
package com.testin.agent.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.testin.agent.crash.AgentConfig;
import com.testin.agent.model.DeviceInfo;
import com.testin.agent.model.ReportHeader;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The agent's device and report JSON, with AgentConfig as the app's start sets it up. */
@RunWith(RobolectricTestRunner.class)
public class ReportJsonTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void deviceInfoJson() throws Exception {
        JSONObject json = new JSONObject(DeviceInfo.getInstance(app).toJson());

        assertEquals(app.getPackageName(), json.getString("pgn"));
        assertEquals("1.0", json.getString("av"));
        assertEquals("uc", json.getString("chid"));
        assertEquals(String.valueOf(app.getResources().getDisplayMetrics().widthPixels), json.getString("sw"));
        assertEquals(0.0, json.getJSONObject("loc").getDouble("lat"), 0);
    }

    @Test
    public void reportHeaderJson() throws Exception {
        JSONObject json = new JSONObject(new ReportHeader("submore", 1234L).toJson());

        assertEquals("YOUR_APP_KEY", json.getString("ak"));
        assertEquals("submore", json.getString("ac"));
        assertEquals(1234L, json.getLong("tm"));
        assertEquals("5.1.1", json.getString("pro"));
    }

    @Test
    public void baseAndAccessJson() throws Exception {
        JSONObject base = new JSONObject(ReportBuilder.buildBaseJson(app));
        assertEquals(app.getPackageName(), base.getString("pgn"));
        assertEquals("uc", base.getString("chid"));
        // und is the same id that SystemInfo.getDeviceId returns.
        assertEquals(SystemInfo.getDeviceId(app), base.getString("und"));
        assertTrue(base.getJSONObject("loc").has("lot"));

        JSONObject access = new JSONObject(ReportBuilder.buildAccessJson("open"));
        assertEquals("YOUR_APP_KEY", access.getString("ak"));
        assertEquals("open", access.getString("ac"));
    }

    @Test
    public void statusJsonCarriesTheBatteryLevel() throws Exception {
        // A sticky broadcast stays available to later reads. Level 21 of scale 50 gives 21 × 100 /
        // 50 = 42 percent.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 21).putExtra(BatteryManager.EXTRA_SCALE, 50));

        JSONObject status = ReportBuilder.buildStatusJson(app);

        assertEquals(42, status.getJSONArray("pow").getInt(0));
        // Each of these arrays holds exactly one sample.
        for (String key : new String[]{"cpu", "mem", "tsd", "asd", "tssd", "assd"}) {
            assertEquals(key, 1, status.getJSONArray(key).length());
        }
    }

    @Test
    public void cacheIsFullOnceItHoldsTheMaximum() {
        app.getSharedPreferences(SettingsUtil.PREFS, Context.MODE_PRIVATE).edit()
                .putInt(SettingsUtil.MAX_CACHE_COUNT, 2).commit();

        // Each createReport adds one report. With the maximum at 2, the first gives a count of 1
        // (not full), and the second reaches 2, which already counts as full.
        assertFalse(ReportBuilder.isCacheFull(app, ReportBuilder.createReport(app, 0, 10, "", "一", "")));
        assertTrue(ReportBuilder.isCacheFull(app, ReportBuilder.createReport(app, 0, 10, "", "二", "")));
    }

    @Test
    public void threadSnapshotLeavesOutIgnoredThreads() throws Exception {
        long me = Thread.currentThread().getId();
        // Thread ids are written as JSON strings.
        assertTrue(ReportBuilder.buildThreadsJson().toString().contains("\"id\":\"" + me + "\""));

        // The current thread is added to the ignored set in AgentConfig.get().
        AgentConfig.get().ignoredThreadIds.add(me);
        JSONArray threads = ReportBuilder.buildThreadsJson();

        assertTrue(threads.length() > 0);
        assertFalse(threads.toString().contains("\"id\":\"" + me + "\""));
    }

    @Test
    public void withoutAgentConfigTheJsonIsBare() throws Exception {
        // With no config, every builder returns "{}", and DeviceInfo leaves chid empty.
        AgentConfig.config = null;

        assertEquals("{}", new ReportHeader("submore", 1L).toJson());
        assertEquals("{}", ReportBuilder.buildBaseJson(app));
        assertEquals("{}", ReportBuilder.buildAccessJson("open"));
        assertEquals("", new JSONObject(DeviceInfo.getInstance(app).toJson()).getString("chid"));
    }
}
