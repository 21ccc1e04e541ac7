/*
 * Lets child views handle touches until a gesture starts as a rightward swipe, then takes over the
 * touch stream and closes the hosting Activity with a slide-out animation. onInterceptTouchEvent
 * records the down point in raw screen coordinates and intercepts once the move meets the
 * horizontal threshold while vertical drift stays small. onTouchEvent then finishes the Activity
 * on ACTION_UP if the total rightward distance still meets that threshold. The context passed in
 * must be an Activity, since onTouchEvent casts it.
 */
package cn.galbelor.funny.ui.read;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import cn.galbelor.funny.R;

public class FrameLayoutInter extends FrameLayout {
    /**
     * Values are in dp; the constructor multiplies by density, so on a 3.0-density screen both
     * become 30 px.
     */
    private static final int MIN_HORIZONTAL_DISTANCE = 10;
    private static final int MIN_VERTICAL_DISTANCE = 10;
    private float _minDX; // 水平最小移动距离
    private float _minDY; // 垂直最小距离
    private int _downX;
    private int _downY;
    private int _moveX;
    private int _moveY;
    private Context _context;

    public FrameLayoutInter(Context context, AttributeSet attrs) {
        super(context, attrs);
        _context = context;
        // 计算最小距离，根据手机分辨率
        DisplayMetrics d = context.getResources().getDisplayMetrics();
        _minDX = MIN_HORIZONTAL_DISTANCE * d.density;
        _minDY = MIN_VERTICAL_DISTANCE * d.density;
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch(ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw coordinates are screen-relative, so the offsets are not affected by where
                // this layout sits.
                _downX = (int) ev.getRawX();
                _downY = (int) ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                _moveX = (int) ev.getRawX();
                _moveY = (int) ev.getRawY();
                // Example at density 3.0: down at (100, 500), move to (135, 510) gives dx 35 ≥ 30
                // and |dy| 10 < 30, so the gesture is intercepted; any leftward move has negative
                // dx and never is.
                int dx = _moveX - _downX;
                int dy = _moveY - _downY;
                // 向右滑动且垂直偏移较小时拦截
                if (dx >= _minDX &&
                        Math.abs(dy) < _minDY) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        return false;
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only horizontal distance is checked at release, so vertical drift after interception
        // does not stop the finish.
        if (event.getAction() == MotionEvent.ACTION_UP && event.getRawX() - _downX >= _minDX) {
            ((Activity)_context).finish();
            ((Activity)_context).overridePendingTransition(0,R.anim.base_slide_right_out);
        }
        // Consumes every event so ACTION_UP arrives here; only one that ends a rightward move
        // finishes, so a plain tap where no child handles the touch doesn't.
        return true;
    }
}
