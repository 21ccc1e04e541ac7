/*
 * Paged query list of categories that stores its first page in a GBK-encoded cache file together
 * with the time of the last successful query. The constructor replays the cached page through the
 * base result handler, so items exist before any network call. tryQuery refreshes only when more
 * than five minutes have passed since the last success. Each successful query stamps the time, and
 * a result taken at offset zero overwrites the cache.
 */
package cn.galbelor.funny.ui.discovery;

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
    private static final String kKeyLastQuerySuccTime = "lqst";
    private static final String kKeyData = "data";
    private static final String kCacheFileName = "category_list.dat";
    // after 5 mins query again
    private static final int kQuerySuccHoldTime = 5 * 60 * 1000;

    /**
     * Milliseconds since the epoch; it stays zero when no cache is read, so the first tryQuery
     * then always refreshes.
     */
    private long _lastQuerySuccTime;

    public CategoryList() {
        loadCache();
    }

    private void loadCache() {
        String cachePath = getCachePath();
        JSONObject jsonObject = FileEx.loadFromFile(new File(cachePath), "GBK");
        if (jsonObject != null) {
            _lastQuerySuccTime = jsonObject.optLong(kKeyLastQuerySuccTime);
            JSONObject data = jsonObject.optJSONObject(kKeyData);
            if (data != null) {
                // Calls the base handler directly so restoring the cache neither resets the
                // timestamp just read nor rewrites the file.
                super.handleQuerySuccResult(data);
            }
        }
    }

    private void saveCache(JSONObject data) {
        JSONObject saveData = new JSONObject();
        try {
            saveData.put(kKeyLastQuerySuccTime, _lastQuerySuccTime);
            saveData.put(kKeyData, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        FileEx.saveToFile(saveData, new File(getCachePath()), "GBK");
    }

    public void tryQuery() {
        // Example: with the last success at t and a hold of 300000 ms, a call at t+299999 does
        // nothing and a call at t+300001 refreshes.
        if (_lastQuerySuccTime + kQuerySuccHoldTime < System.currentTimeMillis()) {
            refresh();
        }
    }

    private String getCachePath() {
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
    protected CategoryBaseInfo parseItem(JSONObject jo) {
        return new CategoryBaseInfo().parseServerInfo(jo);
    }

    @Override
    protected void handleQuerySuccResult(JSONObject jsonObject) {
        super.handleQuerySuccResult(jsonObject);
        _lastQuerySuccTime = System.currentTimeMillis();
        // Only a result taken while _offset is zero is saved, so the file holds at most the first
        // page.
        if (_offset == 0) {
            saveCache(jsonObject);
        }
    }


    @Override
    protected void fillJSONObjectHeaderInfo(JSONObject joPara) {
        ServerConfig.fillHeaderInfo(joPara);
    }
}
