/*
 * Extracts an APK's icon to a file through each of ReadIcon's two routes and compares the written
 * bytes with the APK's own entry, so a wrong entry or a truncated copy fails. The fixtures are
 * copied by Fixtures.apk into a TemporaryFolder that JUnit deletes after each test.
 */
package com.misarel.av.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.sec.Fixtures;

import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReadIconTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * If the entry is absent, getEntry returns null and getInputStream throws
     * NullPointerException.
     */
    private static byte[] entry(File apk, String name) throws Exception {
        try (ZipFile zip = new ZipFile(apk)) {
            return zip.getInputStream(zip.getEntry(name)).readAllBytes();
        }
    }

    /** By the manifest's icon index into the table's drawable names, tried over the density folders. */
    @Test
    public void iconByManifestIndex() throws Exception {
        File apk = Fixtures.apk("a.apk", tmp.getRoot());
        File out = new File(tmp.getRoot(), "icon.png");
        // The boolean result is checked first, and readAllBytes below throws if nothing was
        // written to out.
        assertTrue(ReadIcon.getIconFromApk2Path(apk.getPath(), out.getPath()));
        assertArrayEquals(entry(apk, "res/drawable/icon.png"), Files.readAllBytes(out.toPath()));
    }

    /** By the icon paths that IconPath reads from the manifest and resources.arsc. */
    @Test
    public void iconByIconPath() throws Exception {
        File apk = Fixtures.apk("b.apk", tmp.getRoot());
        File out = new File(tmp.getRoot(), "logo.png");
        assertTrue(ReadIcon.getIconFromApk2Path2(apk.getPath(), out.getPath(), null));
        assertArrayEquals(entry(apk, "res/drawable-hdpi-v4/logo.png"), Files.readAllBytes(out.toPath()));
    }
}
