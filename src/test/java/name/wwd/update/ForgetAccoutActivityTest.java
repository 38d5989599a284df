/*
 * Tests the account-finder screen against the account service of the StandInServer that
 * LoginTestSupport provides. A phone number is typed and a code requested, then the code the
 * server stored under that phone is typed back to look up the bound accounts. openWithCode covers
 * the first two steps and waits for the sent-code toast, so the tests built on it start at code
 * entry. The server's recorded paths show which requests were made and which were not.
 */
package name.wwd.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velverel.dev.R;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Finding the accounts bound to a phone against the stand-in account server. */
@RunWith(RobolectricTestRunner.class)
public class ForgetAccoutActivityTest extends LoginTestSupport {

    private ForgetAccoutActivity openWithCode(String phone) throws Exception {
        ForgetAccoutActivity activity = Robolectric.buildActivity(ForgetAccoutActivity.class).setup().get();
        type(activity, R.id.dk_phone_input_edit, phone);
        click(activity, R.id.dk_code_get);
        // The sent-code toast is the sign that the server now holds a code for this phone.
        ProssActivityTest.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        activity.countdown = 100;
        return activity;
    }

    @Test
    public void theCodeIsSentOnlyToAGoodNumberAndTheButtonCountsDown() throws Exception {
        ForgetAccoutActivity activity = Robolectric.buildActivity(ForgetAccoutActivity.class).setup().get();
        // Twelve digits are refused locally with a toast, and no request reaches /udc/sms.
        type(activity, R.id.dk_phone_input_edit, "139000000001");
        click(activity, R.id.dk_code_get);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        assertFalse(server.received.containsKey("/udc/sms"));

        type(activity, R.id.dk_phone_input_edit, "13900000000");
        click(activity, R.id.dk_code_get);
        // Once the send succeeds the button's text becomes the countdown, and the button is not
        // clickable while it counts.
        ProssActivityTest.waitFor(() -> text(activity, R.id.dk_code_get).endsWith(" 秒后重新获取"));
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        assertTrue(server.accounts.smsCodes.containsKey("13900000000"));
        assertFalse(activity.dk_code_get.isClickable());
        activity.countdown = 100;
    }

    @Test
    public void theAccountsBoundToThePhoneAreListed() throws Exception {
        // Two accounts share the phone and a third uses another number, so the list must show
        // exactly the phone's two.
        server.accounts.add("mine01", "pass01", "13900000000");
        server.accounts.add("mine02", "pass02", "13900000000");
        server.accounts.add("other", "pass03", "13700000000");
        ForgetAccoutActivity activity = openWithCode("13900000000");
        type(activity, R.id.dk_code_input_edit, server.accounts.smsCodes.get("13900000000"));
        click(activity, R.id.dk_accpsw_find);
        ProssActivityTest.waitFor(() -> activity.list.getAdapter() != null);

        ListView list = activity.list;
        ListAdapter adapter = list.getAdapter();
        // A set is compared because row order is not pinned; each entry joins a row's account text
        // and password text.
        Set<String> rows = new HashSet<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.velverelId)).getText() + "/"
                    + ((TextView) row.findViewById(R.id.cipher)).getText());
        }
        assertEquals(Set.of("账    号 ：mine01/密    码 ：pass01", "账    号 ：mine02/密    码 ：pass02"), rows);
        // With results shown, the one-button bar is hidden and the two-button bar is visible.
        assertEquals(View.GONE, activity.dk_one_button.getVisibility());
        assertEquals(View.VISIBLE, activity.dk_two_button.getVisibility());
    }

    @Test
    public void aMissingOrWrongCodeOrAPhoneWithoutAccountsIsToldToThePlayer() throws Exception {
        ForgetAccoutActivity activity = openWithCode("13900000000");
        // An empty code is refused before any lookup is sent.
        click(activity, R.id.dk_accpsw_find);
        assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());
        assertFalse(server.received.containsKey("/udc/lookup"));

        // A wrong code does reach the server, and its refusal comes back as a toast.
        type(activity, R.id.dk_code_input_edit, "x");
        click(activity, R.id.dk_accpsw_find);
        ProssActivityTest.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        // The right code on a phone with no accounts gets its own toast and leaves the list
        // without an adapter.
        type(activity, R.id.dk_code_input_edit, server.accounts.smsCodes.get("13900000000"));
        click(activity, R.id.dk_accpsw_find);
        ProssActivityTest.waitFor(() -> "该手机没有绑定任何账号！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, activity.list.getAdapter());
    }
}
