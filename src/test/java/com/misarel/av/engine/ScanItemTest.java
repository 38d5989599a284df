/*
 * Checks how ScanItem classifies an item from its path, result code and virus name, all set
 * through the no-argument constructor and setters. Also checks that hasClear follows the file on
 * disk.
 */
package com.misarel.av.engine;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScanItemTest {

    private static ScanItem item(String path, int result, String virusName) {
        ScanItem item = new ScanItem();
        item.setFilePath(path);
        item.setmScanResult(result);
        item.setVirusName(virusName);
        return item;
    }

    @Test
    public void onlyAllowedOrUnzipErrorItemsAreNotVirus() {
        // SCAN_APK_IS_NOT_STARTING counts as a virus even without a name, while the name "unzip
        // erro" overrides SCAN_APK_IS_VIRUS on any path.
        assertTrue(item("/sdcard/a.apk", ScanItem.SCAN_APK_IS_NOT_STARTING, null).isVirus());
        assertTrue(item("/sdcard/a.apk", ScanItem.SCAN_APK_IS_VIRUS, "Hack.X").isVirus());
        assertFalse(item("/sdcard/a.apk", ScanItem.SCAN_APK_IS_ALLOWED, null).isVirus());
        assertFalse(item("/sdcard/a.apk", ScanItem.SCAN_APK_IS_VIRUS, "unzip erro").isVirus());
        assertFalse(item("/system/app/a.apk", ScanItem.SCAN_APK_IS_VIRUS, "unzip erro").isVirus());
    }

    @Test
    public void brokenOnlyOutsideTheSystemPrefixes() {
        assertTrue(item("/sdcard/a.apk", 1, "unzip erro").isBroken());
        assertFalse(item("/sdcard/a.apk", 1, "Hack.X").isBroken());
        // Each of these prefixes makes the item a system app, and a system app is never broken,
        // even with the unzip error name.
        for (String p : new String[] {"/data/app/a.apk", "/system/app/a.apk", "/system/framework/a.jar", "/mnt/asec/a/pkg.apk"}) {
            assertTrue(p, item(p, 1, null).isSystemApp());
            assertFalse(p, item(p, 1, "unzip erro").isBroken());
        }
        // The prefix must start the path, so /data/app nested under /sdcard does not count.
        assertFalse(item("/sdcard/data/app/a.apk", 1, null).isSystemApp());
    }

    @Test
    public void clearedOnceTheFileIsGone() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        File f = new File(ctx.getCacheDir(), "x.apk");
        f.createNewFile();
        ScanItem item = new ScanItem(ctx, f.getPath());
        // hasClear becomes true only once the file at the item's path has been deleted.
        assertFalse(item.hasClear(ctx));
        f.delete();
        assertTrue(item.hasClear(ctx));
    }
}
