/*
 * Adds a pull-down refresh header and a load-more footer to a list that sits inside a scroll view.
 * The list registers itself as its own scroll listener and passes each event on to an optional
 * outer listener. onScroll records whether the first and last positions are visible. Moves of the
 * first pointer drag the header by changing its top padding, and a release either hides the header
 * or starts a refresh through the header callback. The footer callback decides when loading more
 * is allowed, and the owner must call onRefreshFinished and onLoadMoreFinished to reset the header
 * and footer.
 */
package cn.cydevex.ui.widget.headfooterlistview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import cn.cydevex.ui.Clearable;
import cn.cydevex.ui.widget.headfooterlistview.header.RefreshHeaderBase;
import cn.cydevex.ui.widget.headfooterlistview.header.RefreshHeaderCallBack;
import cn.cydevex.ui.widget.headfooterlistview.header.State;
import cn.cydevex.ui.widget.headfooterlistview.header.ViewRefreshHeader;
import cn.cydevex.ui.widget.list.ListViewInScrollView;

public class HeaderFooterListViewInScrollView extends ListViewInScrollView implements AbsListView.OnScrollListener, Clearable {


    /**
     * Natural header height, measured once in setRefreshHeaderView. Hiding sets the top padding to
     * its negative, and it is also the scaled pull distance needed to arm a refresh.
     */
    private int headerHeight;

    private AbsListView.OnScrollListener onScrollListener;
    private RefreshHeaderCallBack headerCallBack;
    private RefreshFooterCallBack footerCallBack;
    private ViewRefreshHeader viewHeader;
    private ViewLoadMoreFooter viewFooter;
    private Context context;
    private RefreshHeaderBase headerBase;
    /**
     * Divides finger travel so the header moves a third as far: 90 px of drag becomes 30 px of
     * header.
     */
    private static final int RATIO = 3;
    /**
     * True while position 0 is visible; a drag can only take over the header then.
     */
    private boolean showRefreshHeader = false;
    private boolean showLoadMoreFoother = false;
    /**
     * Set by the first move of a drag while showRefreshHeader holds, and cleared on up or cancel;
     * while it is set, moves resize the header.
     */
    private boolean headerInController = false;
    private int _scrollState = OnScrollListener.SCROLL_STATE_IDLE;

    public HeaderFooterListViewInScrollView(Context context) {
        super(context);
        commonInit(context);
    }

    public HeaderFooterListViewInScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInit(context);

    }

    public HeaderFooterListViewInScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        commonInit(context);
    }

    private void commonInit(Context context) {
        this.context = context;
        // The list listens to its own scrolling, so outside code must use
        // setRefreshOnScrollListener; another setOnScrollListener call would replace this
        // listener.
        setOnScrollListener(this);
    }

    public void setRefreshOnScrollListener(OnScrollListener listener) {
        onScrollListener = listener;
    }


    /**
     * 供子View调用 可以让他测量一次自己的高度
     *
     * @param child
     */
    private void measureView(View child) {
        // Measures a view that has not been laid out yet so that getMeasuredHeight can be used.
        // Without layout params it assumes full width and wrap-content height.
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        // A positive fixed height is measured exactly; MATCH_PARENT or WRAP_CONTENT leaves the
        // height unspecified, so the child reports its natural height.
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * 设置刷新的View
     *
     * @param headerViewImpl
     */
    public void setRefreshHeaderView(ViewRefreshHeader headerViewImpl, RefreshHeaderCallBack callBack) {
        // Must run before any drag, refresh or hide, because setHeaderViewState and the touch
        // handlers use viewHeader and headerBase. The header is added as a non-selectable item.
        this.headerCallBack = callBack;
        this.viewHeader = headerViewImpl;
        this.headerBase = headerViewImpl;
        addHeaderView(headerViewImpl, null, false);
        // Measuring right after adding makes headerHeight known before the first hide, which tucks
        // the header away with a top padding of -headerHeight.
        measureView(headerViewImpl);
        headerHeight = headerViewImpl.getMeasuredHeight();
        setHeaderViewState(State.kStateHide);
    }

    /**
     * 显示刷新头
     */
    public void showRefresh() {
        setHeaderViewState(State.kStateRefreshing);
        viewHeader.setPadding(0, 0, 0, 0);
    }


    /**
     * 刷新结束时调用
     */
    public void onRefreshFinished() {
        // Hiding ends the refreshing state that blocks tryLoadMore, and the footer is then shown
        // or hidden from the current canLoadMore answer.
        setHeaderViewState(State.kStateHide);
        if (footerCallBack != null) {
            setHasMoreState(footerCallBack.canLoadMore());
        }
    }

    float headerStartY, tmpY;


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result;
        // Only events whose action index is the first pointer drive the header; all others go
        // straight to the list.
        int actionIndex = ev.getActionIndex();
        if (actionIndex != 0) {
            // 只处理第一跟手指
            result = super.onTouchEvent(ev);
        } else {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    headerProgressRelease(ev);
                    break;
                case MotionEvent.ACTION_MOVE:
                    headerProgressMoveBy(ev);
                    break;
                case MotionEvent.ACTION_DOWN:
                default:
                    break;
            }
            // The list still receives every event, so it scrolls normally while the header is
            // dragged.
            result = super.onTouchEvent(ev);
        }
        return result;
    }

    private void headerProgressMoveBy(MotionEvent ev) {
        // After clear() the header stays attached but its callback is gone: no drag then.
        if (viewHeader == null || headerCallBack == null) {
            return;
        }
        // No drag while refresh is disabled or already running, so a refreshing header keeps its
        // full height.
        if (!headerCallBack.canPullDownRefresh()
                || headerBase.getState() == State.kStateRefreshing) {
            return;
        }

        do {
            if (!headerInController) {
                // A drag that starts below the top does nothing until position 0 scrolls into
                // view; the first move after that becomes the start point.
                if (!showRefreshHeader) {
                    break;
                }

                //召唤一个手势拖拽控制
                headerInController = true;
                headerStartY = ev.getY();
                setHeaderViewState(State.kStateDragToRefresh);
                break;
            }

            // 让header拖动这个手势的控制权
            tmpY = ev.getY();

            if (headerBase.getState() == State.kStateDragToRefresh) {
                // Arms the refresh once scaled travel reaches the header height: with headerHeight
                // 60, a 180 px drag gives 60 and switches to release-to-refresh.
                if ((tmpY - headerStartY) / RATIO >= headerHeight) {
                    setHeaderViewState(State.kStateReleaseToRefresh);
                }
            } else {
                if (headerBase.getState() == State.kStateReleaseToRefresh) {

                    // 还原压力
                    if ((tmpY - headerStartY) / RATIO < headerHeight && tmpY - headerStartY > 0) {
                        setHeaderViewState(State.kStateDragToRefresh);
                    }
                }
            }

            // Top padding runs from -headerHeight at the start point, to 0 at the threshold, and
            // above 0 beyond it: with headerHeight 60, a 90 px drag gives -30 and a 240 px drag
            // gives 20.
            int paddingTop = (int) ((tmpY - headerStartY) / RATIO - headerHeight);
            viewHeader.setPadding(0, paddingTop, 0, 0);
        } while (false);
    }

    private void headerProgressRelease(MotionEvent ev) {
        // Cleared first so the next gesture starts a fresh drag, even when no header is set.
        headerInController = false;
        if (viewHeader == null) {
            return;
        }

        // A cancelled gesture hides the header whether or not the refresh was armed.
        if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
            // 非正经release 复位并挺尸
            setHeaderViewState(State.kStateHide);
        } else {
            // 正经 release 进入正常header流程
            switch (headerBase.getState()) {
                case kStateDragToRefresh:
                    setHeaderViewState(State.kStateHide);
                    break;
                case kStateReleaseToRefresh:
                    // do refresh
                    viewHeader.setPadding(0, 0, 0, 0);
                    setHeaderViewState(State.kStateRefreshing);
                    headerCallBack.doRefresh();

                    break;
                default:
                    break;
            }
        }
    }

    private void setHeaderViewState(State state) {
        // Only hiding sets the padding; for every other state the caller sets the padding itself.
        if (state == State.kStateHide) {
            viewHeader.setPadding(0, -headerHeight, 0, 0);
        }
        headerBase.setState(state);
    }

    public void setLoadMoreFooterView(ViewLoadMoreFooter footerView, RefreshFooterCallBack callBack) {
        footerCallBack = callBack;
        viewFooter = footerView;
        // 我们用不指定FootViewHeight的FrameLayout将ViewFooter包起来
        FrameLayout footerParent = new FrameLayout(context);
        footerParent.addView(footerView);
        addFooterView(footerParent, null, false);
        measureView(footerView);
        // The callback must be non-null, because canLoadMore is called on it right away.
        setHasMoreState(callBack.canLoadMore());
    }


    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // The outer listener sees each event before the header and footer flags are updated.
        if (onScrollListener != null) {
            onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }

        if (firstVisibleItem == 0) {
            showRefreshHeader = true;
        } else {
            showRefreshHeader = false;
        }

        // 最后一个条目可见= 第一个可见条目index + 可见的itemCount
        int lastVisbleItem = firstVisibleItem + visibleItemCount;
        // The end is visible when the first visible position plus the visible count reaches the
        // total, which includes header and footer. For example, first 5, visible 6 and total 11
        // give 11, so the flag is set.
        if (lastVisbleItem == totalItemCount) {
            showLoadMoreFoother = true;
        } else {
            showLoadMoreFoother = false;
        }

        // 只有footerView可见时才尝试加载更多
        if (viewFooter != null && viewFooter.getVisibility() == View.VISIBLE) {
            tryLoadMore();
        }
    }


    public void onScrollStateChanged(AbsListView view, int scrollState) {
        _scrollState = scrollState;
        if (onScrollListener != null) {
            onScrollListener.onScrollStateChanged(view, scrollState);
        }
        tryLoadMore();
    }

    private void tryLoadMore() {
        // Loads only when the callback allows it, the list is idle, the end is visible and no
        // header refresh is running.
        if (footerCallBack != null
                && footerCallBack.canLoadMore()
                && (_scrollState == SCROLL_STATE_IDLE)
                && showLoadMoreFoother) {
            if (headerBase == null || !(headerBase.getState() == State.kStateRefreshing)) {
                // header不在刷新状态 才能载入更多
                footerCallBack.doLoadMore();
            }

        }
    }


    /**
     * 加载更多完毕
     *
     * @param loadSucc
     * @param hasMore
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onLoadMoreFinished(boolean loadSucc, boolean hasMore) {
        setHasMoreState(hasMore);
        // After a failed load that still has more pages, the footer is hidden if the last position
        // is visible (count 11, last visible 10). With the footer GONE, onScroll stops retrying at
        // once.
        if (!loadSucc && hasMore) {
            // 加载失败且最后一项可见时隐藏footerView
            if (this.getLastVisiblePosition() + 1 == this.getCount()) {
                setHasMoreState(false);
            }
        }
    }

    public void notifyFooterVisibilityChanged() {
        if (viewFooter != null && footerCallBack != null) {
            // Reads canLoadMore afresh each time, and does nothing until both the footer view and
            // its callback are set.
            viewFooter.setVisibility(footerCallBack.canLoadMore() ? View.VISIBLE : View.GONE);
        }
    }

    private void setHasMoreState(boolean hasMore) {
        if (viewFooter == null) {
            return;
        }
        if (!hasMore) {
            viewFooter.setVisibility(View.GONE);
        } else {
            viewFooter.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void clear() {
        // Drops both callbacks while the views stay attached. Header drags then stop, and
        // tryLoadMore and onRefreshFinished skip the footer.
        headerCallBack = null;
        footerCallBack = null;
    }

    private static final String TAG = "refresh list";

}
