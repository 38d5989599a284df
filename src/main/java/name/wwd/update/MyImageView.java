/*
 * Scrolls a decoded background picture slowly to the left and loops it. A Timer thread posts
 * message 1 to a main-thread Handler every 10 ms. The handler moves the shared startX offset and
 * invalidates the view, and onDraw paints the scaled bitmap at that offset. The timer is cancelled
 * and cleared on detach and recreated on re-attach.
 */
package name.wwd.update;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.velverel.dev.R;

import java.util.Timer;
import java.util.TimerTask;

public class MyImageView extends ImageView {
    private Bitmap mBitmap;
    private Bitmap back;
    private double startX = 0.0;
    private Handler handler;
    private Timer timer;

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // 计算图片大小
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        // 初始化图片
        back = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.huodong);
        // Scaled to three screen widths by one screen height, so the at most 80 pixel leftward
        // shift stays inside the picture.
        mBitmap = Bitmap.createScaledBitmap(back, screenWidth * 3,
                screenHeight, true);

        // 初始化消息回收器
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    // Each tick moves the picture 0.09 px left. Starting from 0 it takes about 889
                    // ticks, roughly 8.9 s at the nominal 10 ms rate, to reach -80, and then the
                    // offset jumps back to 0.
                    if (startX <= -80) {
                        startX = 0;
                    } else {
                        startX -= 0.09;
                    }
                }
                // Redraws on every message, whatever its what value, so only message 1 moves the
                // picture but any message repaints it.
                invalidate();
            }
        };

        // 创建定时器
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1);
            }
        }, 0, 10);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 离开窗口后再次加入：重新创建定时器
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(1);
                }
            }, 0, 10);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // 离开窗口：停止定时器，不再持有视图和图片
        timer.cancel();
        // Setting the field to null is what tells onAttachedToWindow to start a fresh timer on
        // re-attach.
        timer = null;
    }

    @Override
    public void onDraw(Canvas canvas) {
        Bitmap.createBitmap(mBitmap);
        canvas.drawBitmap(mBitmap, (float) startX, 0, null);
    }
}
