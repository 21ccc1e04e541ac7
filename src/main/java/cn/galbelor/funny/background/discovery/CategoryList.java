/*
 * Fetches the category list from the discover endpoint and keeps the first-page response in a GBK
 * JSON file under the data directory. The constructor replays that file through the base result
 * handler, so items and the last success time are available before any network call. tryQuery
 * refreshes only when five minutes have passed since that time. Each successful result fetched at
 * offset zero rewrites the file with a new timestamp.
 */
package cn.galbelor.funny.background.discovery;

import cn.cydevex.data.list.QueryList;
import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.util.file.FileEx;
import cn.galbelor.funny.background.AppInstances;
import cn.galbelor.funny.background.data.CategoryBaseInfo;
import cn.galbelor.funny.background.utils.ServerConfig;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryList extends QueryList<CategoryBaseInfo> {

    private static final String kCacheFileName = "category_list.dat";

    // 缓存相关参数
    private static final String kKeyLastQuerySuccTime = "lqst";
    private static final String kKeyData = "data";
    
    private static final int kQuerySuccHoldTime = 5 * 60 * 1000;
    
    private long _lastQuerySuccTime;
    
    public CategoryList(){
        loadCache();
    }
    
    private void loadCache() {
        String path = getCachePath();

        JSONObject jsonCache = FileEx.loadFromFile(new File(path), "GBK");
        if (jsonCache != null) {
            _lastQuerySuccTime = jsonCache.optLong(kKeyLastQuerySuccTime);
            JSONObject jsonData = jsonCache.optJSONObject(kKeyData);
            if (jsonData != null) {
                // Calls the parent handler, not the override below, so loading the cache neither
                // stamps the current time nor writes the file back.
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

    public void tryQuery(){
        // Example: with a last success at 1000000 ms, refresh runs once the clock passes 1300000.
        // With no cache the time is 0, so refresh runs at once.
        if (_lastQuerySuccTime + kQuerySuccHoldTime < System.currentTimeMillis()){
            refresh();
        }
    }
    
    private String getCachePath(){
        // No separator is inserted, so dataDir() must already end with one.
        return AppInstances.getPathManager().dataDir() + kCacheFileName;
    }
    
    @Override
    protected HttpEngine getHttpEngine() {
        return AppInstances.getHttpEngine();
    }

    @Override
    protected String getQueryUrl() {
        return ServerConfig.urlWithSuffix("/discover/catelist");
    }
    
    @Override
    protected CategoryBaseInfo parseItem(JSONObject jsonObject) {
        CategoryBaseInfo baseInfo = new CategoryBaseInfo();
        
        return baseInfo.parseServerInfo(jsonObject);
    }
    
    @Override
    protected void handleQuerySuccResult(JSONObject jsonResult){
        super.handleQuerySuccResult(jsonResult);
        _lastQuerySuccTime = System.currentTimeMillis();
        // Results fetched with a nonzero _offset are not saved, so the file holds only the
        // response requested from offset zero.
        if (_offset == 0){
            saveCache(jsonResult);
        }
    }

    @Override
    protected void fillJSONObjectHeaderInfo(JSONObject jsonObject) {
        ServerConfig.fillHeaderInfo(jsonObject);
    }
}
