package cn.cydevex.data.list;

import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.PostTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A list filled page by page from the server. Each query POSTs the header fields, then
 * fillQueryBody's fields: "offset" (0 on refresh, else the number of items held) and "count"
 * (kPageCount). The reply's data holds the page under "list"; a full page (count items) means more
 * may follow.
 */
public abstract class QueryList<T> extends BaseList<T> {

    /**
     * Called after the list update; errMsg is null on success.
     */
    public interface OnQueryFinishListener {
        void onQueryFinish(boolean succ, boolean isRefresh, String errMsg);
    }

    protected static final int kPageCount = 20;

    protected final ArrayList<T> _items = new ArrayList<T>();
    /**
     * Offset of the running query, or of the last one after it ended.
     */
    protected int _offset;
    private boolean _hasMore;
    private HttpTask _task;
    private final ArrayList<OnQueryFinishListener> _queryFinishListeners = new ArrayList<OnQueryFinishListener>();

    protected abstract HttpEngine getHttpEngine();

    protected abstract String getQueryUrl();

    /**
     * @return the item, or null to skip this entry
     */
    protected abstract T parseItem(JSONObject jsonObject);

    protected void fillJSONObjectHeaderInfo(JSONObject jsonObject) {
    }

    protected void fillQueryBody(JSONObject jsonBody) throws JSONException {
        jsonBody.put("offset", _offset);
        jsonBody.put("count", kPageCount);
    }

    /**
     * Replaces the items when _offset is 0 and appends them otherwise.
     */
    protected void handleQuerySuccResult(JSONObject data) {
        if (_offset == 0) {
            _items.clear();
        }
        JSONArray list = data.optJSONArray("list");
        int count = list == null ? 0 : list.length();
        for (int i = 0; i < count; ++i) {
            T item = parseItem(list.optJSONObject(i));
            if (item != null) {
                _items.add(item);
            }
        }
        _hasMore = count >= kPageCount;
    }

    @Override
    public int itemCount() {
        return _items.size();
    }

    @Override
    public T itemAt(int index) {
        return _items.get(index);
    }

    public boolean hasMore() {
        return _hasMore;
    }

    /**
     * Cancels a running query and asks for the first page again.
     */
    public void refresh() {
        cancelQuery();
        query(0);
    }

    /**
     * Does nothing while a query runs.
     */
    public void queryMore() {
        if (_task == null) {
            query(_items.size());
        }
    }

    public void cancelQuery() {
        if (_task != null) {
            _task.cancel();
            _task = null;
        }
    }

    public void registerOnQueryFinishListener(OnQueryFinishListener listener) {
        if (!_queryFinishListeners.contains(listener)) {
            _queryFinishListeners.add(listener);
        }
    }

    public void unregisterOnQueryFinishedListener(OnQueryFinishListener listener) {
        _queryFinishListeners.remove(listener);
    }

    private void query(int offset) {
        _offset = offset;
        final boolean isRefresh = offset == 0;
        JSONObject body = new JSONObject();
        fillJSONObjectHeaderInfo(body);
        try {
            fillQueryBody(body);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        _task = new PostTask(getQueryUrl(), getHttpEngine(), body, new HttpTask.Listener() {
            @Override
            public void onTaskFinish(HttpTask task) {
                _task = null;
                boolean succ = task.m_result._succ;
                if (succ) {
                    handleQuerySuccResult(task.m_result._data);
                    notifyListUpdate();
                }
                for (OnQueryFinishListener listener : new ArrayList<OnQueryFinishListener>(_queryFinishListeners)) {
                    listener.onQueryFinish(succ, isRefresh, succ ? null : task.m_result.errMsg());
                }
            }
        });
        _task.execute();
    }
}
