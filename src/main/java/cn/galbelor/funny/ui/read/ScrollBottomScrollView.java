/*
 * ScrollView that calls a listener once each time its content reaches the bottom, forwards every
 * scroll change to an optional observer, and jumps back and forth between the current position and
 * the comment section. onScrollChanged compares the viewport bottom with the first child's height,
 * and _calCount limits the bottom callback to one per arrival. skipToCommentAndReturn expects the
 * first child to be a LinearLayout whose first child is the main body, with comments after it;
 * alternate calls jump to the comments and then back to the saved Y.
 */
package cn.galbelor.funny.ui.read;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class ScrollBottomScrollView extends ScrollView {

    private OnScrollBottomListener _listener;
    /**
     * Counts consecutive scroll callbacks at the bottom; only the first one notifies the listener.
     */
    private int _calCount;

    public ScrollBottomScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ScrollBottomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollBottomScrollView(Context context) {
        super(context);
    }

    public void registerOnScrollViewScrollToBottom(OnScrollBottomListener listener) {
        _listener = listener;
    }
    public void unRegisterOnScrollViewScrollToBottom() {
        _listener = null;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        View view = getChildAt(0);
        // Exact match: with an 800 px viewport and a 2000 px child this holds only at scrollY
        // 1200. A first child must be present.
        if (getHeight() + getScrollY() == view.getHeight()) {
            _calCount++;
            if (_calCount == 1 && _listener != null) {
                _listener.srollToBottom();
            }
        } else {
            // Resetting on leaving the bottom lets the listener fire again the next time the
            // bottom is reached.
            _calCount = 0;
        }
        if (mObserverListener != null) {
            mObserverListener.onScrollViewScroll();
        }
    }

    public interface OnScrollBottomListener {
        void srollToBottom();
    }


    // skip to comment and return
    public void skipToCommentAndReturn() {
        if (viewContainer == null) {
            viewContainer = (LinearLayout) getChildAt(0);
        }
        if (_isSkip) {
            // Saved so the next call can scroll back to where the user was.
            _skipStartPointY = getScrollY();
            if (viewContainer.getHeight() < 0) return;
            View wV = viewContainer.getChildAt(0);
            int wVHeight = wV.getHeight();

            // Example: container 3000, body 2200, so comments are 800; with a 1000 px viewport 800
            // is not greater, so it scrolls to 3000 - 1000 = 2000, the furthest position that
            // still fills the screen.
            int commentHeight = viewContainer.getHeight() - wVHeight;
            if (commentHeight > getHeight()) {
                this.smoothScrollTo(0, wVHeight);
            } else {
                this.smoothScrollTo(0, viewContainer.getHeight() - getHeight());
            }
            _isSkip = false;
        } else {
            this.smoothScrollTo(0, _skipStartPointY);
            _isSkip = true;
        }
    }
    private LinearLayout viewContainer;
    private int _skipStartPointY = 0;
    /**
     * True means the next call jumps to the comments; false means the next call returns to
     * _skipStartPointY.
     */
    private boolean _isSkip = true;

    private ObservableScrollViewListener mObserverListener;

    public void setObserverListener(ObservableScrollViewListener l) {
        this.mObserverListener = l;
    }

    public interface ObservableScrollViewListener {
        public void onScrollViewScroll();
    }
}
