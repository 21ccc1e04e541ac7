/*
 * Holds one article, or a list of articles, loaded from the server or from a local table, and
 * turns the current article's HTML body into a page with image placeholders. The load methods post
 * a JSON body with the account token and header info. On success they parse the reply into
 * _articleInfos. Callers then pick an entry with setCurrentPosition, and most getters read that
 * entry. getHtmlBody swaps each <!--IMG#id--> marker for a span whose image source and size depend
 * on what is cached, the network type and the image mode setting. downloadImgs starts fetching the
 * big pictures still missing, and a later getHtmlBody call then points at their cached files.
 */
package cn.galbelor.funny.background.data.article;

import android.util.Log;

import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.PostTask;
import cn.cydevex.netlib.Util;
import cn.galbelor.funny.background.AppController;
import cn.galbelor.funny.background.AppInstances;
import cn.galbelor.funny.background.data.OfficialAccountBaseInfo;
import cn.galbelor.funny.background.manager.FollowListManager;
import cn.galbelor.funny.background.picture.Picture;
import cn.galbelor.funny.background.picture.PictureManager;
import cn.galbelor.funny.background.utils.ServerConfig;
import cn.galbelor.funny.db.SimpleTable;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleDetailImpl implements ArticleDetail, Serializable {
    /**
     * Pieces of the span-and-img markup that getFormatReplace joins in order; its comment shows
     * the assembled result.
     */
    private final static String replaceTemplateWidth = "\" style=\"width:";
    private final static String replaceTemplateHeight = "px;height:";
    private final static String replaceTemplateDivWidth = "<span class=\"coverImg\" style=\"width:";
    private final static String replaceTemplateDivWidthBigger = "<span class=\"coverImg bigger\" style=\"width:";
    private final static String replaceTemplateDivHeight = "px;height:";
    private final static String replaceTemplateSrc = "px;\"><img src=\"";
    private final static String replaceTemplateID = "\" id=\"";
    private final static String replaceTemplateMode = "px;\" class=\"image ";
    private final static String replaceTemplateTail = "\"></span>";
    /**
     * Placeholder image source, used whenever the needed picture is not in the cache.
     */
    private final static String defaultImgSrc = "images/null.png";
    private final static String defaultOfficalAccountAvatar = "images/avatar.png";

    /**
     * Most recent request; each network method overwrites it before executing.
     */
    private HttpTask _task;
    private String _htmlBody;
    private OfficialAccountBaseInfo _officialAccountBaseInfo = new OfficialAccountBaseInfo();
    private String _title;
    private long _id;
    /**
     * Index into _articleInfos read by most getters and by the HTML builders; it must be within
     * the list's range, as only getID checks for an empty list.
     */
    private int _position;
    private long _publishTime;
    private JSONArray _hotCommentJSONArray;
    private JSONArray _newCommentJSONArray;
    private JSONArray _curtains;
    private int _morehot;
    private int get_disLikes;
    /**
     * Review count from the last successful updateComments; 0 until then.
     */
    private int _reviewCount;
    private ArrayList<ArticleBaseInfo> _articleInfos;
    private String _originaLink;
    private PictureManager _picManager;
    private FollowListManager _followListManager;
    private int _likes;
    private int _disLikes;

    /**
     * An id of 0 makes every parse read a list from the "list" array; any other id treats the data
     * as one article. The id is also the local table key and the "aid" sent by getArticle and
     * updateComments.
     */
    public ArticleDetailImpl(long id) {
        this._id = id;
        this._articleInfos = new ArrayList<>();
        this._picManager = AppInstances.getPictureManager();
        this._followListManager = AppInstances.getFollowListManager();
    }

    @Override
    public void setCurrentPosition(int position) {
        this._position = position;
    }

    @Override
    public OfficialAccountBaseInfo getPubInfo() {
        return _officialAccountBaseInfo;
    }

    @Override
    public ArrayList<ArticleImage> getArticleImages() {
        return _articleInfos.get(_position)._imgList;
    }

    @Override
    public long getID() {
        // Returns -1 when nothing is loaded yet, and the like and dislike requests send this value
        // as "aid".
        return _articleInfos != null && _articleInfos.size() > 0 ? _articleInfos.get(_position).getId() : -1;
    }

    @Override
    public ArticleBaseInfo getArticleInfo(int index) {
        return _articleInfos.get(index);
    }

    @Override
    public String getTitle() {
        return _articleInfos.get(_position).getTitle();
    }

    @Override
    public ArrayList<ArticleBaseInfo> getArticles() {
        return _articleInfos;
    }

    @Override
    public ArticleBaseInfo getArticleInfo() {
        return _articleInfos.get(_position);
    }

    /**
     * Appends to _articleInfos without clearing it, so a second successful load adds its entries
     * after the earlier ones, and existing positions still point at the old entries.
     */
    private void parseArticleAndPubJSONObject(JSONObject dataObject) {
        //通过_id确定列表还是单个
        if (_id != 0) {
            ArticleBaseInfo articleInfo = new ArticleBaseInfo(dataObject);
            _articleInfos.add(articleInfo);
        } else {
            JSONArray articleArray = (JSONArray) dataObject.opt("list");

            if (articleArray != null) {
                for (int i = 0; i < articleArray.length(); i++) {
                    try {
                        JSONObject articleObject = (JSONObject) articleArray.get(i);
                        ArticleBaseInfo articleInfo = new ArticleBaseInfo(articleObject);
                        Log.e("myMessage@ArticleDetailImpl","articleInfo._title =====" + articleInfo.getTitle());
                        _articleInfos.add(articleInfo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public boolean loadFromLocalDB() {
        boolean status;
        // Reads the "web_article" row keyed by _id, the same row saveToLocalDB replaces; with no
        // row it returns false and leaves the list as it was.
        SimpleTable.Entry entry = SimpleTable.queryEntry("web_article", _id);
        if (null == entry) {
            status = false;
        } else {
            parseArticleAndPubJSONObject(entry.data);
            status = true;
        }
        return status;
    }

    @Override
    public void updateArticle(final GetFinishedListener updateArticleListener) {
        // Posts only the token to /index/get. The reply goes through the same parse rule as every
        // load, so with _id 0 the articles come from its "list" array. The listener gets (true,
        // null) after parsing, or (false, the task's error message).
        JSONObject postData = new JSONObject();
        try {
            postData.put("token", AppInstances.getAccount().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ServerConfig.fillHeaderInfo(postData);

        HttpEngine engine = AppInstances.getHttpEngine();
        String url = ServerConfig.urlWithSuffix("/index/get");
        _task = new PostTask(url, engine, postData, new HttpTask.Listener() {
            @Override
            public void onTaskFinish(HttpTask task) {
                if (task.m_result._succ) {
                    JSONObject resData = task.m_result._data;
                    parseArticleAndPubJSONObject(resData);
                    updateArticleListener.onGetArticleFinished(true, null);
                } else {
                    updateArticleListener.onGetArticleFinished(false, task.m_result.errMsg());
                }
            }
        });
        _task.execute();
    }

    @Override
    public void getArticle(final GetFinishedListener updateArticleListener) {
        // Same flow as updateArticle, but it asks /article/detail for the article whose id is _id.
        JSONObject postData = new JSONObject();
        try {
            postData.put("token", AppInstances.getAccount().getToken());
            postData.put("aid", _id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ServerConfig.fillHeaderInfo(postData);

        HttpEngine engine = AppInstances.getHttpEngine();
        String url = ServerConfig.urlWithSuffix("/article/detail");
        _task = new PostTask(url, engine, postData, new HttpTask.Listener() {
            @Override
            public void onTaskFinish(HttpTask task) {
                if (task.m_result._succ) {
                    JSONObject resData = task.m_result._data;
                    parseArticleAndPubJSONObject(resData);
                    updateArticleListener.onGetArticleFinished(true, null);
                } else {
                    updateArticleListener.onGetArticleFinished(false, task.m_result.errMsg());
                }
            }
        });
        _task.execute();
    }

    @Override
    public void updateComments(final OnUpdateCommentFinished listener) {
        // Calls /article/detail with "nocont" set to 1 and takes only comments and counts from the
        // reply; the article list is left as it is.
        JSONObject postData = new JSONObject();
        try {
            postData.put("token", AppInstances.getAccount().getToken());
            postData.put("aid", _id);
            postData.put("nocont", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ServerConfig.fillHeaderInfo(postData);

        HttpEngine engine = AppInstances.getHttpEngine();
        String url = ServerConfig.urlWithSuffix("/article/detail");
        _task = new PostTask(url, engine, postData, new HttpTask.Listener() {
            @Override
            public void onTaskFinish(HttpTask task) {
                if (task.m_result._succ) {
                    JSONObject resData = task.m_result._data;
                    // The article's own copies take them too, as the getters read those.
                    _hotCommentJSONArray = getArticleInfo()._hotCommentJSONArray = resData.optJSONArray("hotreviews");
                    _newCommentJSONArray = getArticleInfo()._newCommentJSONArray = resData.optJSONArray("newreviews");
                    _morehot = getArticleInfo()._morehot = resData.optInt("morehot");
                    JSONObject article = resData.optJSONObject("article");
                    // The total review count comes from the reply's nested "article" object, not
                    // from its top level.
                    _reviewCount = article.optInt("reviews");
                    listener.updateCommentFinish(true, null);
                } else {
                    listener.updateCommentFinish(false, task.m_result.errMsg());
                }
            }
        });
        _task.execute();
    }

    @Override
    public void commitLikeOperation(final OnLikeArticleFinished likeListener) {
        // Sends the current entry's id from getID, not _id, so in list mode the like goes to the
        // article at _position. No local like count changes here.
        JSONObject postData = new JSONObject();
        try {
            postData.put("token", AppInstances.getAccount().getToken());
            postData.put("aid", getID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ServerConfig.fillHeaderInfo(postData);

        HttpEngine engine = AppInstances.getHttpEngine();
        String url = ServerConfig.urlWithSuffix("/article/like");
        _task = new PostTask(url, engine, postData, new HttpTask.Listener() {
            @Override
            public void onTaskFinish(HttpTask task) {
                if (task.m_result._succ) {
                    likeListener.likeFinish(true, null);
                } else {
                    likeListener.likeFinish(false, task.m_result.errMsg());
                }
            }
        });
        _task.execute();
    }

    @Override
    public void commitDisLikeOperation(final OnDisLikeArticleFinished dislikeListener) {
        // Same as commitLikeOperation, but posts to /article/dislike and reports through
        // disLikeFinish.
        JSONObject postData = new JSONObject();
        try {
            postData.put("token", AppInstances.getAccount().getToken());
            postData.put("aid", getID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ServerConfig.fillHeaderInfo(postData);

        HttpEngine engine = AppInstances.getHttpEngine();
        String url = ServerConfig.urlWithSuffix("/article/dislike");
        _task = new PostTask(url, engine, postData, new HttpTask.Listener() {
            @Override
            public void onTaskFinish(HttpTask task) {
                if (task.m_result._succ) {
                    dislikeListener.disLikeFinish(true, null);
                } else {
                    dislikeListener.disLikeFinish(false, task.m_result.errMsg());
                }
            }
        });
        _task.execute();
    }

    @Override
    public String getOfficalAccountAvatarSrc() {
        // Falls back to the bundled avatar path until the picture with the account's avatar id has
        // been cached.
        Picture avatar = _picManager.getPicture(Picture.Type.kPubAvatar,
                _officialAccountBaseInfo._avatarId);
        return avatar.isDownloaded() ? avatar.cachePath() : defaultOfficalAccountAvatar;
    }

    /**
     * Does the same replacement as getHtmlBody on any HTML and image list the caller passes, and
     * returns the result without touching _htmlBody. Network state and image mode are read once,
     * so every image in one pass follows the same case.
     */
    public String createNewHtml(String html, ArrayList<ArticleImage> imgsList) {
        boolean isWifi = Util.isWifiConnected(AppController.instance());
        boolean isNetWorkConnected = Util.isNetWorkConnected(AppController.instance());
        int DataImageMode = AppInstances.getAppAttriManager().getCurrentDataImageMode();
        String htmlBody = html;
        for (ArticleImage articleImg : imgsList) {
            String replaceStr = getIMGReplaceStrBy(isWifi, isNetWorkConnected, DataImageMode, articleImg);
            // String.replace swaps every copy of the marker, so an image placed twice gets two
            // identical spans. A marker with no matching image stays in the body as an HTML
            // comment.
            htmlBody = htmlBody.replace("<!--IMG#" + articleImg._id + "-->", replaceStr);
        }
        return htmlBody;
    }

    /*
    图文详情页图片处理方法：
    用生成的图片标签替换正文中各处的<!--IMG#id-->标记
     */
    private void replaceIMGTagsAndDisPlayDownloadedImgs() {
        boolean isWifi = Util.isWifiConnected(AppController.instance());
        boolean isNetWorkConnected = Util.isNetWorkConnected(AppController.instance());
        int DataImageMode = AppInstances.getAppAttriManager().getCurrentDataImageMode();
        // Starts again from the current article's original body on each call, so placeholders
        // reflect the present cache and network state rather than building on earlier output.
        _htmlBody = _articleInfos.get(_position).getHtmlBody();
        for (ArticleImage articleImg : getArticleImages()) {
            String replaceStr = getIMGReplaceStrBy(isWifi, isNetWorkConnected, DataImageMode, articleImg);
            _htmlBody = _htmlBody.replace("<!--IMG#" + articleImg._id + "-->", replaceStr);
        }
    }

    /**
     * A cached big picture always wins. Otherwise, off Wi-Fi with a mode other than 3: when
     * connected and the mode is not 1, it uses the cached small picture, or a "load" placeholder
     * at small size; in every other case it uses a "no" placeholder at big size. On Wi-Fi or in
     * mode 3 it uses a "load" placeholder at big size.
     */
    private String getIMGReplaceStrBy(boolean isWifi, boolean isNetWorkConnected, int DataImageMode, ArticleImage articleImg) {
        String strReplace;
        Picture bigPic = _picManager.getPicture(Picture.Type.kWebPicBig, articleImg._id);
        Picture smallPic = _picManager.getPicture(Picture.Type.kWebPicSmall, articleImg._id);
        if (bigPic.isDownloaded()) {//判断大图是否已经下载
            strReplace = getFormatReplace(bigPic.cachePath(), articleImg._id,
                    articleImg.getBigWidth(), articleImg.getBigHeight(), "big");
        } else if (!isWifi && DataImageMode != 3) {
            if (isNetWorkConnected && DataImageMode != 1) {//2G或者流量模式下　如果没有小图话，就让用户点击加载小图。
                if (smallPic.isDownloaded()) {
                    strReplace = getFormatReplace(smallPic.cachePath(), articleImg._id,
                            articleImg.getSmallWidth(), articleImg.getSmallHeight(), "small");
                } else {
                    //有网络，但小图尚未下载
                    strReplace = getFormatReplace(defaultImgSrc,
                            articleImg._id, articleImg.getSmallWidth(), articleImg.getSmallHeight(), "load");
                }
            } else {
                /*  无网络或不加载图片的模式下，显示无网络状态图片*/
                strReplace = getFormatReplace(defaultImgSrc,
                        articleImg._id, articleImg.getBigWidth(), articleImg.getBigHeight(), "no");
            }
        } else {//在wifi或者正常模式下，先加载大图。
            strReplace = getFormatReplace(defaultImgSrc,
                    articleImg._id, articleImg.getBigWidth(), articleImg.getBigHeight(), "load");
        }
        return strReplace;
    }

    /**
     * Joins the template pieces around src, id, size and mode. For example ("a.png", 5, 108.0,
     * 72.0, "small") gives <span class="coverImg" style="width:108.0px;height:72.0px;"><img
     * src="a.png" id="5" style="width:108.0px;height:72.0px;" class="image small"></span>.
     */
    private String getFormatReplace(String src, long id, float w, float h, String mode) {
        // A big picture narrower than the default small width is shown at its own size: the mode
        // becomes "ori" and the span drops the "bigger" class.
        if (mode.equals("big") && w < ArticleImage.kDefaultSmallWidth) {
            mode = "ori";
        }
        StringBuilder builder =
                new StringBuilder(mode.equals("big") ? replaceTemplateDivWidthBigger : replaceTemplateDivWidth);
        builder.append(w).append(replaceTemplateDivHeight).append(h);
        builder.append(replaceTemplateSrc).append(src).append(replaceTemplateID).append(id);
        builder.append(replaceTemplateWidth).append(w).append(replaceTemplateHeight).append(h).append(replaceTemplateMode);
        builder.append(mode).append(replaceTemplateTail);
        return builder.toString();
    }

    @Override
    public ArrayList<Picture> downloadImgs(Picture.PictureDownloadListener listener) {
        ArrayList<Picture> downloadingPics = new ArrayList<>();
        for (ArticleImage articleImg : getArticleImages()) {
            Picture bigPic = _picManager.getPicture(Picture.Type.kWebPicBig, articleImg._id);
            if (!bigPic.isDownloaded()) {
                downloadingPics.add(bigPic);
                bigPic.registerPictureDownloadListener(listener);
                bigPic.download(true);
            }
        }
        return downloadingPics;
    }

    /**
     * Same as the other overload, but works over a caller-given image list instead of the current
     * article's images.
     */
    public ArrayList<Picture> downloadImgs(ArrayList<ArticleImage> imgs, Picture.PictureDownloadListener listener) {
        ArrayList<Picture> downloadingPics = new ArrayList<>();
        for (ArticleImage articleImg : imgs) {
            Picture bigPic = _picManager.getPicture(Picture.Type.kWebPicBig, articleImg._id);
            if (!bigPic.isDownloaded()) {
                downloadingPics.add(bigPic);
                bigPic.registerPictureDownloadListener(listener);
                bigPic.download(true);
            }
        }
        return downloadingPics;
    }

    @Override
    public long getPublishTime() {
        return _articleInfos.get(_position).getPublishTime();
    }

    @Override
    public String getHtmlBody() {
        // Rebuilds the body on every call, so each call makes a full pass of replacements over it.
        replaceIMGTagsAndDisPlayDownloadedImgs();
        return _htmlBody;
    }

    @Override
    public boolean hasFollowThisWriter() {
        // True when the follow list holds the official account's id.
        return _followListManager.containValue(_officialAccountBaseInfo._id);
    }

    private void saveToLocalDB(JSONObject resData) {
        // Replaces the row keyed by _id that loadFromLocalDB reads.
        SimpleTable.replace("web_article", _id, resData);
    }

    @Override
    public JSONArray getHotComment() {
        return _articleInfos.get(_position)._hotCommentJSONArray;
    }

    @Override
    public JSONArray getNewComment() {
        return _articleInfos.get(_position)._newCommentJSONArray;
    }

    @Override
    public int getNewCommentCount() {
        // Unlike the neighbouring getters, this reads the field set by updateComments rather than
        // the current entry.
        return _reviewCount;
    }

    @Override
    public int getMorehot() {
        return _articleInfos.get(_position).getMorehot();
    }

    @Override
    public int getLikes() {
        return _articleInfos.get(_position).getLikes();
    }

    @Override
    public int getDisLikes() {
        return _articleInfos.get(_position).getDisLikes();
    }
}
