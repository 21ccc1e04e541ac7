package cn.cydevex.ui.widget.headfooterlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import cn.cydevex.ui.Clearable;
import cn.cydevex.ui.widget.headfooterlistview.header.RefreshHeaderCallBack;
import cn.cydevex.ui.widget.headfooterlistview.header.State;
import cn.cydevex.ui.widget.headfooterlistview.header.ViewRefreshHeader;

/**
 * A ListView with a pull-down refresh header and a load-more footer. Pulling down at the top
 * drags the header in (the finger moves RATIO times the header's height to show it all); releasing
 * past that refreshes. When the last row shows and scrolling stops, the footer asks for more.
 * HeaderFooterListViewInScrollView does the same inside a ScrollView.
 */
public class HeaderFooterListView extends ListView implements AbsListView.OnScrollListener, Clearable {
    private static final int RATIO = 3;

    private ViewRefreshHeader viewHeader;
    private RefreshHeaderCallBack headerCallBack;
    private int headerHeight;
    private ViewLoadMoreFooter viewFooter;
    private RefreshFooterCallBack footerCallBack;

    private boolean atTop;
    private boolean atBottom;
    private boolean dragging;
    private float dragStartY;
    private int scrollState = SCROLL_STATE_IDLE;

    public HeaderFooterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public void setRefreshHeaderView(ViewRefreshHeader header, RefreshHeaderCallBack callBack) {
        viewHeader = header;
        headerCallBack = callBack;
        addHeaderView(header, null, false);
        header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headerHeight = header.getMeasuredHeight();
        setHeaderState(State.kStateHide);
    }

    public void setLoadMoreFooterView(ViewLoadMoreFooter footer, RefreshFooterCallBack callBack) {
        viewFooter = footer;
        footerCallBack = callBack;
        // The frame lets the footer go GONE without the list keeping its row height.
        FrameLayout frame = new FrameLayout(getContext());
        frame.addView(footer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addFooterView(frame, null, false);
        setFooterShown(callBack.canLoadMore());
    }

    /**
     * Shows the header in its refreshing state, as while a refresh runs.
     */
    public void showRefresh() {
        setHeaderState(State.kStateRefreshing);
        viewHeader.setPadding(0, 0, 0, 0);
    }

    public void onRefreshFinished() {
        setHeaderState(State.kStateHide);
        if (footerCallBack != null) {
            setFooterShown(footerCallBack.canLoadMore());
        }
    }

    /**
     * After a failed load with the last row in view the footer hides, so that the list does not
     * ask again at once.
     */
    public void onLoadMoreFinished(boolean loadSucc, boolean hasMore) {
        setFooterShown(hasMore && (loadSucc || getLastVisiblePosition() + 1 != getCount()));
    }

    public void notifyFooterVisibilityChanged() {
        if (viewFooter != null && footerCallBack != null) {
            setFooterShown(footerCallBack.canLoadMore());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionIndex() == 0 && viewHeader != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    dragHeader(ev.getY());
                    break;
                case MotionEvent.ACTION_UP:
                    releaseHeader(true);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    releaseHeader(false);
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    private void dragHeader(float y) {
        // After clear() the header stays but its callback is gone: no drag then.
        if (headerCallBack == null || !headerCallBack.canPullDownRefresh()
                || viewHeader.getState() == State.kStateRefreshing) {
            return;
        }
        if (!dragging) {
            // The first move at the top only takes hold of the header.
            if (atTop) {
                dragging = true;
                dragStartY = y;
                setHeaderState(State.kStateDragToRefresh);
            }
            return;
        }
        float pulled = (y - dragStartY) / RATIO;
        if (pulled >= headerHeight) {
            setHeaderState(State.kStateReleaseToRefresh);
        } else if (pulled > 0 && viewHeader.getState() == State.kStateReleaseToRefresh) {
            setHeaderState(State.kStateDragToRefresh);
        }
        viewHeader.setPadding(0, (int) (pulled - headerHeight), 0, 0);
    }

    private void releaseHeader(boolean mayRefresh) {
        dragging = false;
        State state = viewHeader.getState();
        if (mayRefresh && state == State.kStateReleaseToRefresh) {
            showRefresh();
            headerCallBack.doRefresh();
        } else if (!mayRefresh || state == State.kStateDragToRefresh) {
            setHeaderState(State.kStateHide);
        }
    }

    private void setHeaderState(State state) {
        if (state == State.kStateHide) {
            viewHeader.setPadding(0, -headerHeight, 0, 0);
        }
        viewHeader.setState(state);
    }

    private void setFooterShown(boolean shown) {
        if (viewFooter != null) {
            viewFooter.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        atTop = firstVisibleItem == 0;
        atBottom = firstVisibleItem + visibleItemCount == totalItemCount;
        if (viewFooter != null && viewFooter.getVisibility() == View.VISIBLE) {
            tryLoadMore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        tryLoadMore();
    }

    private void tryLoadMore() {
        if (footerCallBack != null && footerCallBack.canLoadMore() && scrollState == SCROLL_STATE_IDLE
                && atBottom && (viewHeader == null || viewHeader.getState() != State.kStateRefreshing)) {
            footerCallBack.doLoadMore();
        }
    }

    @Override
    public void clear() {
        headerCallBack = null;
        footerCallBack = null;
    }
}
