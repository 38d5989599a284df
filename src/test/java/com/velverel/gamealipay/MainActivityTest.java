/*
 * Drives the recharge activity under Robolectric against a StandInServer. Each test starts the
 * server, loads the config from its /config/waichecker address and resets the shared CommonUtil
 * statics. It then opens the activity with userId and serverId extras and waits for the list load
 * to settle. The tests read the adapter's rows, click a row's price button to walk the confirm
 * dialog into a UCGameSDK payment, and cover the failure paths: missing or non-numeric extras, an
 * empty or unreadable list, and the welfare web dialog. The server's recorded requests and the
 * SDK's last payment show what left the screen.
 */
package com.velverel.gamealipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.info.PaymentInfo;

import name.wwd.update.ProssActivityTest;
import name.wwd.util.CommonUtil;
import name.wwd.util.HTTPWaiGua;
import name.wwd.util.LhzUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The recharge screen, opened by the game with its extras, lists the stand-in's recharge rows. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private StandInServer server;

    @Before
    public void start() throws Exception {
        // Each test gets its own server, and every address the test sets is built from
        // server.base().
        server = new StandInServer(0).start();
        // The config load reads from this address, so it must be set before load(). The assertTrue
        // stops the test at once if the config can't be read, because later addresses such as
        // rechargeListUrl are read off the loaded HTTPWaiGua instance.
        CommonUtil.WaiGuaUrls = new String[] {server.base() + "/config/waichecker"};
        assertTrue(HTTPWaiGua.getInstance().load());
        // 进程刚启动时的值
        CommonUtil.userId = "";
        // These statics are shared with the activity and outlive a single test, so the server id
        // and rechargeBean are cleared to keep one test's load from leaking into the next.
        CommonUtil.myserverId = null;
        CommonUtil.rechargeBean = null;
    }

    @After
    public void stop() {
        // Stopping in @After frees the server even when a test fails.
        server.stop();
    }

    private MainActivity open(Intent intent) throws Exception {
        // setup() runs create, start and resume, so the list load has already begun when get()
        // returns.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Waiting for either a non-null adapter or a finishing activity covers both the loaded
        // path and the toast-and-close path, so the failure tests can reuse this helper.
        ProssActivityTest.waitFor(() -> activity.m_listViewAdapter != null || activity.isFinishing());
        return activity;
    }

    private MainActivity open() throws Exception {
        // The default extras are user 42 on server 26; the store request and the expected rows
        // below are built around them.
        return open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("userId", "42").putExtra("serverId", "26"));
    }

    @Test
    public void listsTheRechargeRowsForTheServerAndUser() throws Exception {
        MainActivity activity = open();

        // The list request carries both extras as a query string, with serverId first.
        assertEquals("serverId=26&userId=42", server.received.get("/store").get(0));
        // contentString is filled from the list reply, and the payment test later sends this same
        // string as the custom info.
        assertEquals("2:01a:42", CommonUtil.contentString);
        assertEquals("充值问题反馈热线：4000000000", activity.kefuTextView.getText().toString());
        assertEquals(3, activity.m_listViewAdapter.getCount());
        // With no convertView passed, the adapter inflates a fresh row for position 1.
        View row = activity.m_listViewAdapter.getView(1, null, activity.mproductListView);
        assertEquals("300钻石 ", text(row, R.id.text1));
        assertEquals("原价 36 元", text(row, R.id.text2));
        assertEquals("优惠20%", text(row, R.id.text3));
        assertEquals("首充2.0倍", text(row, R.id.fristdouble));
        assertEquals("银卡开启", text(row, R.id.jinka));
        // The button shows the price actually paid (30), while text2 shows the original price
        // (36).
        assertEquals("30 元", ((Button) row.findViewById(R.id.ItemCloseWin)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.ItemImage)).getDrawable());
    }

    @Test
    public void aRowsButtonConfirmsThenPaysItsAmountWithTheCustomInfoAndTheStandInAnswersUnpaid() throws Exception {
        MainActivity activity = open();
        View row = activity.m_listViewAdapter.getView(2, null, activity.mproductListView);
        // Kept to prove that declining starts no payment: the SDK's last payment must remain the
        // same object.
        PaymentInfo before = UCGameSDK.defaultSDK().getLastPayment();

        row.findViewById(R.id.ItemCloseWin).performClick();
        // Row 2 costs 98. Its dialog shows a total of 1960 diamonds under the 2.0 first-charge
        // multiplier, plus a 30-day gold card line.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("本次充值98元，将获得：", shadowOf(dialog).getTitle().toString());
        assertEquals("首充 2.0倍钻石 总获得 (1960钻石)\n\n附加：金卡开启30天 \n\n",
                ((TextView) shadowOf(dialog).getView()).getText().toString());
        // Here the positive button is the one that declines, and the negative one pays, as the
        // next click checks.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();   // 稍后再买
        // Idling the main looper lets the dismissal and any posted work run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertSame(before, UCGameSDK.defaultSDK().getLastPayment());

        row.findViewById(R.id.ItemCloseWin).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("去付款", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The payment carries the row's amount, contentString as custom info and the user id as
        // role id. Its server id is asserted as 2502, not the extra's 26.
        PaymentInfo paid = UCGameSDK.defaultSDK().getLastPayment();
        assertEquals(98f, paid.getAmount(), 0);
        assertEquals("2:01a:42", paid.getCustomInfo());
        assertEquals("42", paid.getRoleId());
        assertEquals(2502, paid.getServerId());
        // 未付款：不提示，不关闭
        assertNull(ShadowToast.getLatestToast());
        assertFalse(activity.isFinishing());

        // 点一行也直接付款
        activity.mproductListView.performItemClick(row, 0, 0);
        // The amount follows the click position, not the view passed: position 0 is the 6-yuan
        // row, even though row 2's view is given.
        assertEquals(6f, UCGameSDK.defaultSDK().getLastPayment().getAmount(), 0);
    }

    /** The confirm dialog's white lines are drawn on the app's dark alert-dialog background. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theConfirmLinesAreReadableOnTheDrawnDialog() throws Exception {
        MainActivity activity = open();
        activity.m_listViewAdapter.getView(2, null, activity.mproductListView).findViewById(R.id.ItemCloseWin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // NATIVE graphics mode makes draw() paint real pixels, so the bitmap holds what the dialog
        // actually looks like.
        View window = dialog.getWindow().getDecorView();
        TextView body = (TextView) shadowOf(dialog).getView();
        Bitmap drawn = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(drawn));
        int[] at = new int[2];
        body.getLocationInWindow(at);
        // The sample is the body's last pixel column at half its height, where text is least
        // likely to reach, so it reads the background behind the lines.
        int behind = drawn.getPixel(at[0] + body.getWidth() - 1, at[1] + body.getHeight() / 2);
        assertEquals(Color.WHITE, body.getCurrentTextColor());
        // White text needs a dark backdrop, so luminance must be under 0.2. The hex colour is the
        // failure message.
        assertTrue(Integer.toHexString(behind), Color.luminance(behind) < 0.2f);
    }

    @Test
    public void aChargedUserSeesEventAndGoldBadgesAndRowsWithoutDiscountHideIt() throws Exception {
        // With user 42 marked as charged, the first-charge badge is gone and event multipliers
        // show instead.
        server.recharge.charged.add("42");
        MainActivity activity = open();

        // Row 0 has no discount, so every badge and the original-price line collapse to GONE
        // rather than showing empty text.
        View plain = activity.m_listViewAdapter.getView(0, null, activity.mproductListView);
        assertEquals(View.GONE, plain.findViewById(R.id.text2).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.text3).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.fristdouble).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.huodong).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.jinka).getVisibility());
        View event = activity.m_listViewAdapter.getView(1, null, activity.mproductListView);
        assertEquals(View.GONE, event.findViewById(R.id.fristdouble).getVisibility());
        assertEquals("活动2.0倍", text(event, R.id.huodong));
        View gold = activity.m_listViewAdapter.getView(2, null, activity.mproductListView);
        assertEquals("金卡开启", text(gold, R.id.jinka));
        assertEquals("优惠30%", text(gold, R.id.text3));

        // Row 0's dialog has only the plain total of 60 diamonds, with no multiplier or add-on
        // line.
        plain.findViewById(R.id.ItemCloseWin).performClick();
        assertEquals("充值获得钻石  (60钻石)\n\n", dialogText());
        event.findViewById(R.id.ItemCloseWin).performClick();
        // Row 1's 300 diamonds at the 2.0 event multiplier give 600, and its silver card adds the
        // extra line.
        assertEquals("活动充值：2.0倍钻石  总获得(600钻石)\n\n附加：银卡开启30天\n\n", dialogText());
    }

    @Test
    public void missingExtrasOnlyToastTheFailure() throws Exception {
        // Without userId and serverId the activity toasts and stops before its views are found, so
        // kefuTextView stays null.
        MainActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));

        assertTrue(ShadowToast.showedToast("获取支付信息失败，请联系官方客服"));
        assertNull(activity.kefuTextView);
    }

    /** Closed in onCreate, so Android skips onResume and the list load that needs the layout. */
    @Test
    public void aServerIdThatIsNoNumberToastsAndCloses() {
        // Only create() is driven, so the checks see exactly what onCreate leaves. Here userId is
        // valid and "s26" is the serverId that fails.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MainActivity.class).putExtra("userId", "42").putExtra("serverId", "s26")).create().get();

        assertTrue(ShadowToast.showedToast("获取支付信息失败，请联系官方客服"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anEmptyOrUnreadableListToastsAndCloses() throws Exception {
        // An empty row list takes the same toast-and-close path as an unreadable reply.
        server.recharge.rows.clear();
        MainActivity activity = open();
        assertEquals("加载充值页面失败了，请稍后再试", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        // The list address now points at a page whose reply is not a recharge list, so the parser
        // can't read it.
        HTTPWaiGua.getInstance().rechargeListUrl = server.base() + "/page/store";
        // The toast is reset so that the second check can't pass on the first attempt's toast.
        ShadowToast.reset();
        activity = open();
        assertEquals("加载充值页面失败了，请稍后再试", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void welfareOpensTheWebDialogAndBackCloses() throws Exception {
        // The welfare page address is a static on LhzUtil, so it is set before opening for the
        // dialog to load it.
        LhzUtil.fuliUrl = server.base() + "/page/fuli";
        MainActivity activity = open();

        activity.findViewById(R.id.btn_fuli).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("充值福利", ((TextView) dialog.findViewById(R.id.dk_tv_title)).getText().toString());
        WebView web = dialog.findViewById(R.id.webView1);
        // Robolectric's WebView shadow records the URL the view was asked to load.
        assertEquals(server.base() + "/page/fuli", shadowOf(web).getLastLoadedUrl());

        // The back button finishes the activity while the welfare dialog is still showing.
        activity.findViewById(R.id.btn_back).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Reads the body of the newest alert dialog, which is the one the last row click opened.
     */
    private static String dialogText() {
        return ((TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
