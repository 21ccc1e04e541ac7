/*
 * Wraps a header/footer list in a frame that also holds a load-failure view and an empty-content
 * view, and binds the list to a QueryList. After init supplies the list and adapter, a pull-down,
 * refresh() or a tap on the failure view calls the list's refresh, and the footer calls queryMore
 * while hasMore is true. The list calls back into this view: list updates redraw the adapter, and
 * each finished query ends the header's refresh or the footer's load-more and picks which overlay
 * to show. clear() cancels the query and detaches from the list.
 */
package cn.cydevex.ui.widget.headfooterlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.cydevex.common_lib.R;
import cn.cydevex.data.list.BaseList;
import cn.cydevex.data.list.QueryList;
import cn.cydevex.ui.Clearable;
import cn.cydevex.ui.widget.LoadFailView;
import cn.cydevex.ui.widget.headfooterlistview.header.RefreshHeaderCallBack;
import cn.cydevex.ui.widget.headfooterlistview.header.ViewRefreshHeader;

public class QueryListViewInScrollView extends FrameLayout implements RefreshHeaderCallBack, RefreshFooterCallBack,
        Clearable, QueryList.OnQueryFinishListener, BaseList.OnListUpdateListener {
    protected HeaderFooterListViewInScrollView refreshListView;
    protected BaseAdapter _adapter;

    private LoadFailView viewLoadFail;
    private LinearLayout viewNoContent;
    private Context _context;
    /**
     * These flags are read each time a callback fires, so they may be set before or after init,
     * and no method turns them off again.
     */
    private boolean _disableHeaderView;
    private boolean _disableFooterView;
    private boolean _disableLoadFailView;
    private boolean _enableNoContentView;

    private QueryList _queryList;

    public QueryListViewInScrollView(Context context) {
        super(context);
        _context = context;
        getViews();
        initViews();
    }

    public QueryListViewInScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _context = context;
        getViews();
        initViews();
    }

    /**
     * Must run before initViews, which uses the three views found here; the layout is inflated
     * straight into this frame.
     */
    private void getViews() {
        LayoutInflater li = LayoutInflater.from(_context);
        li.inflate(R.layout.view_query_list_in_scrollview, this);
        refreshListView = (HeaderFooterListViewInScrollView) findViewById(R.id.viewList);
        viewLoadFail = (LoadFailView) findViewById(R.id.viewFail);
        viewNoContent = (LinearLayout) findViewById(R.id.viewNoContent);
    }

    private void initViews() {
        ViewRefreshHeader header = new ViewRefreshHeader(_context);
        refreshListView.setRefreshHeaderView(header, this);
        ViewLoadMoreFooter footer = new ViewLoadMoreFooter(_context);
        refreshListView.setLoadMoreFooterView(footer, this);

        viewLoadFail.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshListView.showRefresh();
                doRefresh();
            }
        });
    }

    public void disableHeaderView() {
        _disableHeaderView = true;
    }

    public void disableFooterView() {
        _disableFooterView = true;
    }

    public void disableLoadFailView() {
        _disableLoadFailView = true;
    }

    /**
     * Footer visibility is checked once now, before any query has run, and this view is registered
     * for both list callbacks; clear() is what undoes the registration.
     */
    public void init(QueryList queryList, BaseAdapter adapter) {
        _queryList = queryList;
        _adapter = adapter;
        refreshListView.setAdapter(adapter);
        refreshListView.notifyFooterVisibilityChanged();
        queryList.registerOnListUpdateListener(this);
        queryList.registerOnQueryFinishListener(this);
    }

    public void refresh() {
        refreshListView.showRefresh();
        doRefresh();
    }

    @Override
    public boolean canPullDownRefresh() {
        return !_disableHeaderView;
    }

    @Override
    public void doRefresh() {
        // A disabled header only stops pulling down (canPullDownRefresh); refresh() and the retry
        // tap still query.
        viewLoadFail.setVisibility(View.INVISIBLE);

        if (_queryList != null) {
            _queryList.refresh();
        }
    }

    public void enableNoContentView(){
        _enableNoContentView = true;
    }

    public HeaderFooterListViewInScrollView listView() {
        return this.refreshListView;
    }

    @Override
    public boolean canLoadMore() {
        // With the footer disabled or no list bound, load-more is never offered, whatever hasMore
        // says.
        if (!_disableFooterView && _queryList != null) {
            return _queryList.hasMore();
        }

        return false;
    }

    @Override
    public void doLoadMore() {
        if (!_disableFooterView && _queryList != null) {
            _queryList.queryMore();
        }
    }

    @Override
    public void onListUpdate() {
        if (_adapter != null) {
            _adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onQueryFinish(boolean res, boolean isRefresh, String errorMsg) {
        // Footer visibility is re-checked first, since the finished query may have changed whether
        // more items remain.
        refreshListView.notifyFooterVisibilityChanged();

        if (isRefresh) {
            refreshListView.onRefreshFinished();
        } else {
            // For a load-more, the footer gets the result and whether more pages remain, read
            // through canLoadMore after this query.
            refreshListView.onLoadMoreFinished(res, canLoadMore());
        }

        if (res) {
            viewLoadFail.setVisibility(View.INVISIBLE);
            setViewNoContentVisibility();
        } else if (!_disableLoadFailView && _queryList.itemCount() == 0) {
            viewLoadFail.showLoadFail();
        }
    }

    /**
     * Does nothing unless enableNoContentView was called, so the empty view otherwise keeps the
     * visibility the layout gives it; it is only re-checked after a successful query.
     */
    private void setViewNoContentVisibility() {
        if(_enableNoContentView) {
            if (_queryList.itemCount() == 0) {
                viewNoContent.setVisibility(VISIBLE);
            } else {
                viewNoContent.setVisibility(GONE);
            }
        }
    }

    @Override
    public void clear() {
        if (_queryList != null) {
            _queryList.cancelQuery();
            _queryList.unregisterOnListUpdateListener(this);
            _queryList.unregisterOnQueryFinishedListener(this);
            _queryList = null;
        }

        if (_adapter instanceof Clearable) {
            ((Clearable)_adapter).clear();
            _adapter = null;
        }
    }
}
