/*
 * Tests the manual login screen over LoginTestSupport's StandInServer. login() opens the activity,
 * fills in account and password and clicks login; each test then waits on LhzUtil.isBegin, a
 * started activity or a toast to see how the attempt ended. Stored accounts are written with
 * LhzUtil.saveInfo and read back through the DataProvider singleton, which also backs the picker
 * dialog. CommonUtil.UdcUrls is rewritten with deadAddress() to test falling through to the next
 * address and failing when none answers.
 */
package name.wwd.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velverel.dev.R;

import java.net.ServerSocket;
import java.time.Duration;

import name.wwd.util.CommonUtil;
import name.wwd.util.DataProvider;
import name.wwd.util.LhzUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import standin.AccountService;

/** The manual login screen: the stored-account picker and the login against the stand-in account server. */
@RunWith(RobolectricTestRunner.class)
public class LoginNoActivityTest extends LoginTestSupport {

    private LoginNoActivity open() {
        return Robolectric.buildActivity(LoginNoActivity.class).setup().get();
    }

    /**
     * login() doesn't wait; each test waits for the outcome it expects.
     */
    private LoginNoActivity login(String account, String password) {
        LoginNoActivity activity = open();
        type(activity, R.id.dk_account_input_edit_login_baidu, account);
        type(activity, R.id.dk_pwd_input_edit_login_baidu, password);
        click(activity, R.id.dk_btn_login);
        return activity;
    }

    /** A port where nothing listens. */
    static String deadAddress() throws Exception {
        // The socket takes a free port and closes at once, so nothing listens there afterwards.
        // The port is returned as host:port.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "127.0.0.1:" + socket.getLocalPort();
        }
    }

    @Test
    public void thePickerFillsTheFieldsDeletesAnotherAccountAndRefusesTheCurrentOne() throws Exception {
        LoginNoActivity activity = open();
        LhzUtil.saveInfo(activity, "old01", "pass01", "u1", true);
        // Advancing the clock one second gives the two saves different times, so new02 is the
        // newer entry and lists first.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        LhzUtil.saveInfo(activity, "new02", "pass02", "u2", false);
        // The saved accounts are re-read into DataProvider so the picker sees both of them.
        DataProvider.getInstance().readUserInfos(activity);

        click(activity, R.id.dk_account_pop_fold_unfold);
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView list = picker.findViewById(R.id.nd_account_listview);
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("new02", ((TextView) newest.findViewById(R.id.nd_tv_account)).getText().toString());
        // new02 was saved with false, and its row shows the unbound-phone label.
        assertEquals("(未绑定手机)", ((TextView) newest.findViewById(R.id.nd_bang_account)).getText().toString());
        // Picking row 1 (old01) fills both fields and closes the picker.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals("old01", text(activity, R.id.dk_account_input_edit_login_baidu));
        assertEquals("pass01", text(activity, R.id.dk_pwd_input_edit_login_baidu));
        assertFalse(picker.isShowing());

        click(activity, R.id.dk_account_pop_fold_unfold);
        list = ShadowDialog.getLatestDialog().findViewById(R.id.nd_account_listview);
        // Deleting row 0 is refused with the in-use toast. Deleting row 1 removes it from the list
        // and from storage, as the re-read below confirms.
        list.getAdapter().getView(0, null, list).findViewById(R.id.nd_iv_delete).performClick();
        assertEquals("当前正在使用该用户信息，不能进行删除操作", ShadowToast.getTextOfLatestToast());
        list.getAdapter().getView(1, null, list).findViewById(R.id.nd_iv_delete).performClick();
        assertEquals(1, list.getAdapter().getCount());
        DataProvider.getInstance().readUserInfos(activity);
        assertEquals(1, DataProvider.getInstance().userInfos.size());
        assertEquals("new02", DataProvider.getInstance().userInfos.get(0).getVelverelId());
    }

    @Test
    public void aBoundAccountIsStoredAndEntersTheGame() throws Exception {
        AccountService.Account account = server.accounts.add("mine01", "pass01", "13900000000");
        LoginNoActivity activity = login("mine01", "pass01");
        // isBegin turning true marks a completed login.
        ProssActivityTest.waitFor(() -> LhzUtil.isBegin);

        // The account's thirdId comes back through LhzUtil.thtrString and is also stored in the
        // preferences; the password is kept in the first stored account.
        assertEquals(account.thirdId, LhzUtil.thtrString);
        assertEquals("mine01，欢迎回来！", toast());
        assertTrue(activity.isFinishing());
        assertEquals(account.thirdId, prefs("thirdId"));
        assertEquals("pass01", DataProvider.getInstance().userInfos.get(0).getCipher());
    }

    @Test
    public void anUnboundAccountIsAskedToBindThePhone() throws Exception {
        // An account with no phone stops short of the game. The bind screen opens with the thirdId
        // as its "message" extra, the account name is saved, and isBegin stays false.
        AccountService.Account account = server.accounts.add("mine01", "pass01", null);
        LoginNoActivity activity = login("mine01", "pass01");
        Intent next = waitForStart(activity);

        assertEquals(UnPhoneActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(account.thirdId, next.getStringExtra("message"));
        assertEquals("mine01", prefs("account"));
        assertFalse(LhzUtil.isBegin);
    }

    @Test
    public void theLoginFallsThroughADeadAddressToTheNext() throws Exception {
        server.accounts.add("mine01", "pass01", "13900000000");
        // The dead address comes first, so the login must move on and reach the real server
        // exactly once.
        CommonUtil.UdcUrls = new String[] {deadAddress(), CommonUtil.UdcUrls[0]};
        login("mine01", "pass01");
        ProssActivityTest.waitFor(() -> LhzUtil.isBegin);
        assertEquals(1, server.received.get("/udc/login").size());
    }

    @Test
    public void anEmptyFieldAWrongPasswordOrNoServerIsToldToThePlayer() throws Exception {
        server.accounts.add("mine01", "pass01", null);
        // An empty password is refused before any request is made.
        login("mine01", "");
        assertEquals("账号和密码不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(server.received.containsKey("/udc/login"));

        login("mine01", "wrong");
        ProssActivityTest.waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));

        // With only a dead address left, the network-error toast shows and the login doesn't
        // begin.
        CommonUtil.UdcUrls = new String[] {deadAddress()};
        login("mine01", "pass01");
        ProssActivityTest.waitFor(() -> "网络错误请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(LhzUtil.isBegin);
    }

    @Test
    public void forgotLeadsToTheAccountFinderAndBackCancelsTheLogin() {
        LoginNoActivity activity = open();
        click(activity, R.id.dk_btn_forgot_pwd);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ForgetAccoutActivity.class.getName(), next.getComponent().getClassName());

        // Back cancels the login: thtrString becomes "cancel" while isBegin is still set to true,
        // so a wait on isBegin ends, and the activity finishes.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("cancel", LhzUtil.thtrString);
        assertTrue(LhzUtil.isBegin);
        assertTrue(activity.isFinishing());
    }
}
