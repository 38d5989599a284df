/*
 * Tests GXWebView, the singleton that lays a WebView inside a LinearLayout over the content view
 * of the activity given to init. The first test walks the full cycle of adding, loading, resizing,
 * hiding, removing and adding again. The second calls from a separate thread, where the layout
 * call has to wait until the UI thread has made the WebView. The third shows that interrupting
 * that wait ends it with the interrupt flag kept. The last shows that every call does nothing
 * after init with null.
 */
package name.wwd.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import name.wwd.update.ProssActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The in-game web view laid over the game's activity. */
@RunWith(RobolectricTestRunner.class)
public class GXWebViewTest {

    @Test
    public void addsUpdatesLaysOutHidesAndRemovesItsWebViewOverTheActivity() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup content = game.findViewById(android.R.id.content);
        // The number of existing children gives the index at which the added layout will appear.
        int before = content.getChildCount();
        GXWebView.init(game);
        GXWebView web = (GXWebView) GXWebView.getGXWebView();

        web.addGXWebView("http://127.0.0.1/page/notice");
        assertEquals(before + 1, content.getChildCount());
        // The overlay is a LinearLayout whose first child is the WebView.
        LinearLayout layout = (LinearLayout) content.getChildAt(before);
        WebView view = (WebView) layout.getChildAt(0);
        assertEquals("http://127.0.0.1/page/notice", shadowOf(view).getLastLoadedUrl());

        web.updateUrl("http://127.0.0.1/page/strategy");
        assertEquals("http://127.0.0.1/page/strategy", shadowOf(view).getLastLoadedUrl());
        // The four arguments become the left margin, top margin, width and height of the WebView's
        // LinearLayout params.
        web.updateLayoutParam(10, 20, 300, 200);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        assertEquals(10, params.leftMargin);
        assertEquals(20, params.topMargin);
        assertEquals(300, params.width);
        assertEquals(200, params.height);
        // false hides the view with INVISIBLE, not GONE, so it keeps its place in the layout.
        web.setVisible(false);
        assertEquals(View.INVISIBLE, view.getVisibility());
        web.setVisible(true);
        assertEquals(View.VISIBLE, view.getVisibility());

        web.removeGXWebView();
        // Removal takes the WebView out of the layout but leaves the layout attached to the
        // content.
        assertEquals(0, layout.getChildCount());
        web.updateUrl("http://127.0.0.1/page/other");   // 已移除：不再加载
        // The removed view's last URL is still the one loaded before removal.
        assertEquals("http://127.0.0.1/page/strategy", shadowOf(view).getLastLoadedUrl());

        // 再次加入：同一个布局里的新 WebView
        web.addGXWebView();
        // Adding again reuses the layout instead of attaching another one to the content.
        assertEquals(before + 1, content.getChildCount());
        assertEquals(1, layout.getChildCount());
        assertNotSame(view, layout.getChildAt(0));
        // The add without an argument loads nothing into the new WebView.
        assertNull(shadowOf((WebView) layout.getChildAt(0)).getLastLoadedUrl());
    }

    @Test
    public void fromTheGameThreadTheLayoutWaitsForTheWebViewTheUiThreadMakes() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup content = game.findViewById(android.R.id.content);
        GXWebView.init(game);
        GXWebView web = (GXWebView) GXWebView.getGXWebView();
        // This thread plays the game thread. A WebView added from here is made on the UI thread.
        Thread gl = new Thread(() -> {
            web.addGXWebView("http://127.0.0.1/page/notice");
            web.updateLayoutParam(5, 6, 70, 80);
        });
        gl.start();
        // waitFor drains the main looper while it polls, which lets the UI thread make the WebView
        // the game thread is waiting for.
        ProssActivityTest.waitFor(() -> !gl.isAlive());
        // One more drain runs anything the game thread posted last.
        shadowOf(Looper.getMainLooper()).idle();

        // The overlay layout is the content's last child.
        LinearLayout layout = (LinearLayout) content.getChildAt(content.getChildCount() - 1);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getChildAt(0).getLayoutParams();
        assertEquals(5, params.leftMargin);
        assertEquals(80, params.height);
    }

    @Test
    public void anInterruptEndsTheGameThreadsWaitForAWebViewNotYetAdded() throws Exception {
        GXWebView.init(Robolectric.buildActivity(Activity.class).setup().get());
        GXWebView web = (GXWebView) GXWebView.getGXWebView();
        // A one-slot array so the lambda can report the flag after the wait returns.
        boolean[] stillInterrupted = new boolean[1];
        Thread gl = new Thread(() -> {
            // No WebView was ever added, so this call waits until it is interrupted.
            web.updateLayoutParam(5, 6, 70, 80);
            stillInterrupted[0] = Thread.currentThread().isInterrupted();
        });
        // A daemon thread, so a thread still stuck in the wait cannot keep the JVM alive if the
        // assertion fails.
        gl.setDaemon(true);
        gl.start();
        gl.interrupt();
        // A bounded join: if the wait ignored the interrupt, the thread would still be alive here.
        gl.join(3000);
        assertFalse(gl.isAlive());
        // The wait sets the interrupt flag again when it returns, so code after it still sees the
        // interruption.
        assertTrue(stillInterrupted[0]);
    }

    @Test
    public void beforeInitAnActivityAddingAndTheRestDoNothing() {
        // With no activity, each call below has to return without throwing; the test passes if
        // none throws.
        GXWebView.init(null);
        GXWebView web = (GXWebView) GXWebView.getGXWebView();
        web.addGXWebView("http://127.0.0.1/page/notice");
        web.addGXWebView();
        web.updateUrl("http://127.0.0.1/page/other");
        web.setVisible(false);
        web.removeGXWebView();
    }
}
