package cn.galbelor.funny.background.comment;

import cn.cydevex.data.list.QueryList;
import cn.galbelor.funny.background.data.Comment;
import cn.galbelor.funny.background.utils.ServerConfig;

import java.util.ArrayList;

/**
 * The comments of an article, newest first. Comments posted from this device go in at the front,
 * deleted ones come out, so the count held stays the offset of the next page on the server.
 */
public class NewCommentList extends CommentList {

    public interface OnQueryFinishedListener {
        void onQueryFinished(boolean res, boolean more, String errorMsg);
    }

    /**
     * Listeners of queryMore calls, each told once when the query that serves it ends.
     */
    private final ArrayList<OnQueryFinishedListener> _waitingListeners = new ArrayList<OnQueryFinishedListener>();

    public NewCommentList(long articleID) {
        super(articleID);
        registerOnQueryFinishListener(new QueryList.OnQueryFinishListener() {
            @Override
            public void onQueryFinish(boolean succ, boolean isRefresh, String errMsg) {
                ArrayList<OnQueryFinishedListener> listeners = new ArrayList<OnQueryFinishedListener>(_waitingListeners);
                _waitingListeners.clear();
                for (OnQueryFinishedListener listener : listeners) {
                    listener.onQueryFinished(succ, hasMore(), errMsg);
                }
            }
        });
    }

    /**
     * While a query runs no other starts; the listener is told when the running one ends.
     */
    public void queryMore(OnQueryFinishedListener listener) {
        _waitingListeners.add(listener);
        queryMore();
    }

    public void insertItem(Comment comment) {
        _items.add(0, comment);
        notifyListUpdate();
    }

    public void deleteComment(int position) {
        _items.remove(position);
        notifyListUpdate();
    }

    @Override
    protected String getQueryUrl() {
        return ServerConfig.urlWithSuffix("/article/new_reviews");
    }
}
