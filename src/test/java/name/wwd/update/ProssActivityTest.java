package name.wwd.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.velverel.dev.R;

import java.util.function.BooleanSupplier;

import name.wwd.util.CommonUtil;
import name.wwd.util.DataProvider;
import name.wwd.util.LhzUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.AccountService;
import standin.StandInServer;

/** The launcher against the stand-in server: quick login with a stored account. */
@RunWith(RobolectricTestRunner.class)
public class ProssActivityTest {
    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = new StandInServer(0).start();
        CommonUtil.UdcUrls = new String[] {"127.0.0.1:" + server.port()};
        CommonUtil.quikLogin = true;
        LhzUtil.isBegin = false;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (background tasks post their results there). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void quickLoginWithAStoredAccountWelcomesThePlayerAndClosesTheScreens() throws Exception {
        AccountService.Account account = server.accounts.add("player1", "secret1", "13800000000");
        RuntimeEnvironment.getApplication().getSharedPreferences("erzhan", 0).edit()
                .putString("account", "player1").putString("password", "secret1").commit();

        ProssActivity activity = Robolectric.buildActivity(ProssActivity.class).setup().get();
        waitFor(() -> LhzUtil.isBegin);

        assertEquals(account.thirdId, LhzUtil.thtrString);
        TextView welcome = ShadowToast.getLatestToast().getView().findViewById(R.id.dk_tv_toast_user_welcome);
        assertEquals("player1，欢迎回来！", welcome.getText().toString());
        assertTrue(activity.isFinishing());
        DataProvider.getInstance().readUserInfos();
        assertEquals("player1", DataProvider.getInstance().userInfos.get(0).getVelverelId());
        assertTrue(DataProvider.getInstance().userInfos.get(0).isBind());
    }
}
