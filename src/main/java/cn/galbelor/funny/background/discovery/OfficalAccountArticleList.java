/*
 * Queries the article list for one account id. The member flag chooses between the favourites
 * endpoint and the public-account articles endpoint, and the same flag picks the body key for the
 * id. Each request also carries the current account token.
 */
package cn.galbelor.funny.background.discovery;

import cn.cydevex.data.list.QueryList;
import cn.cydevex.netlib.HttpEngine;
import cn.galbelor.funny.background.AppInstances;
import cn.galbelor.funny.background.data.article.ArticleBaseInfo;
import cn.galbelor.funny.background.utils.ServerConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class OfficalAccountArticleList extends QueryList<ArticleBaseInfo> {
    
    private long _officalAccountID;
    private boolean _member;

    public OfficalAccountArticleList(long officalAccountID, boolean member) {
        _officalAccountID = officalAccountID;
        _member = member;
    }

    @Override
    protected HttpEngine getHttpEngine() {

        return AppInstances.getHttpEngine();
    }

    @Override
    protected String getQueryUrl() {

        return _member ? ServerConfig.urlWithSuffix("/user/favors") : ServerConfig.urlWithSuffix("/pubaccount/articles");
    }

    @Override
    protected void fillQueryBody(JSONObject jsonBody) throws JSONException {
        super.fillQueryBody(jsonBody);

        jsonBody.put("token", AppInstances.getAccount().getToken());
        // The id goes under mid for members and pid otherwise, matching the endpoint picked in
        // getQueryUrl. Example: new OfficalAccountArticleList(42, true) posts to /user/favors with
        // mid 42.
        if (_member) {
            jsonBody.put("mid", _officalAccountID);
        } else {
            jsonBody.put("pid", _officalAccountID);
        }
    }

    @Override
    protected void fillJSONObjectHeaderInfo(JSONObject jsonObject) {
        ServerConfig.fillHeaderInfo(jsonObject);
    }

    @Override
    protected ArticleBaseInfo parseItem(JSONObject jsonObject) {

        return new ArticleBaseInfo(jsonObject);
    }
}
