/*
 * Paged query of official accounts whose endpoint is chosen by a request type, or by search when a
 * keyword is set. getQueryUrl and fillQueryBody read the same fields. A non-null keyword overrides
 * the type for both the URL and the body. kCategory adds the category ID and kMemberFollow adds
 * the member ID. Keyword and member ID come through setters after construction, so they must be
 * set before a query is built.
 */
package cn.galbelor.funny.ui.discovery;

import cn.cydevex.data.list.QueryList;
import cn.cydevex.netlib.HttpEngine;
import cn.galbelor.funny.background.AppInstances;
import cn.galbelor.funny.background.data.OfficialAccountBaseInfo;
import cn.galbelor.funny.background.utils.ServerConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class OfficialAccountCommonList
        extends
        QueryList<OfficialAccountBaseInfo> {
    /**
     * Each constant carries a numeric code; valueOf(int) maps a code back to its constant.
     */
    public enum KAlbumRequestType {
        kDefault(0), // 默认
        kToday(1), // 今日之星
        kWaken(2), // 本周之星
        kHot(3), // 热门公众号
        kNew(4), // 最新公众号
        kCategory(5), // 分类
        kMyFollow(6), //我关注的
        kMemberFollow(7), // 其他会员关注的;
        ;

        private int value;

        KAlbumRequestType(int value) {
            this.value = value;
        }

        /**
         * Linear search over the constants; an unknown code such as 9 falls back to kDefault
         * instead of throwing.
         */
        public static KAlbumRequestType valueOf(int value) {
            KAlbumRequestType kAlbumRequestType = kDefault;
            for (KAlbumRequestType eachRequestType : KAlbumRequestType.values()) {
                if (eachRequestType.value == value) {
                    kAlbumRequestType = eachRequestType;
                    break;
                }
            }
            return kAlbumRequestType;
        }
    }

    /**
     * The no-argument form leaves the type null, so unless a keyword is set, getQueryUrl matches
     * no branch and returns null.
     */
    public OfficialAccountCommonList() {
    }

    public OfficialAccountCommonList(
            OfficialAccountCommonList.KAlbumRequestType kAlbumRequestType,
            int category) {
        _kAlbumRequestType = kAlbumRequestType;
        _category = category;
    }

    public void setKeyword(String _keyword) {
        this._keyWord = _keyword;
    }

    public void setMid(long _mid) {
        this._mid = _mid;
    }

    /**
     * Sent as cid only for kCategory; zero by default.
     */
    private int _category = 0;
    private KAlbumRequestType _kAlbumRequestType;
    private String _keyWord = null; // 搜索的时候设置
    /**
     * Sent as mid only for kMemberFollow; stays zero unless setMid is called.
     */
    private long _mid;

    @Override
    protected HttpEngine getHttpEngine() {
        return AppInstances.getHttpEngine();
    }

    @Override
    protected String getQueryUrl() {
        String url = null;
        // The keyword takes priority: when it is set, the type is ignored and the search endpoint
        // is used.
        if (_keyWord == null) {
            if (_kAlbumRequestType == KAlbumRequestType.kDefault) {
                url = ServerConfig.urlWithSuffix("/album/recommendlist");
            } else if (_kAlbumRequestType == KAlbumRequestType.kToday) {
                url = ServerConfig.urlWithSuffix("/rank/today");
            } else if (_kAlbumRequestType == KAlbumRequestType.kWaken) {
                url = ServerConfig.urlWithSuffix("/rank/week");
            } else if (_kAlbumRequestType == KAlbumRequestType.kHot) {
                url = ServerConfig.urlWithSuffix("/rank/hot");
            } else if (_kAlbumRequestType == KAlbumRequestType.kNew) {
                url = ServerConfig.urlWithSuffix("/rank/newhot");
            } else if (_kAlbumRequestType == KAlbumRequestType.kCategory) {
                url = ServerConfig.urlWithSuffix("/discover/pubactlist");
            } else if (_kAlbumRequestType == KAlbumRequestType.kMyFollow) {
                url = ServerConfig.urlWithSuffix("/my/subscribe");
            } else if (_kAlbumRequestType == KAlbumRequestType.kMemberFollow) {
                url = ServerConfig.urlWithSuffix("/user/subscribe");
            }
        } else {
            url = ServerConfig.urlWithSuffix("/search/pubaccount");
        }
        return url;
    }

    @Override
    protected void fillQueryBody(JSONObject joBody) throws JSONException {
        super.fillQueryBody(joBody);

        if (_keyWord == null) {
            // Other types send only the base body fields; for example, kHot adds nothing, while
            // kCategory with category 12 adds cid 12.
            if (_kAlbumRequestType == KAlbumRequestType.kCategory) {
                joBody.put("cid", _category);
            } else if (_kAlbumRequestType == KAlbumRequestType.kMemberFollow) {
                joBody.put("mid", _mid);
            }
        } else {
            // In search mode neither cid nor mid is sent, even for kCategory or kMemberFollow.
            joBody.put("q", _keyWord);
        }
    }

    @Override
    protected void fillJSONObjectHeaderInfo(JSONObject joPara) {
        ServerConfig.fillHeaderInfo(joPara);
    }

    @Override
    protected OfficialAccountBaseInfo parseItem(JSONObject jo) {
        OfficialAccountBaseInfo recommend = new OfficialAccountBaseInfo();
        recommend.parseJSONObject(jo);
        return recommend;
    }

}
