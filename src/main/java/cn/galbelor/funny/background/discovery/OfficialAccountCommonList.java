/*
 * Builds paged queries for lists of official accounts. A request type picks one of eight
 * endpoints, a keyword switches the query to the search endpoint, and fillQueryBody adds the
 * matching parameter. Type, category id, keyword and member id are plain fields set through the
 * constructor and setters, so they must be in place before a query is made. Each returned item is
 * parsed into an OfficialAccountBaseInfo.
 */
package cn.galbelor.funny.background.discovery;

import cn.cydevex.data.list.QueryList;
import cn.cydevex.netlib.HttpEngine;
import cn.galbelor.funny.background.AppInstances;
import cn.galbelor.funny.background.data.OfficialAccountBaseInfo;
import cn.galbelor.funny.background.utils.ServerConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class OfficialAccountCommonList extends QueryList<OfficialAccountBaseInfo> {

    /**
     * Each constant carries the integer code that valueOf(int) matches against.
     */
    public enum KAlbumRequestType {
        kDefault(0),  // 获取发现页默认列表
        kToday(1),    // 今日话题
        kWaken(2),    // 本周唤醒
        kHot(3),      // 热门话题
        kNew(4),    // 最新热搜
        kCategory(5), // 公众号分类
        kMyFollow(6),
        kMemberFollow(7);

        private int value = 0;

        private KAlbumRequestType(int value) {
            this.value = value;
        }

        /**
         * Searches the constants in order, and unknown codes fall back to kDefault. For example,
         * valueOf(3) gives kHot, while valueOf(9) gives kDefault.
         */
        public static KAlbumRequestType valueOf(int value) {

            for (KAlbumRequestType type : KAlbumRequestType.values()) {
                if (type.value == value) {
                    return type;
                }
            }

            return kDefault;
        }
    };

    // 查询公众号列表类型
    private KAlbumRequestType _kAlbumRequestType;
    
    // 公众号分类ID
    private int _type = 0;
    
    // 搜索关键字
    private String _keyWord = null;
    
    private long _mid;

    /**
     * Leaves the request type null. Unless a keyword is set, getQueryUrl then matches no branch
     * and returns null.
     */
    public OfficialAccountCommonList() {
    }
    
    public OfficialAccountCommonList(KAlbumRequestType requestType, int type){
        _kAlbumRequestType = requestType;
        _type = type;
    }

    public void setKeyword(String keyword) {
        _keyWord = keyword;
    }
    
    // 设置会员ID
    public void setMid(long mid){
        _mid = mid;
    }

    @Override
    protected HttpEngine getHttpEngine() {

        return AppInstances.getHttpEngine();
    }

    @Override
    protected String getQueryUrl() {

        String strUrl = null;
        // Only null counts as no keyword, so an empty string still selects the search endpoint. A
        // keyword takes precedence over any request type.
        if (null == _keyWord) {
            if (_kAlbumRequestType == KAlbumRequestType.kDefault) {
                strUrl = ServerConfig.urlWithSuffix("/album/recommendlist");
            } else if (_kAlbumRequestType == KAlbumRequestType.kToday) {
                strUrl = ServerConfig.urlWithSuffix("/rank/today");
            } else if (_kAlbumRequestType == KAlbumRequestType.kWaken) {
                strUrl = ServerConfig.urlWithSuffix("/rank/week");
            } else if (_kAlbumRequestType == KAlbumRequestType.kHot) {
                strUrl = ServerConfig.urlWithSuffix("/rank/hot");
            } else if (_kAlbumRequestType == KAlbumRequestType.kNew){
                strUrl = ServerConfig.urlWithSuffix("/rank/newhot");
            } else if (_kAlbumRequestType == KAlbumRequestType.kCategory){
                strUrl = ServerConfig.urlWithSuffix("/discover/pubactlist");
            } else if (_kAlbumRequestType == KAlbumRequestType.kMyFollow){
                strUrl = ServerConfig.urlWithSuffix("/my/subscribe");
            } else if (_kAlbumRequestType == KAlbumRequestType.kMemberFollow){
                strUrl=ServerConfig.urlWithSuffix("/user/subscribe");
            }
        } else {
            strUrl = ServerConfig.urlWithSuffix("/search/pubaccount");
        }
        return strUrl;
    }
    
    @Override
    protected void fillQueryBody(JSONObject jsonBody) throws JSONException {
        super.fillQueryBody(jsonBody);

        if (null == _keyWord) {
            if (_kAlbumRequestType == KAlbumRequestType.kCategory){
                // _type is sent as cid only for category queries. kMemberFollow sends _mid, which
                // stays 0 unless setMid was called first.
                jsonBody.put("cid", _type);
            } else if (_kAlbumRequestType == KAlbumRequestType.kMemberFollow){
                jsonBody.put("mid",_mid);
            }
        } else {
            // A search sends only q and leaves out the category and member ids.
            jsonBody.put("q", _keyWord);
        }
    }

    @Override
    protected void fillJSONObjectHeaderInfo(JSONObject jsonObject) {
        ServerConfig.fillHeaderInfo(jsonObject);
    }
    
    @Override
    protected OfficialAccountBaseInfo parseItem(JSONObject jsonObject) {
        OfficialAccountBaseInfo officialAccountBaseInfo = new OfficialAccountBaseInfo();
        officialAccountBaseInfo.parseJSONObject(jsonObject);
        return officialAccountBaseInfo;
    }
}
