/*
 * Runs the game's integration path end to end against a local StandInServer: it points
 * CommonUtil's config address arrays at the server, loads the cheat config, sets the device id and
 * app name, opens the recharge screen and hands a login to the engine. The steps share state only
 * through static fields of CommonUtil, LhzUtil and HTTPWaiGua, so each step relies on the earlier
 * ones having set them. The server's received map holds what each path was sent, and the final
 * assertions read it.
 */
package name.wwd.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.velverel.gamealipay.MainActivity;
import com.velverel.tooltip.ToolTipTool;
import com.velverel.ww.javatoc;

import name.wwd.update.ProssActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** The README example: plays the game's part against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class GamePartExampleTest {

    @Test
    public void theGameLoadsTheConfigChecksOpensTheRechargeScreenAndGetsTheLogin() throws Exception {
        StandInServer server = new StandInServer(0).start();
        try {
            // 游戏的设置指向替身服务器
            CommonUtil.WaiGuaUrls = new String[] {server.base() + "/config/waichecker"};
            CommonUtil.monitor = new String[] {server.base() + "/config/monitor"};
            CommonUtil.addCheatRecord = new String[] {server.base() + "/config/addCheatRecord"};
            // setup() takes the plain Activity through its lifecycle so it can serve as the game's
            // Context for every call below.
            Activity game = Robolectric.buildActivity(Activity.class).setup().get();
            // The shadow's fixed IMEI is the value the monitor report is later expected to carry
            // as deviceId.
            shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000123456789");

            // 后台线程取外挂配置，然后检测外挂（上报已安装应用）
            Thread load = new Thread(() -> HTTPWaiGua.getInstance().load());
            load.start();
            // join() makes the config load finish first, so later steps see its fields, for
            // example the notice address handed to the web view.
            load.join();
            // 游戏设置 SDK 的设备号（取不到时用 OpenUDID）和应用名
            String imei = ((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            CommonUtil.myDiviceID = LhzUtil.getdeviceId(game, imei);
            LhzUtil.appname = game.getApplicationInfo().loadLabel(game.getPackageManager()).toString();
            // The monitor report is not yet at the server when checkbangbang returns, so the test
            // waits for the server to record it instead of asserting at once.
            LhzUtil.checkbangbang(game, 1);
            ProssActivityTest.waitFor(() -> server.received.containsKey("/config/monitor"));

            // 悬浮菜单和游戏内网页
            ToolTipTool.getInstance().init(game);
            GXWebView.init(game);
            // init must run before getGXWebView; the cast relies on the returned view being a
            // GXWebView.
            GXWebView web = (GXWebView) GXWebView.getGXWebView();
            web.addGXWebView(HTTPWaiGua.getInstance().notice);

            // 打开充值界面
            game.startActivity(new Intent(game, MainActivity.class).putExtra("userId", "42").putExtra("serverId", "26"));
            // Under Robolectric startActivity only records the intent; it is taken back here and
            // used to build the recharge screen with its userId and serverId extras.
            Intent recharge = shadowOf(game).getNextStartedActivity();
            Robolectric.buildActivity(MainActivity.class, recharge).setup();
            ProssActivityTest.waitFor(() -> server.received.containsKey("/store"));

            // 登录结果交给游戏引擎
            CommonUtil.loadSo();
            CommonUtil.isMain = true;
            LhzUtil.isBegin = true;
            // getUserId on a fresh javatoc returns the id passed here, so the login is kept where
            // every instance can read it.
            LhzUtil.startCocosxGame(game, "u100001");
            assertEquals("u100001", new javatoc().getUserId());
            String report = server.received.get("/config/monitor").get(0);
            // The report is passed as the failure message, so a failed check prints what the
            // server actually received.
            assertTrue(report, report.contains("nativePackageName=") && report.contains("deviceId=860000123456789"));
        } finally {
            // Stopping in finally frees the server even when an assertion fails.
            server.stop();
        }
    }
}
