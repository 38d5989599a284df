/*
 * Tests ApkHash's 64-value APK hash and the Distance measures. unityHash adds Unity data files
 * made by Fixtures.unityAsset to a.apk, hashes the result with calApkHash and checks isUnity, so
 * the Unity tests compare whole hashes while changing one input at a time. calApkHashFromFile is
 * run on b.apk unpacked into a folder, with System.out captured so that its printed vote counts
 * can be checked against the returned bits.
 */
package com.sec.apk.reshash;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.sec.Fixtures;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ApkHashTest {

    private static final String DATA = "assets/bin/Data/";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private int[] unityHash(byte pad, String level0Object, Map<String, byte[]> more) throws Exception {
        Map<String, byte[]> extra = new HashMap<String, byte[]>(more);
        // Fixed parts of every Unity APK: a three-byte default resources file and a version 9
        // sharedassets0. Only level0's second object and the extra entries vary between calls.
        extra.put(DATA + "unity default resources", new byte[] {1, 2, 3});
        extra.put(DATA + "sharedassets0.assets", Fixtures.unityAsset(9, pad, "mesh".getBytes(), "texture".getBytes()));
        extra.put(DATA + "level0", Fixtures.unityAsset(17, pad, "scene".getBytes(), level0Object.getBytes()));
        // Each call copies a.apk into a new folder and writes a new zip, so calls never share
        // files.
        File apk = Fixtures.withEntries(Fixtures.apk("a.apk", tmp.newFolder()), tmp.newFile(), extra);
        int[] hash = ApkHash.calApkHash(apk.getPath());
        assertTrue(ApkHash.isUnity());
        return hash;
    }

    /** Unity assets (sharedassets and extensionless files under bin/Data) vote by their objects, not their padding. */
    @Test
    public void unityAssetsVoteByTheirObjects() throws Exception {
        int[] hash = unityHash((byte) 0, "camera", Map.of());
        assertEquals(64, hash.length);
        assertArrayEquals(hash, unityHash((byte) 0x55, "camera", Map.of()));
        assertFalse(Arrays.equals(hash, unityHash((byte) 0, "light", Map.of())));
    }

    /** sharedassets1 split into .split0 and .split1 hashes as the whole file does, parts joined in order. */
    @Test
    public void splitPartsAreJoinedInOrder() throws Exception {
        byte[] whole = Fixtures.unityAsset(15, (byte) 0, "audio".getBytes(), "font".getBytes());
        int[] wholeHash = unityHash((byte) 0, "camera", Map.of(DATA + "sharedassets1.assets", whole));
        // The cut falls mid-file, so neither part is a whole asset; the parts are written in
        // HashMap order, which need not put split0 first.
        int cut = whole.length / 2;
        Map<String, byte[]> parts = Map.of(DATA + "sharedassets1.assets.split0", Arrays.copyOf(whole, cut),
                DATA + "sharedassets1.assets.split1", Arrays.copyOfRange(whole, cut, whole.length));
        assertArrayEquals(wholeHash, unityHash((byte) 0, "camera", parts));
        // Leaving sharedassets1 out changes the hash, so the equality above is not met by
        // accident.
        assertFalse(Arrays.equals(wholeHash, unityHash((byte) 0, "camera", Map.of())));
    }

    /** The Unity flag follows each APK: a plain APK hashed after a Unity one is read by the plain rules. */
    @Test
    public void aPlainApkAfterAUnityApkIsNotUnity() throws Exception {
        String plain = Fixtures.apk("b.apk", tmp.newFolder()).getPath();
        // isUnity is state that carries over between calls; hashing the same path after a Unity
        // APK must give this value again and clear the flag.
        int[] alone = ApkHash.calApkHash(plain);
        unityHash((byte) 0, "camera", Map.of());
        assertArrayEquals(alone, ApkHash.calApkHash(plain));
        assertFalse(ApkHash.isUnity());
    }

    /** b.apk's entries unpacked into a new folder of the given name. */
    private File unpacked(String name) throws Exception {
        // newFolder throws if the name already exists, so each name can be used once per test;
        // mkdirs creates the folders of nested entries.
        File dir = tmp.newFolder(name);
        try (ZipFile zip = new ZipFile(Fixtures.apk("b.apk", tmp.newFolder()))) {
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
                ZipEntry entry = e.nextElement();
                File out = new File(dir, entry.getName());
                out.getParentFile().mkdirs();
                java.nio.file.Files.copy(zip.getInputStream(entry), out.toPath());
            }
        }
        return dir;
    }

    /** calApkHashFromFile's result, and the vote counts it prints. */
    private static BitSet fromFolder(String path, StringBuilder countsOut) throws Exception {
        // System.out is restored in finally, even when calApkHashFromFile throws, and everything
        // printed during the call is appended after trimming.
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            return ApkHash.calApkHashFromFile(path);
        } finally {
            System.setOut(stdout);
            countsOut.append(printed.toString("UTF-8").trim());
        }
    }

    /** The unpacked-folder form sets bit i exactly where the vote count it prints is positive. */
    @Test
    public void fromFolderGivesTheMajorityBits() throws Exception {
        StringBuilder printed = new StringBuilder();
        BitSet bits = fromFolder(unpacked("b").getPath(), printed);
        // The printed output is expected to be exactly 64 comma-separated integer counts.
        String[] counts = printed.toString().split(",");
        assertEquals(64, counts.length);
        boolean voted = false;
        for (int i = 0; i < 64; i++) {
            int count = Integer.parseInt(counts[i]);
            // voted guards against all-zero counts, which would pass the bit check without testing
            // anything.
            voted |= count != 0;
            assertEquals(count > 0, bits.get(i));
        }
        assertTrue(voted);
    }

    /** A folder named with regex characters, or given as a relative path, is read as the plain folder is. */
    @Test
    public void fromFolderByAnyPathForm() throws Exception {
        StringBuilder plain = new StringBuilder(), regex = new StringBuilder(), relative = new StringBuilder();
        BitSet bits = fromFolder(unpacked("b").getPath(), plain);
        assertEquals(bits, fromFolder(unpacked("b (1)+").getPath(), regex));
        // Relativizing against the working directory's absolute path gives a relative path to the
        // same unpacked folder.
        String path = new File("").getAbsoluteFile().toPath().relativize(unpacked("c").toPath()).toString();
        assertEquals(bits, fromFolder(path, relative));
        assertEquals(plain.toString(), regex.toString());
        assertEquals(plain.toString(), relative.toString());
    }

    @Test
    public void distances() throws Exception {
        BitSet a = new BitSet(64);
        a.set(0);
        a.set(63);
        // Bits 0 and 63 set against an empty set differ in two places.
        assertEquals(2, Distance.hamming(a, new BitSet(64)));
        assertEquals(4, Distance.hamming("A", "5"));

        int[] v = {3, -1, 2, 0};
        // Twice v gives 1, while the negated vector and an all-zero vector give 0 rather than -1
        // or NaN.
        assertEquals(1f, Distance.cosine(v, new int[] {6, -2, 4, 0}), 1e-6);
        assertEquals(0f, Distance.cosine(v, new int[] {-3, 1, -2, 0}), 0);
        assertEquals(0f, Distance.cosine(v, new int[4]), 0);
        // The second vector is 2v + 1 (3 becomes 7, 0 becomes 1), an exact linear relation, so
        // Pearson gives 1; a constant vector has no spread and gives 0.
        assertEquals(1f, Distance.pearson(v, new int[] {7, -1, 5, 1}), 1e-6);
        assertEquals(0f, Distance.pearson(v, new int[] {-3, 1, -2, 0}), 0);
        assertEquals(0f, Distance.pearson(v, new int[4]), 0);
        assertEquals(0f, Distance.pearson(new int[] {5, 5, 5, 5}, v), 0);
        // Vectors of unequal length are rejected with an IOException.
        assertThrows(java.io.IOException.class, () -> Distance.cosine(v, new int[3]));
    }
}
