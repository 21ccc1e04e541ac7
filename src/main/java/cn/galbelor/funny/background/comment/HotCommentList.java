package cn.galbelor.funny.background.comment;

import cn.galbelor.funny.background.utils.ServerConfig;

/**
 * The most liked comments of an article.
 */
public class HotCommentList extends CommentList {

    public HotCommentList(long articleID) {
        super(articleID);
    }

    /**
     * Whether the "more" button belongs under the list as it is now; true before the first query.
     */
    public boolean getInitMore() {
        return hasMore();
    }

    @Override
    protected String getQueryUrl() {
        return ServerConfig.urlWithSuffix("/article/hot_reviews");
    }
}
