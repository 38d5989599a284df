/*
 * Under Robolectric, checks that LhzUtil.startNoti stores an "isread" flag and a text record, and
 * registers a receiver that starts ProcessMonitorService on screen-on, user-present and boot and
 * stops it on screen-off. It also checks that endNoti removes that receiver, and that getdeviceId
 * falls back to one generated id kept in openudid_prefs.
 */
package com.velverel.androidservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.misarel.acsdk.api.ProcessMonitorService;

import name.wwd.util.LhzUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The screen and boot receiver that startNoti registers, and the device id fallback. */
@RunWith(RobolectricTestRunner.class)
public class AndroidServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        // Idling the main looper delivers the broadcast before the assertions run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theMonitorRunsWhileTheScreenIsOnUntilEndNoti() {
        // With external storage mounted, startNoti can write the file that readOldTxt reads back
        // as "1:" plus the package name.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        LhzUtil.startNoti(game);
        assertTrue(game.getSharedPreferences("SP", 0).getBoolean("isread", false));
        assertEquals("1:" + app.getPackageName(), LhzUtil.readOldTxt());

        for (String on : new String[] {Intent.ACTION_SCREEN_ON, Intent.ACTION_USER_PRESENT, Intent.ACTION_BOOT_COMPLETED}) {
            broadcast(on);
            // getNextStartedService removes the entry it returns, so each action is checked
            // against its own start.
            assertEquals(on, ProcessMonitorService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        }
        broadcast(Intent.ACTION_SCREEN_OFF);
        assertEquals(ProcessMonitorService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        LhzUtil.endNoti(game);
        shadowOf(app).clearStartedServices();   // 开机广播也由清单里的接收器收到
        broadcast(Intent.ACTION_SCREEN_ON);
        // After endNoti, screen-on starts nothing.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void aMissingDeviceIdIsReplacedByOneKeptId() {
        // The zero-filled id, null and "deviceNotFound" all yield one generated id, which is saved
        // under "openudid". Any other id is returned unchanged.
        String id = LhzUtil.getdeviceId(app, "000000000000000");
        assertNotEquals("000000000000000", id);
        assertEquals(id, app.getSharedPreferences("openudid_prefs", 0).getString("openudid", null));
        assertEquals(id, LhzUtil.getdeviceId(app, null));
        assertEquals(id, LhzUtil.getdeviceId(app, "deviceNotFound"));
        assertEquals("860000123456789", LhzUtil.getdeviceId(app, "860000123456789"));
    }
}
