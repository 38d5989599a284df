/*
 * Tests DataProvider's saved account list through LhzUtil.saveInfo and readUserInfos. Each
 * simulated login moves Robolectric's clock forward one second, so saves get distinct, increasing
 * times. It then reads the list again, as a new start would. The tests check the cap of ten, the
 * order, the removal of duplicates and where the file is kept.
 */
package name.wwd.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.os.Environment;

import com.velverel.initerzhan.bean.UserInfo;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/** The stored accounts: each login saves one, the list read back holds the ten newest, newest first. */
@RunWith(RobolectricTestRunner.class)
public class DataProviderTest {

    @Before
    public void mount() {
        // Storage is marked mounted and the list read once before any test logs in.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DataProvider.getInstance().readUserInfos(RuntimeEnvironment.getApplication());
    }

    /** One login of the account, as the login screens save it; the next start reads the list again. */
    private static void login(String account) {
        Application app = RuntimeEnvironment.getApplication();
        // A later timestamp for every save keeps the newest-first order fixed even when saves
        // happen within the same real moment.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // The password and thirdId are built from the name, so each entry can be checked against
        // its account.
        LhzUtil.saveInfo(app, account, "pw-" + account, "u-" + account, false);
        DataProvider.getInstance().readUserInfos(app);
    }

    private static List<String> stored() {
        List<String> names = new ArrayList<>();
        for (UserInfo user : DataProvider.getInstance().userInfos) {
            names.add(user.getVelverelId());
        }
        return names;
    }

    @Test
    public void keepsTheTenNewestAccountsNewestFirst() {
        for (int i = 0; i < 11; i++) {
            login("a" + i);
        }
        // Eleven logins push out a0, the oldest.
        assertEquals(List.of("a10", "a9", "a8", "a7", "a6", "a5", "a4", "a3", "a2", "a1"), stored());
        // The first entry also carries the newest account's password.
        assertEquals("pw-a10", DataProvider.getInstance().userInfos.get(0).getCipher());
    }

    /** The list with its passwords stays in the app's own files, out of other apps' reach. */
    @Test
    public void theListIsNotWrittenToSharedStorage() {
        login("a");
        // The file is missing from the shared storage root, yet the list still reads back, so it
        // is kept elsewhere.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "erzhanuserinfo.txt").exists());
        assertEquals(List.of("a"), stored());
    }

    @Test
    public void aReturningAccountMovesToTheFrontOnceAndANewOneStaysListed() {
        for (String account : new String[] {"a", "b", "c", "b", "a", "c"}) {
            login(account);
        }
        // Each account appears once, ordered by its latest login: c, then a, then b.
        assertEquals(List.of("c", "a", "b"), stored());
        login("d");
        // A new account goes to the front, and the others keep their order.
        assertEquals(List.of("d", "c", "a", "b"), stored());
    }
}
