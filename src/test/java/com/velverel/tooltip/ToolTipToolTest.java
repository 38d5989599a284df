/*
 * Tests the ToolTipTool singleton's floating menu over a plain Activity. init() shows the menu as
 * a PopupWindow. Clicking its entries must start CommonWebActivity with a title and a page address
 * from the loaded config, or start SupportActivity, while the switch button folds the list open
 * and closed. Because the singleton outlives each test, setup and teardown both call destory, and
 * teardown also resets auto-hide and CommonUtil.isMain. init() then folds the menu so every test
 * starts from the same state, and isMain decides whether the top strip shows at once.
 */
package com.velverel.tooltip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.velverel.dev.R;
import com.velverel.support.SupportActivity;

import name.wwd.util.CommonUtil;
import name.wwd.util.HTTPWaiGua;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The floating menu over the game: its four entries, the switch and auto-hide. */
@RunWith(RobolectricTestRunner.class)
public class ToolTipToolTest {
    private StandInServer server;
    private Activity game;
    private View menu;

    @Before
    public void start() throws Exception {
        server = new StandInServer(0).start();
        CommonUtil.WaiGuaUrls = new String[] {server.base() + "/config/waichecker"};
        assertTrue(HTTPWaiGua.getInstance().load());
        ToolTipTool.getInstance().destory();   // 另一个测试可能已初始化
        // isMain set to true is the in-game case, where the strip shows on init; the last test
        // turns it off.
        CommonUtil.isMain = true;
        // A bare Activity is enough to host the menu and to be the activity that starts the pages.
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stop() {
        ToolTipTool.getInstance().destory();
        // Auto-hide is a setting on the singleton, so a test that turns it on must not leave it on
        // for the next.
        ToolTipTool.getInstance().setAutoHideToolTip(false);
        CommonUtil.isMain = false;
        server.stop();
    }

    private View init() {
        ToolTipTool.getInstance().init(game);
        // The popup is found through the application shadow, which records the latest PopupWindow
        // shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        menu = popup.getContentView();
        ToolTipTool.getInstance().hideToolTip();   // 单例：收起菜单，不留上个测试的状态
        return menu;
    }

    /**
     * Returns the next intent the game activity started, or null when the click started nothing.
     */
    private Intent open(int entry) {
        menu.findViewById(entry).performClick();
        return shadowOf(game).getNextStartedActivity();
    }

    @Test
    public void itsFourEntriesOpenTheActivityNoticeAndStrategyPagesAndTheSupportChat() {
        init();
        Intent page = open(R.id.ivActivity);
        // The activity and notice entries both open the /page/notice address, each with its own
        // title.
        assertEquals(CommonWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("活动", page.getStringExtra("title"));
        assertEquals(server.base() + "/page/notice", page.getStringExtra("url"));
        page = open(R.id.lyNotice);
        assertEquals("公告", page.getStringExtra("title"));
        assertEquals(server.base() + "/page/notice", page.getStringExtra("url"));
        page = open(R.id.lyStrategy);
        assertEquals("攻略", page.getStringExtra("title"));
        assertEquals(server.base() + "/page/strategy", page.getStringExtra("url"));
        assertEquals(SupportActivity.class.getName(), open(R.id.lySupport).getComponent().getClassName());
    }

    @Test
    public void withoutAPageAddressAnEntryOnlyToasts() {
        init();
        // With the notice address cleared on the loaded config, the entry starts nothing and only
        // toasts.
        HTTPWaiGua.getInstance().notice = null;
        assertEquals(null, open(R.id.lyNotice));
        assertEquals("activityURL为空，操作失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theSwitchOpensAndClosesTheMenuAndAutoHideClosesItOnAnEntry() {
        View list = init().findViewById(R.id.ly_suspension_menu);
        View button = menu.findViewById(R.id.ibToolbarSwitch);
        button.performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        // Without auto-hide, opening an entry leaves the list open; only the switch closes it.
        open(R.id.lyNotice);
        assertEquals(View.VISIBLE, list.getVisibility());   // 不自动收缩
        button.performClick();
        assertEquals(View.INVISIBLE, list.getVisibility());

        ToolTipTool.getInstance().setAutoHideToolTip(true);
        button.performClick();
        // With auto-hide on, opening an entry folds the list by itself.
        open(R.id.lyStrategy);
        assertEquals(View.INVISIBLE, list.getVisibility());
        button.performClick();   // 自动收缩后，一次点击就再打开
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void outsideTheGameTheStripIsHiddenUntilShown() {
        CommonUtil.isMain = false;
        // Outside the game the strip starts INVISIBLE. showRootToolTip shows it but leaves the
        // menu list folded.
        View strip = init().findViewById(R.id.toolTopLineLayout);
        assertEquals(View.INVISIBLE, strip.getVisibility());
        ToolTipTool.getInstance().showRootToolTip();
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertEquals(View.INVISIBLE, menu.findViewById(R.id.ly_suspension_menu).getVisibility());
    }
}
