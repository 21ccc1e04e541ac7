/*
 * Wraps a refresh list, a load-fail view and an empty-content view, all inflated from one layout,
 * and connects them to a QueryList. The widget acts as both header and footer callback, so a
 * pull-down calls QueryList.refresh and reaching the end calls queryMore. When a query finishes,
 * the finish callback resets the header or footer and decides which of the fail and empty views to
 * show; list updates only notify the adapter. init binds the list and adapter, and clear unbinds
 * them.
 */
package cn.cydevex.ui.widget.headfooterlistview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.cydevex.common_lib.R;
import cn.cydevex.data.list.BaseList;
import cn.cydevex.data.list.QueryList;
import cn.cydevex.ui.Clearable;
import cn.cydevex.ui.widget.LoadFailView;
import cn.cydevex.ui.widget.headfooterlistview.header.RefreshHeaderCallBack;
import cn.cydevex.ui.widget.headfooterlistview.header.ViewRefreshHeader;

public class QueryListView extends FrameLayout implements RefreshHeaderCallBack, RefreshFooterCallBack, Clearable, QueryList.OnQueryFinishListener, BaseList.OnListUpdateListener {
    protected HeaderFooterListView refreshListView;
    private LoadFailView viewLoadFail;
    private LinearLayout viewNoContent;
    protected BaseAdapter _adapter;
    private boolean _disableHeaderView;
    private boolean _disableFooterView;
    private boolean _disableLoadFailView;
    private QueryList _queryList;
    private Context _context;
    private boolean _enableNoContentView;

    public QueryListView(Context context) {
        super(context);
        _context = context;
        // getViews must run first, because initViews uses the views it finds.
        getViews();
        initViews();
    }

    public QueryListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _context = context;
        getViews();
        initViews();
    }

    private void getViews() {
        LayoutInflater li = LayoutInflater.from(_context);
        li.inflate(R.layout.view_query_list, this);
        refreshListView = (HeaderFooterListView) findViewById(R.id.viewList);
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
                // Tapping the fail view retries with a visible refresh header.
                refresh();
            }
        });
    }

    public void disableHeaderView() {
        // The disable flags are read on each callback, so they can be set before or after init.
        _disableHeaderView = true;
    }

    public void disableFooterView() {
        _disableFooterView = true;
    }

    public void disableLoadFailView() {
        _disableLoadFailView = true;
    }

    public void init(QueryList queryList, BaseAdapter adapter) {
        _queryList = queryList;
        _adapter = adapter;
        refreshListView.setAdapter(adapter);
        // Runs after _queryList is set, because footer visibility comes from canLoadMore.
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
        // INVISIBLE hides the fail view but keeps its layout space.
        viewLoadFail.setVisibility(INVISIBLE);

        if (_queryList != null) {
            _queryList.refresh();
        }
    }

    public void enableNoContentView() {
        _enableNoContentView = true;
    }

    public HeaderFooterListView listView() {
        return refreshListView;
    }

    @Override
    public boolean canLoadMore() {
        // Returns false when the footer is disabled or no list is bound; otherwise returns the
        // list's hasMore answer.
        return !_disableFooterView && _queryList != null ? _queryList.hasMore() : false;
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
        // Footer visibility is updated before the header or footer finishes, for refreshes and
        // load-mores alike.
        refreshListView.notifyFooterVisibilityChanged();
        if (isRefresh) {
            refreshListView.onRefreshFinished();
        } else {
            // A load-more passes its success flag and the current hasMore, so a failure with the
            // end in view hides the footer.
            refreshListView.onLoadMoreFinished(res, canLoadMore());
        }

        if (res) {
            viewLoadFail.setVisibility(INVISIBLE);
            setViewNoContentVisibility();
        } else {
            if (!_disableLoadFailView) {
                if (!TextUtils.isEmpty(errorMsg)){
                    Toast.makeText(_context, errorMsg, Toast.LENGTH_SHORT).show();
                }

                // On failure the fail view appears only for an empty list; existing items stay
                // visible, with just the toast.
                if (_queryList.itemCount() == 0) {
                    viewLoadFail.showLoadFail();
                }
            }
        }
    }

    private void setViewNoContentVisibility() {
        // Without enableNoContentView, the empty view is left as it is.
        if (_enableNoContentView) {
            if (_queryList.itemCount() == 0) {
                viewNoContent.setVisibility(View.VISIBLE);
            }else{
                viewNoContent.setVisibility(View.GONE);
            }
        }


    }

    @Override
    public void clear() {
        if (_queryList != null) {
            // Cancels any running query and unregisters both listeners, so later results no longer
            // reach this view. Afterwards canLoadMore is false and doRefresh only hides the fail
            // view.
            _queryList.cancelQuery();
            _queryList.unregisterOnListUpdateListener(this);
            _queryList.unregisterOnQueryFinishedListener(this);
            _queryList = null;
        }

        // The adapter is cleared and released only when it is Clearable; any other adapter stays
        // referenced.
        if (_adapter instanceof Clearable) {
            ((Clearable) _adapter).clear();
            _adapter = null;
        }
    }
}
