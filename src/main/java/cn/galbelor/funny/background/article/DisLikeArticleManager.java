package cn.galbelor.funny.background.article;

import cn.galbelor.funny.background.AppController;
import cn.galbelor.funny.model.net.DownArticleRequest;
import cn.galbelor.funny.model.net.NetService;

/**
 * Tells the server that the user does not like an article.
 */
public class DisLikeArticleManager {

    /**
     * Sent and forgotten: nobody waits for the answer.
     */
    public void disLikeArticleBy(long articleID) {
        DownArticleRequest request = new DownArticleRequest(DownArticleRequest.createParams(articleID), null, null);
        NetService.getInstance(AppController.instance()).addToRequestQueue(request);
    }
}
