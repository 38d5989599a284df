/*
 * Robolectric tests for CrashHandler. A recording default uncaught-exception handler replaces the
 * real one, so the crash handler's pass-on step can be seen without ending the test. The tests
 * check that crashes are appended to the "app_crash" file as a JSON array. setUp and tearDown
 * restore the earlier default handler and clear NeoContext.i, so each test starts without a shared
 * context.
 */
package TorsaTix.container.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
    private final List<Throwable> handedOn = new CopyOnWriteArrayList<Throwable>();
    private Thread.UncaughtExceptionHandler saved;
    private Context ctx;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        saved = Thread.getDefaultUncaughtExceptionHandler();
        // Installed before any container is created, so CrashHandler picks up this recorder as the
        // handler it passes crashes on to.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        NeoContext.i = null;
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(saved);
        NeoContext.i = null;
    }

    private static JSONArray crashes(Context ctx) throws Exception {
        return new JSONObject(CrashHandler.fetchStr(ctx, "app_crash")).getJSONArray("app_crash");
    }

    @Test
    public void containerRegistersItOnceAndItRecordsThenHandsOn() throws Exception {
        new SimContainer(ctx, getClass().getClassLoader());
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof CrashHandler);
        // A second container must not wrap the crash handler again; otherwise every crash would be
        // recorded twice.
        new SimContainer(ctx, getClass().getClassLoader());
        assertSame(handler, Thread.getDefaultUncaughtExceptionHandler());

        RuntimeException first = new RuntimeException("first crash");
        handler.uncaughtException(Thread.currentThread(), first);
        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("second crash"));

        JSONArray recorded = crashes(ctx);
        assertEquals(2, recorded.length());
        assertTrue(recorded.getString(0).contains("first crash"));
        // Each record also carries device details, checked here by the model key.
        assertTrue(recorded.getString(0).contains("Android.MODEL"));
        assertTrue(recorded.getString(1).contains("second crash"));
        assertEquals(2, handedOn.size());
        // The same exception object must reach the earlier handler, not a wrapped copy.
        assertSame(first, handedOn.get(0));
    }

    @Test
    public void aBrokenRecordFileStartsAFreshList() throws Exception {
        // Invalid JSON under the record file's name checks that the handler drops an unreadable
        // file and starts over instead of failing.
        try (java.io.OutputStream out = ctx.openFileOutput("app_crash", Context.MODE_PRIVATE)) {
            out.write("{broken".getBytes());
        }
        new CrashHandler(ctx).uncaughtException(Thread.currentThread(), new RuntimeException("after"));
        JSONArray recorded = crashes(ctx);
        assertEquals(1, recorded.length());
        assertTrue(recorded.getString(0).contains("after"));
    }
}
