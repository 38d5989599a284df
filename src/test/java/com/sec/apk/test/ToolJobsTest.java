/*
 * Runs the APK tool's command-line entry points, Test and Test2, as separate Java processes and
 * checks what they print and write against results computed in this JVM. setUp gives each test a
 * fresh working directory holding lib/run and PHash.java from stubs/lib, and places two fixture
 * APKs outside it. run builds the child's class path from the code-source locations of the main
 * class and its libraries, starts the process in that directory and returns its combined output.
 * The tests check similarity scores, hash vectors, the icon pHash in hex and decimal, and a pk2svd
 * library update that must add nothing when repeated.
 */
package com.sec.apk.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sec.Fixtures;
import com.sec.apk.reshash.ApkHash;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The command-line jobs, run as a user runs them: a new java process in a working directory holding lib/run
 * (copied from stubs/lib), with the tool's run-time class path (json.org's org.json, not android-all's).
 */
public class ToolJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File work;
    private File a;
    private File b;

    @Before
    public void setUp() throws Exception {
        // The child process runs with this folder as its current directory, so relative arguments
        // such as "apks/" and "pk2svd", and the extracted icon.png, all resolve inside it.
        work = tmp.newFolder("work");
        File lib = new File(work, "lib");
        lib.mkdir();
        for (String name : new String[] {"run", "PHash.java"}) {
            Files.copy(Paths.get("stubs/lib", name), lib.toPath().resolve(name));
        }
        // The copy is not relied on to keep the execute bit, so run is marked executable
        // explicitly.
        new File(lib, "run").setExecutable(true);
        // The fixtures sit in the temporary root, not in work, so the child always receives them
        // as full paths.
        a = Fixtures.apk("a.apk", tmp.getRoot());
        b = Fixtures.apk("b.apk", tmp.getRoot());
    }

    private String run(String main, String... args) throws Exception {
        List<String> cp = new ArrayList<String>();
        for (String c : new String[] {main, "net.dongliu.apk.parser.ApkFile", "net.openhft.hashing.LongHashFunction",
                "org.apache.commons.io.IOUtils", "org.json.JSONPointer"}) {
            // Class.forName needs each class on this test's class path; its jar or directory then
            // goes on the child's. org.json.JSONPointer locates the json.org jar named in the
            // class comment.
            cp.add(new File(Class.forName(c).getProtectionDomain().getCodeSource().getLocation().toURI()).getPath());
        }
        // java.home makes the child use this same JVM. UTF-8 for file.encoding and LC_ALL makes
        // the Chinese output decodable as UTF-8.
        List<String> cmd = new ArrayList<String>(List.of(Paths.get(System.getProperty("java.home"), "bin", "java")
                .toString(), "-Dfile.encoding=UTF-8", "-cp", String.join(File.pathSeparator, cp), main));
        cmd.addAll(Arrays.asList(args));
        // Merging stderr into stdout puts exception traces, such as Test2's, into the returned
        // text.
        ProcessBuilder pb = new ProcessBuilder(cmd).directory(work).redirectErrorStream(true);
        pb.environment().put("LC_ALL", "C.UTF-8");
        Process p = pb.start();
        // All output is read before waitFor, so the child cannot block on a full pipe. Its exit
        // code is never checked.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        p.waitFor();
        return out;
    }

    private String test(String... args) throws Exception {
        return run("com.sec.apk.test.Test", args);
    }

    /** a.apk with one more resource: same package, other contents. */
    private File nearA() throws Exception {
        // The package name is unchanged, so the tool should score this file as very close to
        // a.apk.
        return Fixtures.withEntries(a, tmp.newFile(), Map.of("res/raw/extra.bin", "更多数据".getBytes()));
    }

    @Test
    public void usageWithoutArguments() throws Exception {
        String out = test();
        assertTrue(out, out.startsWith("用法："));
        assertTrue(out, out.contains("-s [APK1] [APK2]"));
    }

    @Test
    public void similarityOfTwoApks() throws Exception {
        // trim drops the trailing newline before parsing. The thresholds are 0.9 for the near copy
        // and 0.5 for the unrelated APK.
        float near = Float.parseFloat(test("-s", a.getPath(), nearA().getPath()).trim());
        float unrelated = Float.parseFloat(test("-s", a.getPath(), b.getPath()).trim());
        assertTrue("near " + near, near > 0.9f);
        assertTrue("unrelated " + unrelated, unrelated < 0.5f);
    }

    @Test
    public void vectorOfOneApk() throws Exception {
        // The child's -a output must be exactly Arrays.toString of the vector that
        // ApkHash.calApkHash gives in this JVM.
        assertEquals(Arrays.toString(ApkHash.calApkHash(a.getPath())), test("-a", a.getPath()).trim());
    }

    /** -e writes icon.png and prints its pHash in hex; -p prints the same icon's pHash in decimal. */
    @Test
    public void iconPhash() throws Exception {
        String[] e = test("-e", a.getPath()).split("\n");
        assertEquals("图标提取完毕", e[0]);
        // Sixteen lowercase hex digits make a 64-bit hash.
        assertTrue(e[1], e[1].matches("[0-9a-f]{16}"));
        try (ZipFile zip = new ZipFile(a)) {
            // The icon.png that the child writes in work must match the zip entry byte for byte.
            assertTrue(Arrays.equals(zip.getInputStream(zip.getEntry("res/drawable/icon.png")).readAllBytes(),
                    Files.readAllBytes(new File(work, "icon.png").toPath())));
        }
        String[] p = test("-p", a.getPath()).split("\n");
        assertEquals("正在计算Phash...", p[0]);
        // BigInteger reads the hex as unsigned, so hashes with the top bit set still print as
        // positive decimals. For example, "00000000000000ff" becomes "255", which is what -p must
        // print.
        assertEquals(new BigInteger(e[1], 16).toString(), p[1]);
        assertTrue(!p[1].equals(test("-p", b.getPath()).split("\n")[1]));
    }

    /**
     * -u adds a folder of name_md5.apk files to the library read from pk2svd, two of them under one package,
     * and writes it to the given file; run again on its own output it adds nothing.
     */
    @Test
    public void libraryUpdate() throws Exception {
        File apks = new File(work, "apks");
        apks.mkdir();
        Set<String> alphaMd5s = new HashSet<String>();
        for (File apk : new File[] {a, nearA(), b}) {
            // %032x keeps leading zeros, so a digest starting with byte 0x0a still gives 32 hex
            // digits, matching the name pattern game_1.0_<md5>.apk.
            String md5 = String.format("%032x", new BigInteger(1,
                    MessageDigest.getInstance("MD5").digest(Files.readAllBytes(apk.toPath()))));
            Files.copy(apk.toPath(), new File(apks, "game_1.0_" + md5 + ".apk").toPath());
            // a.apk and its near copy share package com.example.alpha, while b.apk is
            // org.sample.beta, so alpha should end up with two entries.
            if (apk != b) alphaMd5s.add(md5);
        }
        File lib = new File(work, "pk2svd");
        // The existing library has one package. It must still be there, untouched, after the
        // update.
        Files.writeString(lib.toPath(), "{\"com.old.cheat\":[{\"apk_md5\":\"00ff\",\"apk_name\":\"旧\"}]}");

        assertTrue(test("-u", "apks/", "pk2svd").contains("新添加应用 3个"));
        JSONObject json = new JSONObject(Files.readString(lib.toPath()));
        assertEquals(3, json.length());
        assertEquals("00ff", json.getJSONArray("com.old.cheat").getJSONObject(0).getString("apk_md5"));
        JSONArray alpha = json.getJSONArray("com.example.alpha");
        assertEquals(2, alpha.length());
        for (int i = 0; i < 2; i++) {
            JSONObject entry = alpha.getJSONObject(i);
            // remove returns false on a second match, so both stored MD5s must be distinct and
            // must come from the two alpha files.
            assertTrue(alphaMd5s.remove(entry.getString("apk_md5")));
            assertEquals("甲游戏", entry.getString("apk_name"));
            assertTrue(entry.getString("simhash_icon").matches("\\d+"));
            File apk = new File(apks, "game_1.0_" + entry.getString("apk_md5") + ".apk");
            // The stored vector is checked against the file named by the entry's own MD5, so
            // entries cannot be swapped.
            assertEquals(Arrays.toString(ApkHash.calApkHash(apk.getPath())), entry.getString("simhash_res_new"));
        }
        assertEquals("Beta Notes", json.getJSONArray("org.sample.beta").getJSONObject(0).getString("apk_name"));

        // The second run adds nothing. The MD5 lists from before and after must be equal, with no
        // duplicates or changes of order.
        assertTrue(test("-u", "apks/", "pk2svd").contains("新添加应用 0个"));
        assertEquals(md5sByPackage(json), md5sByPackage(new JSONObject(Files.readString(lib.toPath()))));
    }

    /**
     * Collects each package's MD5s in stored order, plus the package count under the key "".
     * Comparing two results therefore catches duplicates, reordering and extra packages.
     */
    private static Map<String, List<String>> md5sByPackage(JSONObject json) throws Exception {
        Map<String, List<String>> md5s = new HashMap<String, List<String>>();
        for (String pkg : List.of("com.old.cheat", "com.example.alpha", "org.sample.beta")) {
            List<String> list = new ArrayList<String>();
            JSONArray array = json.getJSONArray(pkg);
            for (int i = 0; i < array.length(); i++) list.add(array.getJSONObject(i).getString("apk_md5"));
            md5s.put(pkg, list);
        }
        md5s.put("", List.of(String.valueOf(json.length())));
        return md5s;
    }

    /** Test2's main compares two fixed files that are absent here: the failure is printed and main returns. */
    @Test
    public void test2MainReportsItsMissingFile() throws Exception {
        // Test2 gets no arguments. Its output must start with the message of the exception its
        // main prints.
        String out = run("com.sec.apk.test.Test2");
        assertTrue(out, out.startsWith("java.nio.file.NoSuchFileException: /Users/sampleuser/Downloads/apk/"));
    }
}
