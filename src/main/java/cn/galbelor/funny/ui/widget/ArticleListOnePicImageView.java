/*
 * Sizes a picture view so three fit side by side across the screen: onMeasure takes the screen
 * width, subtracts 50dp of side margins and gaps, sets a third of the rest as the measured width,
 * then measures the children.
 */
package cn.galbelor.funny.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import cn.cydevex.ui.UiUtil;
import cn.cydevex.util.AndroidPlatformUtil;

public class ArticleListOnePicImageView extends PictureView {
    public static final int imgDivide = 10;
    public static final int paddingScreenLeftInDp = 15;
    public static final int paddingScreenRightInDp = 15;
    private Context _context;

    public ArticleListOnePicImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _context = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec,
                             int heightMeasureSpec) {

        int screenWidth = AndroidPlatformUtil.getDeviceScreenWidth(_context);
        float deviceDensity = AndroidPlatformUtil.getDeviceDensity(_context);

        // 三张图并排，扣除屏幕两侧及图片间距共 50dp
        float imgWidth = (screenWidth - 50 * deviceDensity) / 3f;

        // At density 3 on a 1080px screen, (1080 - 150) / 3 gives a width of 310px.
        setMeasuredDimension((int)imgWidth ,heightMeasureSpec);
        UiUtil.measureChildViews(this);
    }

}
