/*
 * Tests ProssActivity, the launcher, and the screens it leads to. These are quick login with a
 * saved account, the fallback to manual login, one-tap registration through RegActivity, and the
 * UnPhoneActivity prompt to bind a phone. This class also holds waitFor, the polling helper that
 * every other test class here uses so background requests can finish and their main-looper
 * callbacks can run. Success is seen through LhzUtil.isBegin and LhzUtil.thtrString, the started
 * intents, the toasts and the accounts the StandInServer holds.
 */
package name.wwd.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.velverel.dev.R;

import java.util.HashMap;
import java.util.function.BooleanSupplier;

import name.wwd.util.CommonUtil;
import name.wwd.util.DataProvider;
import name.wwd.util.HTTPLHZ;
import name.wwd.util.LhzUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.AccountService;

/** The launcher against the stand-in server: quick login, one-tap register, the bind-phone prompt. */
@RunWith(RobolectricTestRunner.class)
public class ProssActivityTest extends LoginTestSupport {

    /** Runs the main looper until the condition holds (background tasks post their results there). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of a 20 ms sleep plus a looper drain, about ten seconds in all; the
        // loop stops as soon as the condition holds.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            // Tasks posted to the main looper run only when the test thread drains it here.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked again after the loop, so a timeout fails with a message instead of passing
        // silently.
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void quickLoginWithAStoredAccountWelcomesThePlayerAndClosesTheScreens() throws Exception {
        // The account has a phone number, which is why the saved entry is expected to be marked
        // bound.
        AccountService.Account account = server.accounts.add("player1", "secret1", "13800000000");
        storeAccount("player1", "secret1", null);

        ProssActivity activity = Robolectric.buildActivity(ProssActivity.class).setup().get();
        waitFor(() -> LhzUtil.isBegin);

        assertEquals(account.thirdId, LhzUtil.thtrString);
        assertEquals("player1，欢迎回来！", toast());
        assertTrue(activity.isFinishing());
        // Read again from storage, so the checks cover what was saved and not only the in-memory
        // list.
        DataProvider.getInstance().readUserInfos(RuntimeEnvironment.getApplication());
        assertEquals("player1", DataProvider.getInstance().userInfos.get(0).getVelverelId());
        assertTrue(DataProvider.getInstance().userInfos.get(0).isBind());
    }

    @Test
    public void aRefusedQuickLoginOpensTheManualLogin() throws Exception {
        server.accounts.add("player1", "secret1", null);
        // The stored password differs from the server's, so the quick login is refused.
        storeAccount("player1", "old", null);

        ProssActivity activity = Robolectric.buildActivity(ProssActivity.class).setup().get();
        Intent next = waitForStart(activity);

        assertEquals(LoginNoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("网络错误请重新登陆", toast());
        // The launcher hands over to manual login and finishes, and the game never starts.
        assertTrue(activity.isFinishing());
        assertFalse(LhzUtil.isBegin);
    }

    @Test
    public void oneTapRegisterThenSetAccountAndPasswordAsksToBindThePhone() throws Exception {
        ProssActivity activity = Robolectric.buildActivity(ProssActivity.class).setup().get();
        // With no saved account, the quick button offers one-tap registration.
        assertEquals("一键注册", text(activity, R.id.dk_btn_quik));
        click(activity, R.id.dk_btn_quik);
        // The intent for RegActivity, which carries the generated account, is reused below to open
        // that screen.
        Intent reg = waitForStart(activity);
        assertEquals("一键注册成功，请记录下账号密码", toast());

        RegActivity register = Robolectric.buildActivity(RegActivity.class, reg).setup().get();
        // The server generated this account name. Its record is looked up by the name, and the
        // password field is expected to be prefilled with that record's cipher.
        String given = text(register, R.id.dk_account_input_edit_register);
        AccountService.Account account = server.accounts.accounts.get(given);
        assertEquals(account.cipher, text(register, R.id.dk_pwd_input_edit_register));
        // A new name and password rename the generated account on the server.
        type(register, R.id.dk_account_input_edit_register, "mine01");
        type(register, R.id.dk_pwd_input_edit_register, "pass01");
        click(register, R.id.dk_btn_register_comm);
        Intent unbound = waitForStart(register);

        assertEquals(UnPhoneActivity.class.getName(), unbound.getComponent().getClassName());
        // The bind prompt receives the account's thirdId as its message extra.
        assertEquals(account.thirdId, unbound.getStringExtra("message"));
        assertEquals("pass01", server.accounts.accounts.get("mine01").cipher);
        // After the rename, the generated name no longer exists on the server.
        assertNull(server.accounts.accounts.get(given));
        assertEquals("mine01", prefs("account"));
        assertEquals(account.thirdId, prefs("thirdId"));
        assertEquals("mine01", DataProvider.getInstance().userInfos.get(0).getVelverelId());
    }

    @Test
    public void bindLaterEntersTheGameAndBindNowOpensThePhoneScreen() throws Exception {
        storeAccount("mine01", "pass01", "u7");
        // The same intent opens two separate prompts, one for each button.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UnPhoneActivity.class).putExtra("message", "u7");
        UnPhoneActivity later = Robolectric.buildActivity(UnPhoneActivity.class, intent).setup().get();
        // Bind later starts the game with the thirdId from the extra and welcomes the stored
        // account.
        click(later, R.id.dk_btn_bind_phone_later);
        assertEquals("u7", LhzUtil.thtrString);
        assertTrue(LhzUtil.isBegin);
        assertTrue(later.isFinishing());
        assertEquals("mine01，欢迎回来！", toast());

        UnPhoneActivity now = Robolectric.buildActivity(UnPhoneActivity.class, intent).setup().get();
        click(now, R.id.dk_btn_bind_phone);
        // No wait is needed, because opening the phone screen makes no network request.
        Intent phone = shadowOf(now).getNextStartedActivity();
        assertEquals(PhoneActivity.class.getName(), phone.getComponent().getClassName());
        assertEquals("u7", phone.getStringExtra("message"));
        assertTrue(now.isFinishing());
    }

    @Test
    public void aFailedSignupEndsTheLoginAndATakenOrEmptyNameIsRefused() throws Exception {
        // Signup goes to an address that does not answer. The launcher still ends the login, with
        // thtrString set to error.
        CommonUtil.UdcUrls = new String[] {LoginNoActivityTest.deadAddress()};
        ProssActivity activity = Robolectric.buildActivity(ProssActivity.class).setup().get();
        click(activity, R.id.dk_btn_quik);
        waitFor(() -> LhzUtil.isBegin);
        assertEquals("error", LhzUtil.thtrString);

        CommonUtil.UdcUrls = new String[] {"127.0.0.1:" + server.port()};
        server.accounts.add("taken", "pass01", null);
        HTTPLHZ.getInstance().POSTLOGIN(server.base() + "/udc/signup", new HashMap<String, String>());
        // Opened without the launcher's intent.
        RegActivity register = Robolectric.buildActivity(RegActivity.class).setup().get();
        // An empty password is refused on the device, before any request.
        type(register, R.id.dk_pwd_input_edit_register, "");
        click(register, R.id.dk_btn_register_comm);
        assertEquals("账号和密码不能为空", toast());
        // The name taken was added above, so the server rejects this registration and no next
        // screen is started.
        type(register, R.id.dk_account_input_edit_register, "taken");
        type(register, R.id.dk_pwd_input_edit_register, "pass02");
        click(register, R.id.dk_btn_register_comm);
        waitFor(() -> "账号已存在".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(register).getNextStartedActivity());
        // The existing account keeps its original password.
        assertEquals("pass01", server.accounts.accounts.get("taken").cipher);
    }

    @Test
    public void theAccountButtonAndALauncherWithoutQuickLoginOpenTheManualLogin() {
        ProssActivity activity = Robolectric.buildActivity(ProssActivity.class).setup().get();
        // The account button opens manual login directly.
        click(activity, R.id.dk_btn_other);
        assertEquals(LoginNoActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // With quick login turned off, the launcher forwards to manual login as soon as it is
        // created and finishes itself.
        CommonUtil.quikLogin = false;
        activity = Robolectric.buildActivity(ProssActivity.class).setup().get();
        assertEquals(LoginNoActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
