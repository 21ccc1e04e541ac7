/*
 * Follow list of official accounts that adds a file cache to the common list. The constructor
 * loads the cached first page into the base list. Each successful query records the time and, when
 * _offset is zero, rewrites the GBK cache. The recorded time is saved with the data but not used
 * here for any refresh decision.
 */
package cn.galbelor.funny.ui.discovery;

import cn.cydevex.util.file.FileEx;
import cn.galbelor.funny.background.AppInstances;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFollowList extends OfficialAccountCommonList {
    private static final String kKeyLastQuerySuccTime = "lqst";
    private static final String kKeyData = "data";
    private static final String kCacheFileName = "my_follow_list.dat";

    /**
     * Restored from the cache and rewritten on each success; zero when no cache was read.
     */
    private long _lastQuerySuccTime;

    public MyFollowList(KAlbumRequestType kAlbumType, int catoryId) {
        super(kAlbumType, catoryId);

        loadCache();
    }

    private void loadCache() {
        String cachePath = getCachePath();
        JSONObject jsonObject = FileEx.loadFromFile(new File(cachePath), "GBK");
        if (jsonObject != null) {
            _lastQuerySuccTime = jsonObject.optLong(kKeyLastQuerySuccTime);
            JSONObject data = jsonObject.optJSONObject(kKeyData);
            if (data != null) {
                // Bypasses this class's override so restoring the cache neither re-saves it nor
                // resets the timestamp.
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

    private String getCachePath() {
        return AppInstances.getPathManager().dataDir() + kCacheFileName;
    }

    @Override
    protected void handleQuerySuccResult(JSONObject result) {
        super.handleQuerySuccResult(result);
        _lastQuerySuccTime = System.currentTimeMillis();
        // Later pages are not written, so the file keeps only the first page.
        if (_offset == 0) {
            saveCache(result);
        }
    }
}
