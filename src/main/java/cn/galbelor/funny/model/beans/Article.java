/*
 * An article as Gson reads it from the server's JSON. Its fields use the server's key names, and
 * convertToDataArticle copies it into the list's ArticleBaseInfo type.
 */
package cn.galbelor.funny.model.beans;

import cn.galbelor.funny.background.data.article.ArticleBaseInfo;
import cn.galbelor.funny.background.data.article.ArticleImage;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Description:文章, read by Gson from the keys that ArticleBaseInfo reads.
 */
public class Article implements Serializable {
    /**
     * The JSON key "id" fills articleId. Likewise "pt", "likes" and "dislikes" fill the publish
     * time and the up and down counts; title and body use their own names.
     */
    @SerializedName("id")
    private long articleId;
    private String title;
    @SerializedName("pt")
    private long publishTime;
    private String body;
    @SerializedName("likes")
    private int upCount;
    @SerializedName("dislikes")
    private int downCount;
    /**
     * Starts empty, so an article built by Gson from JSON with no imgs key still has a list
     * through the no-argument constructor.
     */
    private ArrayList<ArticleImage> imgs = new ArrayList<ArticleImage>();

    public long getArticleId() {
        return articleId;
    }

    public void setArticleId(long articleId) {
        this.articleId = articleId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getUpCount() {
        return upCount;
    }

    public void setUpCount(int upCount) {
        this.upCount = upCount;
    }

    public int getDownCount() {
        return downCount;
    }

    public void setDownCount(int downCount) {
        this.downCount = downCount;
    }

    public ArrayList<ArticleImage> getImgs() {
        return imgs;
    }

    public void setImgs(ArrayList<ArticleImage> imgs) {
        this.imgs = imgs;
    }

    /**
     * The same article as the list's data type; the publish time stays in the "pt" unit.
     */
    public ArticleBaseInfo convertToDataArticle() {
        ArticleBaseInfo info = new ArticleBaseInfo();
        info.setId(articleId);
        info.setTitle(title);
        // Copied as read, with no unit conversion.
        info.setPublishTime(publishTime);
        info.setHtmlBody(body);
        info.setLikes(upCount);
        info.setDisLikes(downCount);
        // The list object itself is handed over, not copied. Adding or removing images through
        // either object changes what the other sees.
        info._imgList = imgs;
        return info;
    }
}
