/*
 * Paged article query for one ID, where the endpoint and body key depend on the member flag. A
 * member list posts the ID as mid to the favors endpoint; otherwise the ID goes as pid to the
 * account-articles endpoint. Every request body also carries the current account token.
 */
package cn.galbelor.funny.ui.discovery;

import cn.cydevex.data.list.QueryList;
import cn.cydevex.netlib.HttpEngine;
import cn.galbelor.funny.background.AppInstances;
import cn.galbelor.funny.background.data.article.ArticleBaseInfo;
import cn.galbelor.funny.background.utils.ServerConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class OfficalAccountArticleList extends QueryList<ArticleBaseInfo> {
    /**
     * Sent as mid or pid depending on _member; both values are fixed at construction.
     */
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
        return _member ? ServerConfig.urlWithSuffix("/user/favors") :
                ServerConfig.urlWithSuffix("/pubaccount/articles");
    }

    @Override
    protected void fillQueryBody(JSONObject joBody) throws JSONException {
        super.fillQueryBody(joBody);
        joBody.put("token", AppInstances.getAccount().getToken());
        if (_member) {
            joBody.put("mid", _officalAccountID);
        } else {
            joBody.put("pid", _officalAccountID);
        }
    }

    @Override
    protected void fillJSONObjectHeaderInfo(JSONObject joPara) {
        ServerConfig.fillHeaderInfo(joPara);
    }

    @Override
    protected ArticleBaseInfo parseItem(JSONObject jo) {
        return new ArticleBaseInfo(jo);
    }

}
