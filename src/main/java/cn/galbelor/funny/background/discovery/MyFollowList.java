/*
 * Caches the followed-accounts list on top of OfficialAccountCommonList. It stores the latest
 * offset-zero response and its success time in a GBK JSON file, and replays that file through the
 * parent handler when constructed. Unlike the other cached lists it has no time-based tryQuery:
 * the stored time is loaded and saved but never checked here.
 */
package cn.galbelor.funny.background.discovery;

import cn.cydevex.util.file.FileEx;
import cn.galbelor.funny.background.AppInstances;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFollowList extends OfficialAccountCommonList {

    private static final String kCacheFileName = "my_follow_list.dat";

    // 缓存相关参数
    private static final String kKeyLastQuerySuccTime = "lqst";
    private static final String kKeyData = "data";

    private long _lastQuerySuccTime;
    
    public MyFollowList(KAlbumRequestType requestType, int type){
        super(requestType, type);
        // The cache file name is fixed, so every instance reads and writes the same file whatever
        // request type and category it was built with.
        loadCache();
    }
    
    private void loadCache() {
        String path = getCachePath();

        JSONObject jsonCache = FileEx.loadFromFile(new File(path), "GBK");
        if (jsonCache != null) {
            _lastQuerySuccTime = jsonCache.optLong(kKeyLastQuerySuccTime);
            JSONObject jsonData = jsonCache.optJSONObject(kKeyData);
            if (jsonData != null) {
                // Goes straight to the parent handler so loading neither records a new time nor
                // rewrites the file.
                super.handleQuerySuccResult(jsonData);
            }
        }
    }

    private void saveCache(JSONObject jsonObject) {
        JSONObject jsonCache = new JSONObject();
        try {
            jsonCache.put(kKeyLastQuerySuccTime, _lastQuerySuccTime);
            jsonCache.put(kKeyData, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        FileEx.saveToFile(jsonCache, new File(getCachePath()), "GBK");
    }
    
    private String getCachePath(){
        return AppInstances.getPathManager().dataDir() + kCacheFileName;
    }
    
    @Override
    protected  void handleQuerySuccResult(JSONObject jsonResult){
        super.handleQuerySuccResult(jsonResult);
        _lastQuerySuccTime = System.currentTimeMillis();
        // Only offset-zero results are written, so fetches at a nonzero _offset leave the stored
        // response unchanged.
        if (_offset == 0){
            saveCache(jsonResult);
        }
    }
}
