package cn.galbelor.funny.ui.homepage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.LinearLayout;

import cn.cydevex.util.AndroidPlatformUtil;
import cn.galbelor.funny.R;

/**
 * 弹幕
 *
 */

public class ViewTest extends Activity{
    // SurfaceView对象
    private SurfaceView mySurfaceView;
    private LinearLayout linearLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        linearLayout = (LinearLayout)this.findViewById(R.id.content);
        // 创建BulletScreenView组件，并添加到界面中
        mySurfaceView = new BulletScreenView(this);
        // Together with TRANSLUCENT, this lets the areas cleared to transparent show the views
        // beneath.
        mySurfaceView.setZOrderOnTop(true);
        mySurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        linearLayout.addView(mySurfaceView);

    }


    //弹幕的view界面
    class  BulletScreenView extends SurfaceView implements SurfaceHolder.Callback
    {
        //绘制弹幕的线程
        private BulletScreenThread myThread ;
        private SurfaceHolder holder;

        public String[] _mBullet;
        public  String[] _mBulletTest;
        public boolean surfaceCreated;
        public Context _context;
        public BulletScreenView(Context context) {
            super(context);
            _context = context;
            this.holder = this.getHolder();
            holder.addCallback(this);
            myThread = new BulletScreenThread(holder);
            //自己测试的数据
            _mBulletTest = new String[]{
                    "抢地主",
                    "加倍",
                    "不加倍",
                    "四个2 带两个王",
                    "快点啊 我等的花都谢了",
                    "不要吵了专心玩游戏吧"
            };
        }


        /**
         * 设置弹幕内容并开始绘制
         * @param mBullet
         */
        public void setCurtains(String[] mBullet ){
            // Bullets passed before surfaceCreated are dropped. A null or empty array does not start
            // the thread, and once it has started later arrays are dropped: a Thread starts once.
            if(surfaceCreated && myThread.getState() == Thread.State.NEW) {
                _mBullet = mBullet;
                if (_mBullet != null && _mBullet.length > 0) {
                    myThread.isRun = true;
                    myThread.start();
                }
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            surfaceCreated = true;
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // The loop exits after its current frame; the thread is not joined.
            myThread.isRun = false;
        }

        public int meacure(String str,Paint p)
        {
            // The width is truncated to int.
            return (int) p.measureText(str);
        }
        class BulletScreenThread extends Thread {
            private int textPadding = 20;
            private int textMargin = 20;
            private int itemMargin = 100;

            private SurfaceHolder holder;
            public volatile boolean isRun;
            private Paint paint,paintBackground;
            private Paint.FontMetrics fontMetrics;
            private int screenWidth;

            public BulletScreenThread(SurfaceHolder holder)
            {
                this.holder = holder;
                isRun = true;
                paint =  new Paint(Paint.ANTI_ALIAS_FLAG) ;
                paintBackground = new Paint();
                //白色的字
                paint.setColor(Color.WHITE);
                //字体的大小100个像素
                paint.setTextSize(100);
                //创建的时候直接就开始赋值
                fontMetrics = paint.getFontMetrics();

                //背景的rgb

                paintBackground.setColor(Color.rgb(0,0,0));
                //背景的透明度
                paintBackground.setAlpha(100);


                // The screen width is read once at construction and not updated afterwards.
                screenWidth = AndroidPlatformUtil.getDeviceScreenWidth(_context);
            }

            @Override
            public void run()
            {
                //起始的x坐标为屏幕的右边缘
                int currentX =  screenWidth;


                //第一行文字的基线
                int baseTop =  200;
                // Per-bullet arrays are sized to _mBullet. Y positions and background top/bottom
                // are per row, so they hold 3 entries.
                int[] mHistoryLength = new int[_mBullet.length];
                int[] mCurtainsPositionX = new int[_mBullet.length];
                int[] mCurtainsPositionY = new int[3];
                int[] bgPositionTop = new int[3];
                int[] bgPositionBottom= new int[3];
                int[] bgPositionLeft= new int[_mBullet.length];
                int[] bgPositionRight= new int[_mBullet.length];
                int index = 0;
                int maxRight = -1;
                int i;
                for(i = 0; i<_mBullet.length; i++)
                {
                    mHistoryLength[i]=meacure(_mBullet[i],paint);


                    //一共有三行
                    if(i%3==0)//每行第一个从屏幕右侧开始,其余的接在同一行上一个的后面
                    {
                        if(i == 0){
                            mCurtainsPositionX[i] = currentX;
                        }else{
                            mCurtainsPositionX[i] = bgPositionRight[i-3]+textPadding+textMargin;
                        }
                        mCurtainsPositionY[0] = baseTop;
                        // fontMetrics.top is negative, so this places the background top above the
                        // baseline. Each edge gets 10 px of slack.
                        bgPositionTop[0] = (int)fontMetrics.top+mCurtainsPositionY[0]-10;
                        bgPositionBottom[0] = (int)fontMetrics.bottom+mCurtainsPositionY[0]+10;
                    }
                    else if(i%3==1)
                    {
                        if(i == 1){
                            // Rows 1 and 2 start 50 and 100 px further right, so the first bullets
                            // do not enter together. The baselines are 200, 400 and 600.
                            mCurtainsPositionX[i] = currentX+50;
                        }else{
                            mCurtainsPositionX[i] = bgPositionRight[i-3]+textPadding+textMargin;
                        }

                        mCurtainsPositionY[1] = baseTop+200;

                        bgPositionTop[1] = (int)fontMetrics.top+mCurtainsPositionY[1]-10;
                        bgPositionBottom[1] = (int)fontMetrics.bottom+mCurtainsPositionY[1]+10;
                    }

                    else if(i%3==2)
                    {
                        if(i == 2){
                            mCurtainsPositionX[i] = currentX+100;
                        }else{
                            mCurtainsPositionX[i] = bgPositionRight[i-3]+textPadding+textMargin;
                        }

                        mCurtainsPositionY[2] = baseTop+400;

                        bgPositionTop[2] = (int)fontMetrics.top+mCurtainsPositionY[2]-10;
                        bgPositionBottom[2] = (int)fontMetrics.bottom+mCurtainsPositionY[2]+10;
                    }


                    // The background extends 20 px past the text on each side.
                    bgPositionLeft[i] = mCurtainsPositionX[i]-20;
                    bgPositionRight[i] = mHistoryLength[i]+mCurtainsPositionX[i]+20;
                    // index tracks the bullet with the largest right edge, which is the last one
                    // to leave the screen.
                    if(bgPositionRight[i] > maxRight){
                        maxRight = bgPositionRight[i];
                        index = i;
                    }
                }

                while (isRun) {
                    Canvas c = null;
                    try {
                        // The sleep happens while the lock is held and before the canvas is posted
                        // in finally, so each frame shows only after its 20 ms wait.
                        synchronized (holder) {
                            // 获取画布
                            c = holder.lockCanvas();
                            // While the surface is unavailable there is no canvas: wait the frame out.
                            if (c == null) {
                                Thread.sleep(20);
                                continue;
                            }

                            // 设置画布背景颜色（透明）
                            c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                            // 在制定位置绘制文字，每次偏移5个像素
                            for(i = 0; i<_mBullet.length; i++){
                                // Only bullets that overlap the screen are drawn, but every bullet
                                // still moves each frame.
                                if(bgPositionLeft[i] <= screenWidth && bgPositionRight[i] >= 0){
                                    //绘制背景-每一个弹幕的背景
                                    RectF rect = new RectF(bgPositionLeft[i], bgPositionTop[i%3], bgPositionRight[i], bgPositionBottom[i%3]);
                                    c.drawRoundRect(rect,10,10,paintBackground);

                                    //绘制文本
                                    c.drawText(_mBullet[i], mCurtainsPositionX[i], mCurtainsPositionY[i%3], paint);
                                }

                                // 5 px per frame with a 20 ms sleep is about 250 px/s, not
                                // counting draw time.
                                mCurtainsPositionX[i] -= 5;
                                bgPositionLeft[i] -= 5;
                                bgPositionRight[i] -= 5;
                            }

                            // Drawing stops once the last bullet's background is 10 px past the
                            // left edge.
                            if(bgPositionRight[index] <= -10){
                                isRun = false;
                            }
                            //每隔20毫秒重新绘制一次
                            Thread.sleep(20);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // lockCanvas returns null when the surface is unavailable. Only a canvas
                        // that was actually locked is posted back.
                        if (c != null)
                        {
                            // 更新屏幕显示内容
                            holder.unlockCanvasAndPost(c);
                        }
                    }
                }
            }
        }
    }
}
