/*
 * Runs ProcessMonitorService under Robolectric with a NewProcessCaller that records every package
 * passed to findNewProcess and flags only com.cheat. Flagging com.cheat leads to an isVirus call,
 * which releases a latch. The process list reported by the shadowed ActivityManager is replaced
 * between create and the start commands, so only packages that appear after create are expected to
 * be offered. The caller is static, so tearDown clears it and destroys any service the test built.
 */
package com.misarel.acsdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The service polls every 10 s, so this test takes about 20 s. */
@RunWith(RobolectricTestRunner.class)
public class ProcessMonitorServiceTest {
    private ServiceController<ProcessMonitorService> controller;

    private static RunningAppProcessInfo process(int uid, String pkg) {
        RunningAppProcessInfo info = new RunningAppProcessInfo(pkg, uid, new String[] {pkg});
        info.uid = uid;
        return info;
    }

    /**
     * Replaces the shadow's process list rather than extending it, so each call gives the full set
     * of running processes from then on.
     */
    private static void running(RunningAppProcessInfo... processes) {
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> list = new ArrayList<RunningAppProcessInfo>();
        for (RunningAppProcessInfo p : processes) {
            list.add(p);
        }
        shadowOf(am).setProcesses(list);
    }

    /** Live polling threads of this test's service. */
    private long pollingThreads() throws Exception {
        long n = 0;
        // Each inner-class thread holds its service in this$0; only threads whose service is this
        // test's controller.get() are counted, so threads of services from other tests are
        // ignored.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getEnclosingClass() == ProcessMonitorService.class) {
                Field service = t.getClass().getDeclaredField("this$0");
                service.setAccessible(true);
                n += service.get(t) == controller.get() ? 1 : 0;
            }
        }
        return n;
    }

    @After
    public void tearDown() {
        ProcessMonitorService.setProcessCaller(null);
        if (controller != null) {
            controller.destroy();
        }
    }

    @Test
    public void newProcessIsOfferedAndAFlaggedOneIsRepeated() throws Exception {
        final List<String> offered = new CopyOnWriteArrayList<String>();
        // isVirus counts this down, so the await below returns as soon as com.cheat is flagged
        // instead of waiting the full 30 seconds.
        final CountDownLatch repeated = new CountDownLatch(1);
        final List<String> virus = new CopyOnWriteArrayList<String>();
        ProcessMonitorService.setProcessCaller(new NewProcessCaller() {
            @Override
            public boolean findNewProcess(String pkg) {
                offered.add(pkg);
                return pkg.equals("com.cheat");
            }

            @Override
            public void isVirus(String pkg) {
                virus.add(pkg);
                repeated.countDown();
            }
        });
        // com.game is already running when the service is created, so the expected offers leave it
        // out.
        running(process(10001, "com.game"));
        controller = Robolectric.buildService(ProcessMonitorService.class).create();
        running(process(10001, "com.game"), process(10002, "com.cheat"), process(10003, "com.other"));
        // Two start commands on one service; the last assertion expects them to share a single
        // polling thread.
        controller.startCommand(0, 1);
        controller.startCommand(0, 2);

        assertTrue(repeated.await(30, TimeUnit.SECONDS));
        // Exactly these two, in list order, so neither com.game nor a second offer of an already
        // offered package may appear.
        assertEquals(List.of("com.cheat", "com.other"), offered);
        assertEquals("com.cheat", virus.get(0));
        assertEquals(1, pollingThreads());
    }
}
