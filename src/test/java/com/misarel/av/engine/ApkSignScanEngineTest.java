/*
 * Exercises ApkSignScanEngine.executeScan on zips built in the cache folder. A ScanItem is made
 * for a path and scanned; the call returns 1 for a flagged file and 0 otherwise, and the item then
 * holds the result code and the virus name. updateVirusFile reloads main.svd from the app's files
 * folder, so a library written there changes what the next scan flags.
 */
package com.misarel.av.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.misarel.av.engine.impl.apkscan.ApkSignScanEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The scan engine with the scan-jni stand-in and the shipped main.svd. */
@RunWith(RobolectricTestRunner.class)
public class ApkSignScanEngineTest {
    private Context ctx;
    private ApkSignScanEngine engine;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        // the engine is a process-wide singleton; each test starts with a fresh one on this test's context
        Field f = ApkSignScanEngine.class.getDeclaredField("mEngine");
        f.setAccessible(true);
        f.set(null, null);
        engine = ApkSignScanEngine.getInstance(ctx);
    }

    /**
     * Every entry holds the single byte 1, so the fixtures differ only in their entry names; a
     * second call with the same name overwrites the file.
     */
    private File apk(String name, String... entries) throws Exception {
        File file = new File(ctx.getCacheDir(), name);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            for (String e : entries) {
                zip.putNextEntry(new ZipEntry(e));
                zip.write(1);
                zip.closeEntry();
            }
        }
        return file;
    }

    @Test
    public void flaggedApkIsVirusAndCleanApkIsAllowed() throws Exception {
        ScanItem flagged = new ScanItem(ctx, apk("bad.apk", "classes.dex", "lib/armeabi/libspeedhack.so").getPath());
        // The zip has no manifest, and no package name is expected; the apk name is the bare file
        // name.
        assertNull(flagged.getPkgName());
        assertEquals("bad.apk", flagged.getApkName());
        assertEquals(1, engine.executeScan(ctx, flagged));
        // The lib/armeabi .so entry is the only difference between bad.apk and good.apk, which
        // holds classes.dex alone.
        assertEquals("Hack.SpeedHack", flagged.getVirusName());
        assertTrue(flagged.isVirus());

        ScanItem clean = new ScanItem(ctx, apk("good.apk", "classes.dex").getPath());
        assertEquals(0, engine.executeScan(ctx, clean));
        assertEquals(ScanItem.SCAN_APK_IS_ALLOWED, clean.getmScanResult());
        assertFalse(clean.isVirus());
    }

    @Test
    public void aFileThatIsNoZipIsCleanNotFlagged() throws Exception {
        File notZip = new File(ctx.getCacheDir(), "broken.apk");
        // The bytes spell the flagged library's name but form no zip; the expected result shows
        // that raw file bytes are not matched and that an unreadable zip is allowed, with no virus
        // name.
        Files.write(notZip.toPath(), "libspeedhack.so".getBytes(StandardCharsets.UTF_8));
        ScanItem item = new ScanItem(ctx, notZip.getPath());
        assertEquals(0, engine.executeScan(ctx, item));
        assertEquals(ScanItem.SCAN_APK_IS_ALLOWED, item.getmScanResult());
        assertNull(item.getVirusName());
    }

    @Test
    public void updateVirusFileMakesTheNextScanUseTheNewLibrary() throws Exception {
        File apk = apk("new.apk", "assets/newcheat.bin");
        // Before the update, the shipped library does not flag newcheat.bin.
        assertEquals(0, engine.executeScan(ctx, new ScanItem(ctx, apk.getPath())));

        // One version line, then a tab-separated virus name and token; the token matches the entry
        // assets/newcheat.bin, so the full entry path is not needed.
        Files.write(new File(ctx.getFilesDir(), "main.svd").toPath(),
                "version=2\nHack.New\tnewcheat.bin\n".getBytes(StandardCharsets.UTF_8));
        assertEquals(1, engine.updateVirusFile(ctx));
        ScanItem item = new ScanItem(ctx, apk.getPath());
        assertEquals(1, engine.executeScan(ctx, item));
        assertEquals("Hack.New", item.getVirusName());
    }
}
