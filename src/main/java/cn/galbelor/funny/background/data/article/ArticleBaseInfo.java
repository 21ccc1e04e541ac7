/*
 * Holds an article read from server JSON: its scalar fields, its images, the hot and new comment
 * arrays, and the curtains. serializeTo writes back the scalars and images only, so a round trip
 * through it and the JSON constructor drops the comments, curtains and morehot. convertToArticle
 * and convertToArticleProxy turn the record into model beans. Java serialization skips the
 * transient JSON arrays.
 */
package cn.galbelor.funny.background.data.article;

import cn.galbelor.funny.model.beans.Article;
import cn.galbelor.funny.model.beans.ArticleProxy;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleBaseInfo implements Serializable {
    public long _id;
    /**
     * Stored as read from "ft". getCollectionTime returns it unscaled, unlike the publish time.
     */
    private long _collectionTime;

    /**
     * Stored as read from "pt". Only getPublishTime scales it by 1000.
     */
    private long _publishTime;
    public String _title;
    public String _htmlBody;
    /**
     * Starts as an empty list, so it is never null. parseBaseInfo refills it.
     */
    public ArrayList<ArticleImage> _imgList = new ArrayList<>();

    public int _likes;
    public int _disLikes;
    public int _morehot;

    /**
     * The JSON arrays are not Serializable, so Java serialization leaves them out, as serializeTo
     * does.
     */
    public transient JSONArray _curtains;

    /**
     * These are null when the matching key is absent, because optJSONArray returns null for a
     * missing key.
     */
    public transient JSONArray _hotCommentJSONArray;
    public transient JSONArray _newCommentJSONArray;

    /**
     * Leaves every field at its default, so the setters can fill the object.
     */
    public ArticleBaseInfo() {

    }

    public ArticleBaseInfo(JSONObject jsonObject) {
        parseBaseInfo(jsonObject);
    }

    protected void parseBaseInfo(JSONObject dataObject) {

        // A null object leaves every field unchanged, including the image list.
        if (null != dataObject) {
            _id = dataObject.optLong("id");
            _title = dataObject.optString("title");
            // "pt" and "ft" are read with optInt, so each value passes through int before it is
            // widened to long.
            _publishTime = dataObject.optInt("pt");
            _collectionTime = dataObject.optInt("ft");

            _htmlBody = dataObject.optString("body");

            _likes = dataObject.optInt("likes");
            _disLikes = dataObject.optInt("dislikes");
            JSONArray imgListJSONArray = dataObject.optJSONArray("imgs");

            // Clearing first means parsing into the same instance again replaces the images
            // instead of appending to them.
            _imgList.clear();
            // The null check sits in the loop condition, so a missing "imgs" key gives an empty
            // list.
            for (int i = 0; imgListJSONArray != null && i < imgListJSONArray.length(); i++) {
                JSONObject imgJSONObject = imgListJSONArray.optJSONObject(i);
                ArticleImage articleImage = new ArticleImage(imgJSONObject);
                // Each image records its position in the array. For example, the third entry gets
                // _index 2.
                articleImage._index = i;

                _imgList.add(articleImage);

            }

            //comment

            _hotCommentJSONArray = dataObject.optJSONArray("hotreviews");
            _newCommentJSONArray = dataObject.optJSONArray("newreviews");
            _morehot = dataObject.optInt("morehot");
            _curtains = dataObject.optJSONArray("curtains");
        }
    }

    /**
     * Writes id, title, pt, ft, body, likes, dislikes and imgs. It leaves out morehot, the comment
     * arrays and the curtains. pt is written unscaled.
     */
    public JSONObject serializeTo() throws JSONException {


        JSONObject jsonObject = new JSONObject();
        JSONArray imgsJsonArray = new JSONArray();
        jsonObject.put("id", _id);
        jsonObject.put("title", _title);
        jsonObject.put("pt", _publishTime);
        jsonObject.put("ft", _collectionTime);
        jsonObject.put("body", _htmlBody);
        jsonObject.put("likes", _likes);
        jsonObject.put("dislikes", _disLikes);
        // Images are written in list order, so an empty list gives an empty "imgs" array.
        for (ArticleImage articleImage : _imgList) {
            imgsJsonArray.put(articleImage.serializeTo());

        }
        jsonObject.put("imgs", imgsJsonArray);

        return jsonObject;
    }

    public long getId() {
        return _id;
    }

    public void setId(long _id) {
        this._id = _id;
    }

    public String getTitle() {
        return _title;
    }

    public void setTitle(String _title) {
        this._title = _title;
    }

    public long getPublishTime() {
        // Scales the stored value by 1000. For example, a stored 1700 returns 1700000. The setter
        // stores its argument unscaled, so after setPublishTime(5) this returns 5000.
        return _publishTime * 1000;
    }

    public void setPublishTime(long _publishTime) {
        this._publishTime = _publishTime;
    }

    public long getCollectionTime() {
        return _collectionTime;
    }

    public void setCollectionTime(long _collectionTime) {
        this._collectionTime = _collectionTime;
    }

    public String getHtmlBody() {
        return _htmlBody;
    }

    public void setHtmlBody(String _htmlBody) {
        this._htmlBody = _htmlBody;
    }

    public int getLikes() {
        return _likes;
    }

    public void setLikes(int _likes) {
        this._likes = _likes;
    }

    public int getDisLikes() {
        return _disLikes;
    }

    public void setDisLikes(int disLikes) {
        this._disLikes = disLikes;
    }
    public int getMorehot() {
        return _morehot;
    }

    public void setMorehot(int morehot) {
        this._morehot = morehot;
    }


    public Article convertToArticle() {
        Article article = new Article();
        article.setArticleId(_id);
        article.setTitle(_title);
        // Passes the raw stored value, not the scaled value from getPublishTime.
        article.setPublishTime(_publishTime);
        article.setUpCount(_likes);
        article.setDownCount(_disLikes);
        article.setImgs(_imgList);
        article.setBody(_htmlBody);
        return article;
    }

    /**
     * Wraps a new Article built by convertToArticle.
     */
    public ArticleProxy convertToArticleProxy() {
        ArticleProxy articleProxy = new ArticleProxy();
        articleProxy.setArticle(convertToArticle());
        return articleProxy;
    }

}
