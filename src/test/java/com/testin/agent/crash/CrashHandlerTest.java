/*
 * Runs CrashHandler from the application's onCreate under Robolectric, with the agent's server
 * address pointed at a local test server that records request bodies by path. Each start clears
 * the handler's static instance by reflection and installs a recording previous handler before
 * onCreate. Crashes are thrown on new threads, so the default handler runs on them. The tests
 * check the report JSON, the choice between callback and previous handler, storage in ReportStore
 * when sending is off, impossible or refused, and the order of stored reports in the next upload.
 */
package com.testin.agent.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.testin.agent.storage.ReportStore;
import com.testin.agent.util.NetworkUtil;
import com.testin.agent.util.SettingsUtil;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.StandInServer;

/** The crash-report agent from the app's start (WWApplication.onCreate) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /** The handler that was the default before the agent registered itself. */
    private final List<Throwable> handedOn = new CopyOnWriteArrayList<>();
    private final Thread.UncaughtExceptionHandler previous = (t, e) -> handedOn.add(e);
    private StandInServer server;
    private String address;

    @Before
    public void setUp() throws Exception {
        // serverAddress is static and shared, so tearDown restores the saved value.
        address = NetworkUtil.serverAddress;
        // Port 0 lets the server take any free port. base gives the URL that the agent posts to.
        server = new StandInServer(0).start();
        NetworkUtil.serverAddress = server.base();
        startApp();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        NetworkUtil.serverAddress = address;
        // The static callback, the singleton and the default handler are all reset, so no test
        // sees another's agent.
        CrashHandler.callback = null;
        forgetHandler();
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /** A (next) start of the app: the agent registers afresh over the previous handler. */
    private void startApp() throws Exception {
        // With instance cleared, each start installs a new handler over previous, not over an
        // earlier one.
        forgetHandler();
        Thread.setDefaultUncaughtExceptionHandler(previous);
        app.onCreate();
    }

    private static void forgetHandler() throws Exception {
        Field instance = CrashHandler.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static void crashOnThread(String message) throws InterruptedException {
        Thread thread = new Thread(() -> {
            throw new IllegalStateException(message);
        });
        thread.start();
        // The uncaught handler runs on the dying thread, so once join returns any synchronous post
        // has already arrived. The join waits at most 20 s, and the isAlive check fails the test
        // if the thread is still running.
        thread.join(20000);
        assertFalse(thread.isAlive());
    }

    private List<String> posts() {
        return server.received.getOrDefault("/cpi/crash", List.of());
    }

    private List<String> awaitPosts(int n) throws InterruptedException {
        // Polls up to 200 times at 50 ms, about 10 s, for reports sent from background threads.
        for (int i = 0; i < 200 && posts().size() < n; i++) {
            Thread.sleep(50);
        }
        return posts();
    }

    private int kept() {
        // Counts the reports stored on the device and not yet sent.
        return new ReportStore(app).count();
    }

    private void setting(String key, int value) {
        // commit writes synchronously, so the agent sees the value at the next crash.
        app.getSharedPreferences(SettingsUtil.PREFS, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
    }

    @Test
    public void uncaughtExceptionIsReportedThenHandedToTheCallback() throws Exception {
        AtomicInteger called = new AtomicInteger();
        CrashHandler.callback = called::incrementAndGet;
        setting(SettingsUtil.UPLOAD_POLICY, 2);

        crashOnThread("坦克没油了");

        // The crash on the thread is posted before join returns, so no polling is needed here.
        assertEquals(1, posts().size());
        JSONArray body = new JSONArray(posts().get(0));
        assertEquals(1, body.length());
        assertEquals("submit", body.getJSONObject(0).getString("ac"));
        JSONObject report = body.getJSONObject(0).getJSONObject("data");
        assertEquals(app.getPackageName(), report.getJSONObject("dei").getString("pgn"));
        assertEquals("uc", report.getJSONObject("dei").getString("chid"));
        JSONObject data = report.getJSONObject("data");
        assertTrue(data.getString("message").contains("IllegalStateException: 坦克没油了"));
        assertTrue(data.getString("message").contains("at " + CrashHandlerTest.class.getName()));
        assertTrue(data.getJSONArray("threads").length() > 0);
        // The UPLOAD_POLICY of 2 set above appears in the report as mode 2.
        assertEquals(2, data.getInt("mode"));
        // The request header has action "submore", while the body item says "submit".
        assertEquals("submore", new JSONObject(server.crash.headers.get(0)).getString("ac"));
        assertEquals(1, called.get());
        // With a callback set, the previous handler is skipped and the sent report is not kept.
        assertTrue(handedOn.isEmpty());
        assertEquals(0, kept());

        // The app lives on after the callback: its next crash is reported as well.
        crashOnThread("坦克又没油了");
        assertEquals(2, posts().size());
        assertEquals(2, called.get());
    }

    @Test
    public void withoutCallbackTheCrashGoesToThePreviousHandler() throws Exception {
        crashOnThread("炮弹打光了");

        assertEquals(1, posts().size());
        assertEquals(1, handedOn.size());
        assertEquals("炮弹打光了", handedOn.get(0).getMessage());
    }

    @Test
    public void keptWhileTheServerIsDownThenSentWithTheNextReport() throws Exception {
        // With the server down, sending fails: the report is kept and the crash still goes to the
        // previous handler.
        server.stop();
        crashOnThread("第一次");
        assertEquals(1, kept());
        assertEquals(1, handedOn.size());

        server = new StandInServer(0).start();
        NetworkUtil.serverAddress = server.base();
        startApp();
        // The new server is on a new port. The next crash's upload carries both reports, newest
        // first, and empties the store.
        crashOnThread("第二次");

        assertEquals(1, posts().size());
        JSONArray body = new JSONArray(posts().get(0));
        assertEquals(2, body.length());
        assertTrue(message(body, 0).contains("第二次"));
        assertTrue(message(body, 1).contains("第一次"));
        assertEquals(0, kept());
    }

    private static String message(JSONArray body, int i) throws Exception {
        return body.getJSONObject(i).getJSONObject("data").getJSONObject("data").getString("message");
    }

    @Test
    public void uploadModeOneKeepsWithoutSending() throws Exception {
        // Mode 1 only stores reports. Nothing is posted, and the crash still reaches the previous
        // handler.
        setting(SettingsUtil.UPLOAD_MODE, 1);

        crashOnThread("只保存");

        assertTrue(posts().isEmpty());
        assertEquals(1, kept());
        assertEquals(1, handedOn.size());
    }

    @Test
    public void reportAsyncSendsTheAppsOwnException() throws Exception {
        // setUp's onCreate installed the agent as the default handler, so the cast holds.
        CrashHandler handler = (CrashHandler) Thread.getDefaultUncaughtExceptionHandler();

        handler.reportAsync(0, "读档失败", "存档页");

        // reportAsync sends off the calling thread, hence the polling wait.
        assertEquals(1, awaitPosts(1).size());
        JSONObject item = new JSONArray(posts().get(0)).getJSONObject(0);
        assertEquals("exception", item.getString("ac"));
        JSONObject data = item.getJSONObject("data").getJSONObject("data");
        assertEquals("读档失败", data.getString("message"));
        // App-reported exceptions carry no thread snapshot.
        assertFalse(data.has("threads"));
    }

    @Test
    public void reportExceptionPostsTheAgentsOwnException() throws Exception {
        CrashHandler.reportException(new IllegalArgumentException("坏参数"));

        assertEquals(1, posts().size());
        // reportException posts before returning. Its body is a single object whose "et" field
        // holds the exception text.
        assertTrue(new JSONObject(posts().get(0)).getString("et").contains("IllegalArgumentException: 坏参数"));
        JSONObject header = new JSONObject(server.crash.headers.get(0));
        assertEquals("sdkcatch", header.getString("ac"));
        assertEquals("YOUR_APP_KEY", header.getString("ak"));
    }

    @Test
    public void sendsOnlyOnANetworkAndOnlyOnWifiWhenSoSet() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = cm.getActiveNetworkInfo();
        // With no active network, nothing is sent and the report is kept.
        shadowOf(cm).setActiveNetworkInfo(null);
        crashOnThread("没有网络");
        assertTrue(posts().isEmpty());
        assertEquals(1, kept());

        shadowOf(cm).setActiveNetworkInfo(mobile);
        startApp();
        // Set after startApp, on the config that this start left in place.
        AgentConfig.config.setReportOnlyWifi(true);
        crashOnThread("手机网络");
        assertTrue(posts().isEmpty());
        // On mobile, with Wi-Fi only set, the second report is kept as well, making 2.
        assertEquals(2, kept());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        startApp();
        AgentConfig.config.setReportOnlyWifi(true);
        crashOnThread("Wi-Fi");
        // On Wi-Fi one upload goes out, and the kept count falls from 2 to 1.
        assertEquals(1, posts().size());
        assertEquals(1, kept());
        // No callback was set, so all three crashes reached the previous handler.
        assertEquals(3, handedOn.size());
    }

    @Test
    public void aRefusedReportIsKeptAndTheRefusedRetryGoesLast() throws Exception {
        // 甲 and 乙 are kept under mode 1, then sending is turned back on.
        setting(SettingsUtil.UPLOAD_MODE, 1);
        crashOnThread("甲");
        startApp();
        crashOnThread("乙");
        setting(SettingsUtil.UPLOAD_MODE, 0);

        // The server answers every upload with en 1. The upload with 丙 carries 甲 second, and all
        // three reports stay kept.
        server.crash.answer = "{\"en\":1}";
        startApp();
        crashOnThread("丙");
        assertTrue(message(new JSONArray(posts().get(0)), 1).contains("甲"));
        assertEquals(3, kept());

        // With en 0 the upload is accepted. It carries 乙 second, so the retried 甲 has moved behind
        // 乙, and two reports remain.
        server.crash.answer = "{\"en\":0}";
        startApp();
        crashOnThread("丁");
        assertTrue(message(new JSONArray(posts().get(1)), 1).contains("乙"));
        assertEquals(2, kept());
    }
}
