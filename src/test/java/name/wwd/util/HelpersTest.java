/*
 * Each test drives one static helper of CommonUtil or LhzUtil with the device faked through
 * Robolectric shadows. install() adds a package to the shadow package manager, ShadowEnvironment
 * switches external storage on and off, and started activities are read back from the shadow
 * application. The TemporaryFolder rule gives every test fresh files, which it deletes afterwards.
 */
package name.wwd.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Environment;

import com.velverel.dev.R;
import com.velverel.initerzhan.bean.VelverelGameversion;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import name.wwd.update.ProssActivity;

import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The small helpers of CommonUtil and LhzUtil. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Only packageName is filled in, which is enough for the package lookups these tests check.
     */
    private void install(String pkg) {
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(p);
    }

    @Test
    public void thePayNameFollowsTheChannelPackage() {
        // Without a listed channel package the unit is " 元", with its leading space.
        assertEquals(" 元", CommonUtil.getpayname(app));
        install("com.velverel.ww2.mi");
        // getpayname decides by the context's package name, so the wrapper overrides only
        // getPackageName and delegates everything else to the application.
        Context mi = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.velverel.ww2.mi";
            }
        };
        assertEquals(" 个米币", CommonUtil.getpayname(mi));
    }

    @Test
    public void inputRules() {
        // The value is left-padded with zeros to the given width: "26" at width 3 gives "026".
        assertEquals("026", CommonUtil.buildCCParam("26", 3));
        // Exactly 11 digits pass; 10 digits, or 11 characters with a letter, fail.
        assertTrue(LhzUtil.isMobileNO("13800000000"));
        assertFalse(LhzUtil.isMobileNO("1380000000"));
        assertFalse(LhzUtil.isMobileNO("1380000000a"));
        assertTrue(LhzUtil.isLetterDigit("abc123"));
        // Only letters and digits pass; an underscore makes the check fail.
        assertFalse(LhzUtil.isLetterDigit("abc_123"));
    }

    @Test
    public void theRecordFilesAreWrittenAndReadOnlyWithStorageMounted() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // get() without setup() gives an activity that is only constructed, which is enough to act
        // as the Context and as the screen that readTxt finishes.
        ProssActivity screen = Robolectric.buildActivity(ProssActivity.class).get();
        assertTrue(LhzUtil.saveTxt(screen, "a:1"));
        assertTrue(LhzUtil.saveoldTxt("b:2"));
        assertTrue(LhzUtil.saveserverTxt("c:3"));
        assertEquals("a:1", LhzUtil.readTxt(screen));
        assertEquals("b:2", LhzUtil.readOldTxt());
        assertEquals("c:3", LhzUtil.readserverTxt());

        // erzhan.txt 读不到：删掉全部记录文件并关闭界面
        assertTrue(LhzUtil.deletemyFile("erzhan.txt"));
        // The nulls for the old and server records below depend on this readTxt call, which found
        // erzhan.txt missing.
        assertNull(LhzUtil.readTxt(screen));
        assertTrue(screen.isFinishing());
        assertNull(LhzUtil.readOldTxt());
        assertNull(LhzUtil.readserverTxt());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // With storage removed, saving fails instead of writing anywhere else.
        assertFalse(LhzUtil.saveTxt(screen, "a:1"));
    }

    @Test
    public void theInitPackageIsCopiedFromRawAndFoundWhenInstalled() throws Exception {
        File apk = new File(tmp.getRoot(), "initerzhan.apk");
        // The copy must match the R.raw.initerzhan resource byte for byte; a path whose folder
        // does not exist gives false, because no folders are created.
        assertTrue(LhzUtil.copyApkFromRaw(app, apk.getPath()));
        assertArrayEquals(IOUtils.toByteArray(app.getResources().openRawResource(R.raw.initerzhan)), Files.readAllBytes(apk.toPath()));
        assertFalse(LhzUtil.copyApkFromRaw(app, new File(tmp.getRoot(), "no/such.apk").getPath()));

        VelverelGameversion version = new VelverelGameversion();
        version.setPackageName("com.velverel.initerzhan2");
        // Before the install, all three lookups report the package as absent: null, or false.
        assertNull(LhzUtil.hasInitApk(app));
        assertFalse(LhzUtil.hasInitApk(app, "com.velverel.initerzhan2"));
        assertFalse(CommonUtil.hasInitApk(app, version));
        install("com.velverel.initerzhan2");
        // Called without a package name, hasInitApk still finds com.velverel.initerzhan2 and
        // returns its PackageInfo.
        assertEquals("com.velverel.initerzhan2", LhzUtil.hasInitApk(app).packageName);
        assertTrue(LhzUtil.hasInitApk(app, "com.velverel.initerzhan2"));
        // The CommonUtil variant looks up the package name held by the VelverelGameversion.
        assertTrue(CommonUtil.hasInitApk(app, version));
    }

    @Test
    public void theFileMd5HasAll32Digits() throws Exception {
        File f = tmp.newFile();
        Files.write(f.toPath(), "x15".getBytes(StandardCharsets.UTF_8));
        // The expected digest starts with a 0, so a result that drops leading zeros would have 31
        // digits and fail.
        assertEquals("0e39f3f6373d84e769136923b2a7cef5", LhzUtil.getFileMD5(f));
        // A directory has no content to hash, so the result is null.
        assertNull(LhzUtil.getFileMD5(tmp.getRoot()));
    }

    @Test
    public void theInterfaceActivityComesFromTheMetaData() {
        Bundle meta = new Bundle();
        meta.putString("interface", "name.wwd.update.ProssActivity");
        // The meta-data is set on the app's own package, which is where getInterfaceActivityClz
        // reads the class name for a key.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        assertEquals(ProssActivity.class, LhzUtil.getInterfaceActivityClz(app, "interface"));
        // A key with no meta-data entry gives null rather than an exception.
        assertNull(LhzUtil.getInterfaceActivityClz(app, "missing"));
    }

    @Test
    public void deleteApkAsksToUninstallThePackage() {
        VelverelGameversion version = new VelverelGameversion();
        version.setPackageName("com.velverel.initerzhan");
        // Both overloads take a package name, one read from a VelverelGameversion and one passed
        // directly, and each starts an uninstall request.
        CommonUtil.deleteApk(app, version);
        CommonUtil.deleteApk(app, "com.velverel.initerzhan2");
        for (String pkg : new String[] {"com.velverel.initerzhan2", "com.velverel.initerzhan"}) {   // 后开的先取
            Intent uninstall = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
            assertEquals("package:" + pkg, uninstall.getDataString());
            // FLAG_ACTIVITY_NEW_TASK is required because the requests start from the application
            // context, not from an activity.
            assertTrue((uninstall.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        }
    }
}
