/*
 * Builds Unity serialized files in formats 9, 15 and 17 with Fixtures.unityAsset, stores each as
 * the zip entry level0, and loads it through AssetFile. Each format must list the objects' lengths
 * in file order and stream their bytes back to back.
 */
package com.sec.util.unity3d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.sec.Fixtures;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AssetFileTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Unity 4 (format 9: int path ids, old type tree) and Unity 5 (15, 17: aligned long path ids, blob type
     * tree, script hashes) give the objects in file order, and the stream yields their bytes without padding.
     */
    @Test
    public void readsObjectsOfUnity4And5Files() throws Exception {
        // The objects are 12 bytes, 22 bytes and an empty one, so a zero-length object is covered
        // too.
        byte[][] objects = {"first object".getBytes(), "the second one, longer".getBytes(), new byte[0]};
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        // all is the expected stream: the objects joined with no alignment padding.
        for (byte[] o : objects) all.writeBytes(o);
        for (int version : new int[] {9, 15, 17}) {
            File zipFile = Fixtures.withEntries(null, tmp.newFile(),
                    Map.of("level0", Fixtures.unityAsset(version, (byte) 0x7e, objects)));
            try (ZipFile zip = new ZipFile(zipFile)) {
                AssetFile asset = new AssetFile(zip, zip.getEntry("level0"));
                // load must come before getPaths and getInputStream, which read what it parsed.
                asset.load();
                List<Long> lengths = new ArrayList<Long>();
                for (ObjectPath path : asset.getPaths()) lengths.add(path.getLength());
                assertEquals("format " + version, List.of(12L, 22L, 0L), lengths);
                // Any padding between objects in the file must not appear in this stream.
                assertArrayEquals("format " + version, all.toByteArray(), asset.getInputStream().readAllBytes());
            }
        }
    }
}
