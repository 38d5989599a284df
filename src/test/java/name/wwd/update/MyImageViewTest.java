package name.wwd.update;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.velverel.dev.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The scrolling banner draws the banner image stretched over three screens. */
@RunWith(RobolectricTestRunner.class)
public class MyImageViewTest {

    @Test
    public void drawsTheBannerOverTheView() throws Exception {
        MyImageView view = new MyImageView(RuntimeEnvironment.getApplication(), null);
        int colour = BitmapFactory.decodeResource(view.getResources(), R.drawable.huodong).getPixel(0, 0);
        Bitmap screen = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        view.onDraw(new Canvas(screen));
        assertEquals(colour, screen.getPixel(0, 0));
        assertEquals(colour, screen.getPixel(49, 49));
    }
}
