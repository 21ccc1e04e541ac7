/*
 * Defines what an article detail source provides. It has accessors for the article's content, like
 * counts, comments, images and publisher. It also has operations that fetch, update, like or
 * dislike the article and refresh its comments. Each operation reports back through one of the
 * nested listeners, which take a success flag and an info string.
 */
package cn.galbelor.funny.background.data.article;

import cn.galbelor.funny.background.data.OfficialAccountBaseInfo;
import cn.galbelor.funny.background.picture.Picture;

import java.util.ArrayList;

import org.json.JSONArray;

public interface ArticleDetail {
    public long getID();

    public String getTitle();

    public long getPublishTime();

    public String getHtmlBody();

    public String getOfficalAccountAvatarSrc();

    public OfficialAccountBaseInfo getPubInfo();

    public JSONArray getNewComment();

    public JSONArray getHotComment();

    public int getLikes();

    public int getDisLikes();

    public int getMorehot();

    public int getNewCommentCount();

    public ArrayList<ArticleImage> getArticleImages();

    /**
     * This overload takes an index into the article list. The other overload takes no index.
     * setCurrentPosition also takes an index.
     */
    public ArticleBaseInfo getArticleInfo(int articleIndexInList);

    public ArticleBaseInfo getArticleInfo();

    public ArrayList<ArticleBaseInfo> getArticles();

    /**
     * Returns a list of pictures and takes a listener to be notified about the downloads.
     */
    public ArrayList<Picture> downloadImgs(Picture.PictureDownloadListener listener);

    public boolean hasFollowThisWriter();

    public void commitLikeOperation(OnLikeArticleFinished listener);

    public void commitDisLikeOperation(OnDisLikeArticleFinished listener);

    public void getArticle(GetFinishedListener listener);

    public void updateArticle(GetFinishedListener listener);

    public void updateComments(OnUpdateCommentFinished listener);

    public void setCurrentPosition(int index);

    public boolean loadFromLocalDB();

    /**
     * Each listener has one callback. Its boolean tells whether the operation succeeded, and its
     * string carries the accompanying info.
     */
    public interface GetFinishedListener {
        public void onGetArticleFinished(boolean isSuccess, String info);
    }

    public interface OnLikeArticleFinished {
        public void likeFinish(boolean isSuccess, String info);
    }

    public interface OnDisLikeArticleFinished {
        public void disLikeFinish(boolean isSuccess, String info);
    }

    public interface OnUpdateCommentFinished {
        public void updateCommentFinish(boolean isSuccess, String info);
    }
}
