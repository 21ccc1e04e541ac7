/*
 * Scrolls a fixed set of text lines from right to left across a SurfaceView in three lanes, each
 * line on a translucent rounded background. The drawing is done by a BulletScreenThread built in
 * the constructor. The surface callbacks record whether the surface exists, and setCurtains starts
 * the thread once the surface exists and a non-empty array is given. The thread lays out every
 * item once, then clears, redraws and shifts all of them each frame until the item reaching
 * farthest right has left the screen or the surface is destroyed.
 */
package cn.galbelor.funny.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.cydevex.util.AndroidPlatformUtil;

public class BulletScreenView extends SurfaceView implements SurfaceHolder.Callback {

    public Context _context;
    private SurfaceHolder holder;
    private BulletScreenThread myThread;
    public String _mBullet[];
    /**
     * Set by surfaceCreated and read by setCurtains; it is never reset.
     */
    public boolean surfaceCreated;
    public String _mBulletTest[];
    private boolean _started;


    /**
     * Loop flag for the drawing thread; volatile because it is set on the UI thread by setCurtains
     * and surfaceDestroyed, and by the drawing thread once the last item has scrolled off.
     */
    private volatile boolean isRun;

    public BulletScreenView(Context context) {
        super(context);
        // _context is assigned before the thread is built because the thread's constructor reads
        // it for the screen width.
        _context = context;
        holder = getHolder();
        holder.addCallback(this);
        myThread = new BulletScreenThread(holder);

        //test
        _mBulletTest = new String[]{"抢地主", "加倍", "不加倍", "四个2 带两个王", "快点啊 我等的花都谢了", "不要吵了专心玩游戏吧"};
    }

    /**
     * Has no effect until the surface exists; an array passed earlier is dropped. The thread
     * starts on the first non-empty array only, guarded by _started, because a Thread cannot be
     * started twice; arrays passed after it has started are dropped, for it is sized to its own.
     */
    public void setCurtains(String[] _mBullet) {

        if (surfaceCreated && !_started) {
            this._mBullet = _mBullet;
            if (this._mBullet != null && this._mBullet.length > 0 && !_started) {
                isRun = true;
                myThread.start();
                _started = true;
            }

        }
    }

    /**
     * 监听画布的改变
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

    }

    /**
     * 创建画布
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceCreated = true;
    }

    /**
     * 画布消耗
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Ends the draw loop after its current frame; setCurtains will not start the thread again
        // because _started stays true.
        isRun = false;
    }

    /**
     * Width in pixels of str at the paint's current text size, truncated to int.
     */
    public int meacure(String str, Paint paint) {
        return (int) paint.measureText(str);
    }

    /**
     * Reads _mBullet from the enclosing view when run starts, so it must be started only after
     * that array is set.
     */
    class BulletScreenThread extends Thread {
        private SurfaceHolder holder;
        private Paint paint;
        private Paint paintBackground;
        private int screenWidth;
        /**
         * Together with textMargin this gives the 40-pixel gap between neighbouring items in one
         * lane.
         */
        private int textPadding = 20;
        private int textMargin = 20;
        private int itemMargin = 100;
        private Paint.FontMetrics fontMetrics;


        public BulletScreenThread(SurfaceHolder holder) {
            this.holder = holder;
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paintBackground = new Paint();
            paint.setColor(Color.WHITE);
            paint.setTextSize(100f);
            // Taken after the text size is set, so the background boxes fit 100-pixel text.
            fontMetrics = paint.getFontMetrics();
            paintBackground.setColor(Color.rgb(0, 0, 0));
            // Black at alpha 100 of 255 makes the backgrounds translucent.
            paintBackground.setAlpha(100);
            screenWidth = AndroidPlatformUtil.getDeviceScreenWidth(_context);

        }

        @Override
        public void run() {
            // Items start at the right edge of the screen so they scroll in.
            int beginPosition = screenWidth;// 每一次的距离起始点位置
            int _screenWidth = screenWidth;
            int topMarin = 200;

            // Per-item arrays hold each item's x and background edges; the three-slot arrays hold
            // each lane's shared baseline and background top and bottom.
            int textLength[] = new int[_mBullet.length];
            int textPositionX[] = new int[_mBullet.length];
            int textPositionY[] = new int[3];
            int bacgroundTop[] = new int[3];
            int bacgroundBot[] = new int[3];
            int backgrundPositionLeft[] = new int[_mBullet.length];
            int backgrundPositionRight[] = new int[_mBullet.length];
            int maxRight = -1, lastIndex = 0;
            for (int i = 0; i < _mBullet.length; i++) {
                textLength[i] = meacure(_mBullet[i], paint);
                // Item i goes to lane i % 3 with baseline 200, 400 or 600. A lane's first item
                // starts at the screen width plus 0, 50 or 100; later ones start 40 pixels after
                // the background right edge of the item three before. With a 1080-pixel screen and
                // item 0 300 pixels wide: x is 1080, its background runs 1060 to 1400, so item 3
                // starts at 1440.
                if (i % 3 == 0) {
                    if (i == 0) {
                        textPositionX[i] = beginPosition;
                    } else {
                        textPositionX[i] = backgrundPositionRight[i - 3] + textPadding + textMargin;
                    }
                    textPositionY[0] = topMarin;
                    // fontMetrics.top is negative, above the baseline, so the box runs from 10
                    // pixels above the highest glyph top to 10 pixels below the lowest bottom.
                    bacgroundTop[0] = (int) fontMetrics.top + textPositionY[0] - 10;
                    bacgroundBot[0] = (int) fontMetrics.bottom + textPositionY[0] + 10;
                } else if (i % 3 == 1) {
                    if (i == 1) {
                        textPositionX[i] = beginPosition + 50;
                    } else {
                        textPositionX[i] = backgrundPositionRight[i - 3] + textPadding + textMargin;
                    }
                    textPositionY[1] = 400;
                    bacgroundTop[1] = (int) fontMetrics.top + textPositionY[1] - 10;
                    bacgroundBot[1] = (int) fontMetrics.bottom + textPositionY[1] + 10;
                } else if (i % 3 == 2) {
                    if (i == 2) {
                        textPositionX[i] = beginPosition + 100;
                    } else {
                        textPositionX[i] = backgrundPositionRight[i - 3] + textPadding + textMargin;
                    }
                    textPositionY[2] = 600;
                    bacgroundTop[2] = (int) fontMetrics.top + textPositionY[2] - 10;
                    bacgroundBot[2] = (int) fontMetrics.bottom + textPositionY[2] + 10;
                }
                backgrundPositionLeft[i] = textPositionX[i] - 20;
                backgrundPositionRight[i] = textLength[i] + textPositionX[i] + 20;
                // lastIndex keeps the item whose background reaches farthest right; since all
                // items move together it is the last to leave the screen.
                if (backgrundPositionRight[i] > maxRight) {
                    maxRight = backgrundPositionRight[i];
                    lastIndex = i;
                }
            }

            while (isRun) {

                Canvas canvas = null;
                try {
                    synchronized (holder) {
                        // The holder lock is held through drawing and the sleep of each frame.
                        canvas = holder.lockCanvas();
                        // While the surface is unavailable there is no canvas: wait the frame out.
                        if (canvas == null) {
                            sleep(5);
                            continue;
                        }
                        // The whole canvas is cleared to transparent each frame so earlier
                        // positions do not remain.
                        canvas.drawColor(Color.TRANSPARENT,
                                PorterDuff.Mode.CLEAR);
                        for (int i = 0; i < _mBullet.length; i++) {
                            // Only items whose background overlaps the range 0 to the screen width
                            // are drawn, but every item is moved, drawn or not.
                            if (backgrundPositionLeft[i] <= _screenWidth && backgrundPositionRight[i] >= 0) {
                                RectF rect = new RectF(backgrundPositionLeft[i], bacgroundTop[i % 3], backgrundPositionRight[i], bacgroundBot[i % 3]);
                                canvas.drawRoundRect(rect, 10f, 10f, paintBackground);
                                canvas.drawText(_mBullet[i], textPositionX[i], textPositionY[i % 3], paint);
                            }
                            // 5 pixels per frame with a 5 ms sleep; the real speed also depends on
                            // how long drawing and posting take.
                            textPositionX[i] = textPositionX[i] - 5;
                            backgrundPositionLeft[i] = backgrundPositionLeft[i] - 5;
                            backgrundPositionRight[i] = backgrundPositionRight[i] - 5;
                        }
                        // The run ends once the farthest item's right edge is 10 pixels past the
                        // left edge.
                        if (backgrundPositionRight[lastIndex] <= -10) {
                            isRun = false;
                        }
                        sleep(5);
                    }
                } catch (Exception e) {
                    // An exception only ends the current frame; the loop carries on while isRun is
                    // true.
                    e.printStackTrace();
                } finally {
                    // Only a canvas that was actually locked is posted; this finally also runs
                    // after the null-canvas continue.
                    if (canvas != null) {
// 将画布内容显示
                        holder.unlockCanvasAndPost(canvas);
                    }
                }
            }

        }
    }
}
