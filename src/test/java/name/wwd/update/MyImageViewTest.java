/*
 * Checks MyImageView's drawing and the life of the Timer thread it starts. The first test draws
 * the view through onDraw into a 50 by 50 bitmap and compares pixels with the banner resource's
 * top-left colour. The second finds the view's timer by diffing the set of live threads before and
 * after attaching the view. It then checks that detaching ends that thread and that reattaching
 * starts a new one.
 */
package name.wwd.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.ViewGroup;

import com.velverel.dev.R;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The scrolling banner draws the banner image stretched over three screens. */
@RunWith(RobolectricTestRunner.class)
public class MyImageViewTest {

    @Test
    public void drawsTheBannerOverTheView() throws Exception {
        MyImageView view = new MyImageView(RuntimeEnvironment.getApplication(), null);
        // The reference colour is the resource's pixel at (0, 0). Finding it at both opposite
        // corners of the drawn bitmap shows the image covers the whole canvas.
        int colour = BitmapFactory.decodeResource(view.getResources(), R.drawable.huodong).getPixel(0, 0);
        Bitmap screen = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        view.onDraw(new Canvas(screen));
        assertEquals(colour, screen.getPixel(0, 0));
        assertEquals(colour, screen.getPixel(49, 49));
    }

    /** Taken off the screen the banner's timer stops and no longer holds it; put back, a new one scrolls it. */
    @Test
    public void theTimerStopsWhenTheBannerLeavesTheScreenAndRestartsWhenItComesBack() throws Exception {
        ViewGroup content = Robolectric.buildActivity(Activity.class).setup().get().findViewById(android.R.id.content);
        // Snapshot taken before the view is attached, so the new timer is the only Timer- thread
        // missing from it.
        Set<Thread> atStart = Thread.getAllStackTraces().keySet();
        MyImageView view = new MyImageView(content.getContext(), null);
        content.addView(view);
        Thread timer = startedSince(atStart);
        content.removeView(view);
        // Polls instead of asserting at once, because the thread ends some time after the view is
        // detached.
        ProssActivityTest.waitFor(() -> !timer.isAlive());

        // A fresh snapshot that includes the first timer, so startedSince can only return a thread
        // created by the reattach.
        Set<Thread> detached = Thread.getAllStackTraces().keySet();
        content.addView(view);
        assertTrue(startedSince(detached).isAlive());
        content.removeView(view);
    }

    private static Thread startedSince(Set<Thread> before) {
        Set<Thread> now = new HashSet<>(Thread.getAllStackTraces().keySet());
        now.removeAll(before);
        // java.util.Timer names its threads Timer-N. get() throws when no such thread appeared,
        // which fails the test.
        return now.stream().filter(t -> t.getName().startsWith("Timer-")).findFirst().get();
    }
}
