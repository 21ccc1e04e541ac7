/*
 * Groups one article with three comment lists: latest reviews, hot reviews and curtain entries.
 * Gson fills the lists from the JSON keys newreviews, hotreviews and curtains. Java serialization
 * of this object also requires Article to be serializable.
 */
package cn.galbelor.funny.model.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Description:文章
 */

public class ArticleProxy implements Serializable{
    /**
     * This field has no annotation, so Gson reads it from the JSON key article.
     */
    private Article article;
    @SerializedName("newreviews")
    private ArrayList<Comment> latestComments;
    @SerializedName("hotreviews")
    private ArrayList<Comment> hotComments;
    /**
     * Curtain entries reuse the Comment type, so they carry the same fields as reviews.
     */
    @SerializedName("curtains")
    private ArrayList<Comment> bulletCurtains;

    public Article getArticle() {
        return article;
    }

    public void setArticle(Article article) {
        this.article = article;
    }

    public ArrayList<Comment> getLatestComments() {
        return latestComments;
    }

    public void setLatestComments(ArrayList<Comment> latestComments) {
        this.latestComments = latestComments;
    }

    public ArrayList<Comment> getHotComments() {
        return hotComments;
    }

    public void setHotComments(ArrayList<Comment> hotComments) {
        this.hotComments = hotComments;
    }

    public ArrayList<Comment> getBulletCurtains() {
        return bulletCurtains;
    }

    public void setBulletCurtains(ArrayList<Comment> bulletCurtains) {
        this.bulletCurtains = bulletCurtains;
    }
}
