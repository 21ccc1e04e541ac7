/*
 * Fetches the recommended official accounts and keeps the newest offset-zero response, with the
 * time it arrived, in a GBK JSON cache file. Construction loads that file and feeds its data to
 * the base handler so the list is filled at once. tryQuery reaches the network only when the
 * stored success time is more than five minutes old. Later successes update the time and, for
 * offset zero, rewrite the file.
 */
package cn.galbelor.funny.background.discovery;

import cn.cydevex.data.list.QueryList;
import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.util.file.FileEx;
import cn.galbelor.funny.background.AppInstances;
import cn.galbelor.funny.background.data.OfficialAccountBaseInfo;
import cn.galbelor.funny.background.utils.ServerConfig;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class OfficialAccountList extends QueryList<OfficialAccountBaseInfo> {

    private static final String kCacheFileName = "official_account_recommend_list.dat";

    // 缓存相关参数
    private static final String kKeyLastQuerySuccTime = "lqst";
    private static final String kKeyData = "data";
    
    private static final int kQuerySuccHoldTime = 5 * 60 * 1000;
    
    private long _lastQuerySuccTime;
    
    public OfficialAccountList(){
        loadCache();
    }
    
    public void tryQuery(){
        // The comparison is strict: after a success at time T, a call at exactly T + 300000 still
        // reuses the data and a call one millisecond later refreshes. A zero time from a missing
        // cache refreshes immediately.
        if (_lastQuerySuccTime + kQuerySuccHoldTime < System.currentTimeMillis()){
            refresh();
        }
    }
    
    private void loadCache() {
        String path = getCachePath();

        JSONObject jsonCache = FileEx.loadFromFile(new File(path), "GBK");
        if (jsonCache != null) {
            _lastQuerySuccTime = jsonCache.optLong(kKeyLastQuerySuccTime);
            JSONObject jsonData = jsonCache.optJSONObject(kKeyData);
            if (jsonData != null) {
                // Uses the base handler rather than the override below, so cached data keeps its
                // stored time and is not saved again.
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

        // Written in GBK, the same charset loadCache reads with.
        FileEx.saveToFile(jsonCache, new File(getCachePath()), "GBK");
    }
    
    private String getCachePath(){
        return AppInstances.getPathManager().dataDir() + kCacheFileName;
    }
    
    @Override
    protected HttpEngine getHttpEngine() {
        return AppInstances.getHttpEngine();
    }

    @Override
    protected String getQueryUrl() {
        return ServerConfig.urlWithSuffix("/discover/recommend");
    }
    
    @Override
    protected OfficialAccountBaseInfo parseItem(JSONObject jsonObject) {
        OfficialAccountBaseInfo baseInfo = new OfficialAccountBaseInfo();
        baseInfo.parseJSONObject(jsonObject);

        return baseInfo;
    }

    @Override
    protected void handleQuerySuccResult(JSONObject jsonResult){
        super.handleQuerySuccResult(jsonResult);
        _lastQuerySuccTime = System.currentTimeMillis();
        if (_offset == 0){
            saveCache(jsonResult);
        }

    }

    @Override
    protected void fillJSONObjectHeaderInfo(JSONObject jsonObject) {
        ServerConfig.fillHeaderInfo(jsonObject);
    }
}
