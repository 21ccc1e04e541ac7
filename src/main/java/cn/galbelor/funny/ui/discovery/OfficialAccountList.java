/*
 * List of recommended official accounts with a file cache of its first page and its last-success
 * time in GBK encoding. The constructor restores both before any query. tryQuery refreshes only
 * after a five-minute hold has passed. A successful query stamps the time and, at offset zero,
 * rewrites the file.
 */
package cn.galbelor.funny.ui.discovery;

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
    private static final String kKeyLastQuerySuccTime = "lqst";
    private static final String kKeyData = "data";
    private static final String kCacheFileName = "official_account_recommend_list.dat";
    // after 5 mins query again
    private static final int kQuerySuccHoldTime = 5 * 60 * 1000;

    /**
     * Zero until a cache or a successful query sets it, so a missing or unreadable cache makes the
     * first tryQuery refresh.
     */
    private long _lastQuerySuccTime;
    public OfficialAccountList() {
        loadCache();
    }

    public void tryQuery(){
        // The int hold is widened to long here; for example, with a last success at 1000 ms, a
        // call at 301001 refreshes and one at 301000 does not.
        if(_lastQuerySuccTime + kQuerySuccHoldTime < System.currentTimeMillis()){
            refresh();
        }
    }

    private void loadCache(){
        String cachePath = getCachePath();
        JSONObject jsonObject = FileEx.loadFromFile(new File(cachePath), "GBK");
        if(jsonObject != null){
            _lastQuerySuccTime = jsonObject.optLong(kKeyLastQuerySuccTime);
            JSONObject data = jsonObject.optJSONObject(kKeyData);
            if(data != null){
                // Calls the base handler so the restore neither overwrites the timestamp just read
                // nor rewrites the file.
                super.handleQuerySuccResult(data);
            }
        }
    }

    private void saveCache(JSONObject data){
        JSONObject saveData = new JSONObject();
        // A JSON failure is only logged; the object as filled so far is still written.
        try {
            saveData.put(kKeyLastQuerySuccTime, _lastQuerySuccTime);
            saveData.put(kKeyData, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        FileEx.saveToFile(saveData, new File(getCachePath()), "GBK");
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
        return ServerConfig.urlWithSuffix("/discover/recommend");
    }

    @Override
    protected OfficialAccountBaseInfo parseItem(JSONObject jo) {
        OfficialAccountBaseInfo recommend = new OfficialAccountBaseInfo();
        recommend.parseJSONObject(jo);
        return recommend;
    }

    @Override
    protected void handleQuerySuccResult(JSONObject jsonObject) {
        super.handleQuerySuccResult(jsonObject);
        _lastQuerySuccTime = System.currentTimeMillis();
        // Later pages are not written, so the file keeps only the first page.
        if(_offset == 0){
            saveCache(jsonObject);
        }
    }
    @Override
    protected void fillJSONObjectHeaderInfo(JSONObject joPara) {
        ServerConfig.fillHeaderInfo(joPara);
    }
}
