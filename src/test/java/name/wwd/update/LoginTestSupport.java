/*
 * Shared setup for the login-screen tests. Before each test it starts a StandInServer on a free
 * port and points CommonUtil.UdcUrls at it. It then clears the static login state that earlier
 * tests leave behind and reloads the saved accounts; after each test it stops the server.
 * Subclasses drive activities through small helpers for typing, clicking, reading text and reading
 * toasts. waitForStart polls through ProssActivityTest.waitFor, so background requests can finish
 * before the next started activity is read.
 */
package name.wwd.update;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.velverel.dev.R;

import name.wwd.util.CommonUtil;
import name.wwd.util.DataProvider;
import name.wwd.util.LhzUtil;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The login screens' tests: the stand-in server, the account server address pointed at it, static state reset. */
public abstract class LoginTestSupport {
    /**
     * A new server for every test. It is started in startServer and stopped in stopServer, so
     * subclasses may use server.accounts and server.received only between those two calls.
     */
    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server take any free port; the actual port is read back through port()
        // on the next line.
        server = new StandInServer(0).start();
        // A single entry with no scheme, so every account request in the test goes to this server.
        CommonUtil.UdcUrls = new String[] {"127.0.0.1:" + server.port()};
        CommonUtil.quikLogin = true;
        // These statics live for the whole JVM. Without clearing them, a login from a previous
        // test would already count as started here.
        CommonUtil.myuserInfo = null;
        CommonUtil.userList = null;
        LhzUtil.isBegin = false;
        LhzUtil.thtrString = null;
        // Storage is marked mounted before the saved list is read, so readUserInfos runs with
        // storage available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Reloads DataProvider's list so it reflects this test's stored data rather than the list
        // the previous test left.
        DataProvider.getInstance().readUserInfos(RuntimeEnvironment.getApplication()); // 启动界面读取已保存的账号
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Stores the account as the one last used, as a login does. */
    protected static void storeAccount(String account, String password, String thirdId) {
        // commit() writes synchronously, so a screen opened right after this already sees the
        // values; prefs reads the same file and keys.
        RuntimeEnvironment.getApplication().getSharedPreferences("erzhan", 0).edit()
                .putString("account", account).putString("password", password).putString("thirdId", thirdId).commit();
    }

    /**
     * Returns null for a key that was never stored.
     */
    protected static String prefs(String key) {
        return RuntimeEnvironment.getApplication().getSharedPreferences("erzhan", 0).getString(key, null);
    }

    /** Waits for the screen to start the next activity and returns its intent. */
    protected static Intent waitForStart(Activity from) throws InterruptedException {
        // The one-slot array lets the lambda keep the intent it found. getNextStartedActivity
        // removes the intent it returns, so once found it must not be asked for again.
        Intent[] next = new Intent[1];
        ProssActivityTest.waitFor(() -> next[0] != null || (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** The text of the latest toast, plain or the welcome view. */
    protected static String toast() {
        String plain = ShadowToast.getTextOfLatestToast();
        if (plain != null) return plain;
        // No plain-text toast means the toast uses a custom view, and its text sits in the welcome
        // TextView.
        View view = ShadowToast.getLatestToast().getView();
        return ((TextView) view.findViewById(R.id.dk_tv_toast_user_welcome)).getText().toString();
    }
}
