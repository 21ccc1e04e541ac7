package cn.galbelor.funny.background.comment;

import cn.cydevex.data.list.QueryList;
import cn.cydevex.netlib.HttpEngine;
import cn.galbelor.funny.background.AppInstances;
import cn.galbelor.funny.background.data.Comment;
import cn.galbelor.funny.background.utils.ServerConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The comments of one article, page by page. Until its first query succeeds the list may have
 * more, so a list that has never asked still offers to load.
 */
abstract class CommentList extends QueryList<Comment> {
    private long _articleID;
    private boolean _queried;

    CommentList(long articleID) {
        _articleID = articleID;
    }

    @Override
    public boolean hasMore() {
        return !_queried || super.hasMore();
    }

    @Override
    protected HttpEngine getHttpEngine() {
        return AppInstances.getHttpEngine();
    }

    @Override
    protected void fillQueryBody(JSONObject jsonBody) throws JSONException {
        super.fillQueryBody(jsonBody);
        jsonBody.put("aid", _articleID);
    }

    @Override
    protected void fillJSONObjectHeaderInfo(JSONObject jsonObject) {
        ServerConfig.fillHeaderInfo(jsonObject);
    }

    @Override
    protected void handleQuerySuccResult(JSONObject data) {
        super.handleQuerySuccResult(data);
        _queried = true;
    }

    @Override
    protected Comment parseItem(JSONObject jsonObject) {
        return new Comment(jsonObject);
    }
}
