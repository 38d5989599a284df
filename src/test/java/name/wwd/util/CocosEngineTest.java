/*
 * Tests how LhzUtil hands the login result to the native engine and how CommonUtil.loadSo picks
 * the engine library. javatoc.getUserId reads back the value the engine last received. In the
 * tests, a login reaches the engine only when CommonUtil.isMain and LhzUtil.isBegin are both set,
 * and the handover clears isBegin. A downloaded copy named in CommonUtil.nativeSo is loaded only
 * when its MD5 matches the first field of CommonUtil.MD5check; the test confirms a load by finding
 * the path in /proc/self/maps.
 */
package name.wwd.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.velverel.ww.javatoc;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The login result handed to the engine stand-in (cocos2dcpp), and the engine library's load. */
@RunWith(RobolectricTestRunner.class)
public class CocosEngineTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * The original value is saved so reset can restore it after a test changes it.
     */
    private final String md5check = CommonUtil.MD5check;

    @Before
    public void load() {
        CommonUtil.isMain = false;   // 其他测试会留下
        LhzUtil.isBegin = false;
        // Loads the engine library before each test so the native calls resolve.
        CommonUtil.loadSo();
    }

    @After
    public void reset() {
        // Clearing these stops later tests from being pointed at the copy made in a temporary
        // folder.
        CommonUtil.netVision = 0;
        CommonUtil.nativeSo = null;
        CommonUtil.MD5check = md5check;
    }

    private static String engine() {
        return new javatoc().getUserId();
    }

    @Test
    public void theLoginAndTheLogoutReachTheEngine() {
        CommonUtil.isMain = true;
        LhzUtil.isBegin = true;
        LhzUtil.startCocosxGame(ctx, "u7");
        assertEquals("u7", engine());
        // The handover consumes isBegin.
        assertFalse(LhzUtil.isBegin);
        LhzUtil.logoutCocosxGame("exit");
        assertEquals("exit", engine());
    }

    @Test
    public void theEngineGetsALoginOnceInTheGameCancelWithoutIdAndTheSavedIdOnRequest() {
        LhzUtil.logoutCocosxGame("none");
        LhzUtil.isBegin = true;
        LhzUtil.startCocosxGame(ctx, "u8");   // 不在游戏中
        // isMain was false, so the engine still holds the logout value.
        assertEquals("none", engine());
        CommonUtil.isMain = true;
        LhzUtil.startCocosxGame(ctx, "u8");
        LhzUtil.startCocosxGame(ctx, "u9");   // 已交过一次
        // Only the first call after isBegin was set reaches the engine.
        assertEquals("u8", engine());
        LhzUtil.isBegin = true;
        // A null id reaches the engine as cancel.
        LhzUtil.startCocosxGame(ctx, null);
        assertEquals("cancel", engine());
        // The overload without an id resends the id saved by the last login, u8.
        LhzUtil.startCocosxGame(ctx);
        assertEquals("u8", engine());
    }

    private String copyOfTheLibrary() throws Exception {
        Path lib = null;
        // Searches every java.library.path entry; if several hold the library, the last one wins.
        for (String dir : System.getProperty("java.library.path").split(File.pathSeparator)) {
            Path p = Paths.get(dir, System.mapLibraryName("cocos2dcpp"));
            if (Files.exists(p)) {
                lib = p;
            }
        }
        File copy = new File(tmp.newFolder(), "libcocos2dcpp.so");
        Files.copy(lib, copy.toPath());
        CommonUtil.nativeSo = copy.getAbsolutePath();
        CommonUtil.netVision = CommonUtil.vision;
        return copy.getAbsolutePath();
    }

    private static boolean loaded(String path) throws Exception {
        // Linux lists every mapped file in /proc/self/maps, so the copy's path appears there once
        // the library has been loaded.
        return new String(Files.readAllBytes(Paths.get("/proc/self/maps"))).contains(path);
    }

    @Test
    public void theDownloadedLibraryIsLoadedOnlyWhenItsMd5Matches() throws Exception {
        String path = copyOfTheLibrary();
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(Paths.get(path)))) {
            // Two lower-case hex digits per byte, built the same way as the hash field of
            // MD5check.
            md5.append(String.format("%02x", b & 0xff));
        }
        // The hash goes in the first plus-separated field.
        CommonUtil.MD5check = md5 + "+1+0+http://cdn.example/libcocos2dcpp.so";
        CommonUtil.loadSo();
        assertTrue(loaded(path));

        // A second copy in a new folder, so its path differs from the one already loaded.
        String other = copyOfTheLibrary();
        // A hash that does not match this copy, so the copy must not be loaded.
        CommonUtil.MD5check = "00000000000000000000000000000000+1+0+http://cdn.example/libcocos2dcpp.so";
        CommonUtil.loadSo();
        assertFalse(loaded(other));
        // The engine still answers through the library that was loaded earlier.
        LhzUtil.logoutCocosxGame("u10");
        assertEquals("u10", engine());
    }
}
