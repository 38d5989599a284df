/*
 * Checks the in-game pages LhzUtil opens. showWebview starts CommonWebActivity with an address
 * chosen from the config, while loadLuntan and loadgongnue show a dialog holding a WebView.
 * @Before loads the config from a local server through the HTTPWaiGua singleton, which sets its
 * notice address and dangqian field, and builds a plain Activity to stand for the game.
 */
package name.wwd.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.velverel.dev.R;
import com.velverel.tooltip.CommonWebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** The web pages: the notice in CommonWebActivity, the forum and strategy in the web dialog. */
@RunWith(RobolectricTestRunner.class)
public class LhzUtilWebTest {
    private StandInServer server;
    private Activity game;

    @Before
    public void start() throws Exception {
        server = new StandInServer(0).start();
        CommonUtil.WaiGuaUrls = new String[] {server.base() + "/config/waichecker"};
        // load() returns true only when the config was fetched; the later notice and strategy
        // addresses come from it.
        assertTrue(HTTPWaiGua.getInstance().load());
        // huodongUrl is set so the dangqian 0 case has a known address to compare against.
        CommonUtil.huodongUrl = server.base() + "/page/huodong";
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void showWebviewOpensTheConfiguredNoticeInCommonWebActivity() {
        CommonUtil.isMain = false;
        LhzUtil.showWebview(game);

        // Besides opening the page, showWebview sets CommonUtil.isMain to true.
        assertTrue(CommonUtil.isMain);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), intent.getComponent().getClassName());
        CommonWebActivity page = Robolectric.buildActivity(CommonWebActivity.class, intent).setup().get();
        assertEquals("公 告", ((TextView) page.findViewById(R.id.dk_tv_title)).getText().toString());
        WebView web = page.findViewById(R.id.webView1);
        // The notice address was taken from the loaded config, not from CommonUtil.
        assertEquals(server.base() + "/page/notice", shadowOf(web).getLastLoadedUrl());

        page.findViewById(R.id.dk_close).performClick();
        // The close button finishes the page activity.
        assertTrue(page.isFinishing());
    }

    @Test
    public void theConfigsDangqianPicksTheActivityOrStrategyPageOrKeepsTheLastAddress() {
        // 0 picks huodongUrl, 3 picks the config's strategy page, and 1 leaves luntanUrl as it
        // was.
        int[] dangqian = {0, 3, 1};
        String[] expected = {CommonUtil.huodongUrl, server.base() + "/page/strategy", "keep"};
        for (int i = 0; i < dangqian.length; i++) {
            // luntanUrl is reset every round, so the third case proves the address was kept and
            // not overwritten.
            CommonUtil.luntanUrl = "keep";
            // dangqian is a public field of the singleton, so setting it directly changes what the
            // next showWebview picks.
            HTTPWaiGua.getInstance().dangqian = dangqian[i];
            LhzUtil.showWebview(game);
            assertEquals(expected[i], shadowOf(game).getNextStartedActivity().getStringExtra("url"));
        }
    }

    @Test
    public void forumAndStrategyShowTheWebDialogWhichCloses() {
        LhzUtil.loadLuntan(game, server.base() + "/page/luntan");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("论 坛", ((TextView) dialog.findViewById(R.id.dk_tv_title)).getText().toString());
        assertEquals(server.base() + "/page/luntan", shadowOf((WebView) dialog.findViewById(R.id.webView1)).getLastLoadedUrl());
        dialog.findViewById(R.id.dk_close).performClick();
        // The dialog's close button dismisses it rather than finishing the game activity.
        assertFalse(dialog.isShowing());

        LhzUtil.loadgongnue(game, "攻 略", server.base() + "/page/strategy");
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("攻 略", ((TextView) dialog.findViewById(R.id.dk_tv_title)).getText().toString());
        assertEquals(server.base() + "/page/strategy", shadowOf((WebView) dialog.findViewById(R.id.webView1)).getLastLoadedUrl());
        // loadgongnue shows the title it is given and also stores its address in
        // CommonUtil.luntanUrl.
        assertEquals(server.base() + "/page/strategy", CommonUtil.luntanUrl);
    }

    /** The dialog shows the server's pages only: they get no access to the device's files. */
    @Test
    public void theWebDialogsPagesCannotReadLocalFiles() {
        LhzUtil.loadLuntan(game, server.base() + "/page/luntan");
        WebView web = ShadowDialog.getLatestDialog().findViewById(R.id.webView1);
        // getAllowFileAccess is false, so pages in the dialog cannot load file: addresses from the
        // device.
        assertFalse(web.getSettings().getAllowFileAccess());
    }
}
