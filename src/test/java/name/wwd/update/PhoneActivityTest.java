/*
 * Drives PhoneActivity, which binds a phone number to an account with an SMS code, against the
 * account endpoints of the server that LoginTestSupport starts. The tests cover input checks that
 * never reach the server, the code request and the button countdown, a network failure, and a full
 * bind that starts the game. The countdown is shortened by writing activity.elapsedSeconds
 * directly. waitFor runs the main looper so the results of background requests reach the UI.
 */
package name.wwd.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.velverel.dev.R;

import name.wwd.util.CommonUtil;
import name.wwd.util.DataProvider;
import name.wwd.util.LhzUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.AccountService;

/** Binding the phone by SMS code against the stand-in account server. */
@RunWith(RobolectricTestRunner.class)
public class PhoneActivityTest extends LoginTestSupport {

    /**
     * The message extra carries the account's thirdId. Passing null makes the screen fall back to
     * the stored account, as the last test shows.
     */
    private PhoneActivity open(String message) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhoneActivity.class).putExtra("message", message);
        return Robolectric.buildActivity(PhoneActivity.class, intent).setup().get();
    }

    @Test
    public void aBadPhoneNumberOrAMissingCodeIsRefusedWithoutARequest() {
        PhoneActivity activity = open("u1");
        // Ten digits, one short of a valid number, so the code request is refused on the device.
        type(activity, R.id.dk_phone_input_edit, "1390000000");
        click(activity, R.id.dk_code_get);
        assertEquals("手机号码或验证码不正确", toast());
        // No code has been typed, so binding is refused as well, and a second toast is counted.
        click(activity, R.id.dk_accpsw_find);
        assertEquals(2, ShadowToast.shownToastCount());
        // Now eleven digits but still no code, so the third toast carries the same message.
        type(activity, R.id.dk_phone_input_edit, "13900000000");
        click(activity, R.id.dk_accpsw_find);
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals("手机号码或验证码不正确", toast());
        // The server's request log shows that none of the three attempts sent anything.
        assertFalse(server.received.containsKey("/udc/sms") || server.received.containsKey("/udc/bind"));
    }

    @Test
    public void theSmsCodeIsSentAndTheButtonCountsDown() throws Exception {
        PhoneActivity activity = open("u1");
        type(activity, R.id.dk_phone_input_edit, "13900000000");
        click(activity, R.id.dk_code_get);
        ProssActivityTest.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.accounts.smsCodes.containsKey("13900000000"));

        ProssActivityTest.waitFor(() -> text(activity, R.id.dk_code_get).endsWith(" 秒后重新获取"));
        // A value below 60 shows the countdown has already ticked at least once.
        assertTrue(Integer.parseInt(text(activity, R.id.dk_code_get).split(" ")[0]) < 60);
        assertFalse(activity.dk_code_get.isClickable());
        // Jumping the elapsed count close to the limit lets the countdown finish within waitFor's
        // ten-second budget.
        activity.elapsedSeconds = 59;
        ProssActivityTest.waitFor(() -> text(activity, R.id.dk_code_get).equals("获取验证码"));
        assertTrue(activity.dk_code_get.isClickable());
    }

    @Test
    public void aBindingNoServerAnswersToastsAndStays() throws Exception {
        PhoneActivity activity = open("u1");
        // Repointing after open leaves the screen set up normally, while its bind request goes to
        // an address that does not answer.
        CommonUtil.UdcUrls = new String[] {LoginNoActivityTest.deadAddress()};
        type(activity, R.id.dk_phone_input_edit, "13900000000");
        type(activity, R.id.dk_code_input_edit, "123456");
        click(activity, R.id.dk_accpsw_find);
        ProssActivityTest.waitFor(() -> "网络错误请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        // The screen stays open so the user can try again.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void bindingWithTheSmsCodeEntersTheGame() throws Exception {
        // A null phone means the account starts unbound; a successful bind sets account.phone.
        AccountService.Account account = server.accounts.add("mine01", "pass01", null);
        storeAccount("mine01", "pass01", account.thirdId);
        PhoneActivity activity = open(null);
        assertEquals("mine01", text(activity, R.id.dk_account_input_edit));
        type(activity, R.id.dk_phone_input_edit, "13900000000");
        click(activity, R.id.dk_code_get);
        ProssActivityTest.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // Moves the countdown past its end, as in the previous test.
        activity.elapsedSeconds = 100;

        // The server rejects a wrong code, and the game must not start.
        type(activity, R.id.dk_code_input_edit, "x");
        click(activity, R.id.dk_accpsw_find);
        ProssActivityTest.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(LhzUtil.isBegin);

        // The code the server recorded when it sent the SMS is the one that completes the bind.
        type(activity, R.id.dk_code_input_edit, server.accounts.smsCodes.get("13900000000"));
        click(activity, R.id.dk_accpsw_find);
        ProssActivityTest.waitFor(() -> LhzUtil.isBegin);
        assertEquals(account.thirdId, LhzUtil.thtrString);
        assertEquals("13900000000", account.phone);
        assertEquals("mine01，欢迎回来！", toast());
        assertTrue(activity.isFinishing());
        // The saved account list now marks the account as bound.
        assertTrue(DataProvider.getInstance().userInfos.get(0).isBind());
    }
}
