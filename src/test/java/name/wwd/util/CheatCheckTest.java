/*
 * Tests the cheat-app check. HTTPWaiGua.load fetches the config from the StandInServer: blacklist,
 * whitelist, monitor flag, service contacts and account addresses. LhzUtil.checkbangbang then
 * scans the packages installed in Robolectric's package manager. For matches it shows a warning
 * dialog and posts a record; in report mode it sends the whole app list to the monitor address.
 * Each address list starts with a path that does not answer, so every test also shows the code
 * moving on to the next entry. The last test checks that the update listener closes LhzUtil's wait
 * dialog.
 */
package name.wwd.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import com.misarel.av.util.VersionHelper;

import java.net.URLDecoder;

import name.wwd.update.ProssActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import TorsaTix.container.impl.NeoContext;
import TorsaTix.container.impl.StandInContainer;
import standin.StandInServer;

/** The cheat-app check, its records and the installed-app report, against the stand-in config server. */
@RunWith(RobolectricTestRunner.class)
public class CheatCheckTest {
    private StandInServer server;
    private Activity game;

    @Before
    public void start() throws Exception {
        server = new StandInServer(0).start();
        // The first entry of each list is a path the server does not serve, so the code has to
        // fall through to the second.
        CommonUtil.WaiGuaUrls = new String[] {server.base() + "/none", server.base() + "/config/waichecker"};
        CommonUtil.addCheatRecord = new String[] {server.base() + "/none", server.base() + "/config/addCheatRecord"};
        CommonUtil.monitor = new String[] {server.base() + "/none", server.base() + "/config/monitor"};
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Every test starts with this one app installed; its label contains the blacklisted term
        // used below.
        install("com.speed.tool", "变速齿轮");
    }

    @After
    public void stop() {
        server.stop();
        // These statics hold an activity or a dialog; clearing them keeps one test's objects out
        // of the next.
        LhzUtil.lhzContext = null;
        LhzUtil.mypDialog = null;
        NeoContext.i = null;
    }

    private void install(String pkg, String label) {
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = pkg;
        p.applicationInfo.nonLocalizedLabel = label;
        shadowOf(game.getPackageManager()).installPackage(p);
    }

    private void load() throws Exception {
        // load runs on its own thread, so its request happens off the main thread. join makes sure
        // the config is in place before the check runs.
        Thread t = new Thread(() -> assertTrue(HTTPWaiGua.getInstance().load()));
        t.start();
        t.join();
    }

    private String received(String path) throws Exception {
        // The first body logged for the path, URL-decoded so the Chinese labels can be matched as
        // plain text.
        return URLDecoder.decode(server.received.get(path).get(0), "UTF-8");
    }

    @Test
    public void aBlacklistedAppIsWarnedAboutAndRecorded() throws Exception {
        // The term matches part of the installed app's label.
        server.cheatConfig.blackList.add("变速");
        // With monitoring off, the record post is the only request the check makes.
        server.cheatConfig.monitor = false;
        load();
        // The second argument 1 runs the check; the report-only test passes 0.
        LhzUtil.checkbangbang(game, 1);
        // The record post is the last visible effect, so waiting for it also gives the dialog time
        // to appear.
        ProssActivityTest.waitFor(() -> server.received.containsKey("/config/addCheatRecord"));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("警告", shadowOf(dialog).getTitle().toString());
        String text = ((TextView) shadowOf(dialog).getView()).getText().toString();
        assertTrue(text, text.contains("外挂名称：变速齿轮\n外挂包名：com.speed.tool"));
        String record = received("/config/addCheatRecord");
        assertTrue(record, record.contains("appName=变速齿轮") && record.contains("packName=com.speed.tool")
                && record.contains("nativePackageName=" + game.getPackageName()));
    }

    @Test
    public void aWhitelistedAppIsLeftAloneAndNothingIsReportedWithoutMonitoring() throws Exception {
        server.cheatConfig.blackList.add("变速");
        // The whitelist entry is part of the app's package name, which exempts the app even though
        // its label matches.
        server.cheatConfig.whiteList.add("com.speed");
        server.cheatConfig.monitor = false;
        load();
        LhzUtil.checkbangbang(game, 1);
        // Nothing is expected to happen, so there is no condition to wait for. A fixed pause plus
        // a looper drain gives any stray request time to show up.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(server.received.containsKey("/config/addCheatRecord"));
        assertFalse(server.received.containsKey("/config/monitor"));
    }

    @Test
    public void aCheatListedAfterAWhitelistedMatchIsStillRecorded() throws Exception {
        server.cheatConfig.blackList.add("变速");
        server.cheatConfig.whiteList.add("com.speed");
        server.cheatConfig.monitor = false;
        // A second app with a blacklisted label and a package that is not whitelisted, installed
        // after the exempt one.
        install("com.zz.gear", "变速精灵");
        load();
        LhzUtil.checkbangbang(game, 1);
        ProssActivityTest.waitFor(() -> server.received.containsKey("/config/addCheatRecord"));

        // The non-exempt package is still recorded, so the scan does not stop at the first
        // whitelisted hit.
        assertTrue(received("/config/addCheatRecord").contains("packName=com.zz.gear"));
    }

    @Test
    public void theConfigComesFromTheFirstAnsweringAddressElseNothingChanges() throws Exception {
        server.cheatConfig.blackList.add("变速");
        load();
        HTTPWaiGua w = HTTPWaiGua.getInstance();
        assertEquals("4000000000", w.kefuphone);
        assertEquals("800000000", w.kefuweixin);
        assertEquals(server.base() + "/page/notice", w.notice);
        assertEquals(server.base() + "/store", w.rechargeListUrl);
        assertEquals(2, w.dangqian);
        assertArrayEquals(new String[] {"变速"}, w.blackStrs);
        String udc = "127.0.0.1:" + server.port();
        // The config also replaces the account addresses, here with three copies of the local
        // server's host and port.
        assertArrayEquals(new String[] {udc, udc, udc}, CommonUtil.UdcUrls);

        // With only an address that does not answer, load returns false and the earlier values
        // stay, even though the server's config has changed.
        CommonUtil.WaiGuaUrls = new String[] {server.base() + "/none"};
        server.cheatConfig.kefuphone = "4000000001";
        assertFalse(w.load());
        assertEquals("4000000000", w.kefuphone);
    }

    @Test
    public void theInstalledAppsAreReportedToTheNextAnsweringMonitor() throws Exception {
        server.cheatConfig.blackList.add("变速");
        load();
        LhzUtil.checkbangbang(game, 0);   // 只上报，不检测
        // Waits for the app-list post at the second monitor address.
        ProssActivityTest.waitFor(() -> server.received.containsKey("/config/monitor"));

        String report = received("/config/monitor");
        // Each app appears in the report as <label-package>.
        assertTrue(report, report.contains("<变速齿轮-com.speed.tool>"));
        assertTrue(report, report.contains("nativePackageName=" + game.getPackageName()));
        // Report-only mode shows no warning.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void theUpdateListenerClosesTheWaitDialog() throws Exception {
        // Points the container at this server before the update call.
        StandInContainer.pointAt(server);
        LhzUtil.createDialog(game, "正在更新");
        // Kept in a local before the call, because the listener clears the static field.
        android.app.ProgressDialog wait = LhzUtil.mypDialog;
        VersionHelper.updateVirus(game, LhzUtil.mListener, 0, null);
        // The listener's work is posted to the main looper and runs when it is drained.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(LhzUtil.mypDialog);
        assertFalse(wait.isShowing());
    }
}
