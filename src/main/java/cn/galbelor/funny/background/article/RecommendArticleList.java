package cn.galbelor.funny.background.article;

import cn.cydevex.data.list.QueryList;
import cn.cydevex.netlib.HttpEngine;
import cn.galbelor.funny.background.AppInstances;
import cn.galbelor.funny.background.data.article.ArticleBaseInfo;
import cn.galbelor.funny.background.utils.ServerConfig;

import org.json.JSONObject;

/**
 * The articles the home page recommends, page by page from /index/get, whose list items hold each
 * article under "article".
 */
public class RecommendArticleList extends QueryList<ArticleBaseInfo> {

    @Override
    protected HttpEngine getHttpEngine() {
        return AppInstances.getHttpEngine();
    }

    @Override
    protected String getQueryUrl() {
        return ServerConfig.urlWithSuffix("/index/get");
    }

    @Override
    protected void fillJSONObjectHeaderInfo(JSONObject jsonObject) {
        ServerConfig.fillHeaderInfo(jsonObject);
    }

    @Override
    protected ArticleBaseInfo parseItem(JSONObject jsonObject) {
        return new ArticleBaseInfo(jsonObject.optJSONObject("article"));
    }
}
