/*
 * Keeps the user's list of followed official accounts in memory, mirrors it to a GBK-encoded JSON
 * file in the data directory, and exposes it through the BaseList itemCount/itemAt pair. The
 * constructor fills the list from that file. fouces and cancelFocus post subscribe or unsubscribe
 * requests, and only on success edit the list, rewrite the file and call notifyListUpdate. update
 * fetches the whole list from the server and replaces the local one, sending the stored "t" stamp
 * when there is one. _items and _lastUpdateTime are shared by the network callbacks, the cache
 * reader and the cache writer.
 */
package cn.galbelor.funny.background.manager;

import cn.cydevex.data.list.BaseList;
import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.PostTask;
import cn.cydevex.util.file.FileEx;
import cn.galbelor.funny.background.AppInstances;
import cn.galbelor.funny.background.data.OfficialAccountBaseInfo;
import cn.galbelor.funny.background.utils.ServerConfig;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公众号关注列表
 */
public class FollowListManager extends BaseList<OfficialAccountBaseInfo> {

    /**
     * Appended to the data directory path; inside the file, items sit under kKeyData and the stamp
     * under keyLastUpdateTime.
     */
    private String kOfficialAccountFollowCache = "my_follow_cache.dat";
    private String kKeyData = "data";
    public static final String keyLastUpdateTime = "last_update_time";
    /**
     * Order follows the server response, or the order of successful follows since the last
     * refresh.
     */
    private ArrayList<OfficialAccountBaseInfo> _items = new ArrayList<>();
    /**
     * Non-null only while a refresh is in flight, so update cannot start a second request until
     * the callback clears it.
     */
    private HttpTask _updateTask;
    /**
     * Zero means no stamp yet, and update then leaves "t" out of the request.
     */
    private long _lastUpdateTime;

    public interface FollowTaskListener{
        void result(boolean sucess, String msg);
    }

    /**
     * Reading the cache here lets the list show stored follows before any network call.
     */
    public FollowListManager(){
        loadCache();
    }

    /**
     * Linear search by id through getTarget, so the cost grows with the list length.
     */
    public boolean containValue(long id){
        OfficialAccountBaseInfo target = getTarget(id);
        return target != null;
    }

    private FollowTaskListener _followTaskListener;

    public void fouces(final OfficialAccountBaseInfo officialAccountBaseInfo, final FollowTaskListener followTaskListener){
        // Each request's result goes to the listener passed with it.
        _followTaskListener = followTaskListener;
        // The payload carries the session token and the account id as "pid"; ServerConfig adds
        // header fields afterwards.
        JSONObject jsonObject = new JSONObject();

        try {
            String token = AppInstances.getAccount().getToken();
            jsonObject.put("token", token);
            jsonObject.put("pid", officialAccountBaseInfo._id);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        ServerConfig.fillHeaderInfo(jsonObject);
        HttpEngine httpEngine = AppInstances.getHttpEngine();
        String url = ServerConfig.urlWithSuffix("/pubaccount/subscribe");
        HttpTask focusTask = new PostTask(url, httpEngine, jsonObject, new HttpTask.Listener() {
            @Override
            public void onTaskFinish(HttpTask task) {
                // The id check keeps one entry when the same account is followed twice; the
                // listener is told before the cache is rewritten.
                if (task.m_result._succ) {
                    if (!containValue(officialAccountBaseInfo._id)) _items.add(officialAccountBaseInfo);
                    followTaskListener.result(true, task.m_result.errMsg());

                    saveCache();
                    notifyListUpdate();
                }else {
                    followTaskListener.result(false, task.m_result.errMsg());
                }
            }
        });
        focusTask.execute();
    }

    /**
     * Works like fouces but posts to the unsubscribe endpoint and removes the entry on success.
     */
    public void cancelFocus(final OfficialAccountBaseInfo officialAccountBaseInfo, final FollowTaskListener followTaskListener){
        _followTaskListener = followTaskListener;
        JSONObject jsonObject = new JSONObject();
        try {
            String token = AppInstances.getAccount().getToken();
            jsonObject.put("token", token);
            jsonObject.put("pid", officialAccountBaseInfo._id);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        ServerConfig.fillHeaderInfo(jsonObject);
        HttpEngine httpEngine = AppInstances.getHttpEngine();
        String url = ServerConfig.urlWithSuffix("/pubaccount/unsubscribe");
        HttpTask focusCancelTask = new PostTask(url, httpEngine, jsonObject, new HttpTask.Listener() {
            @Override
            public void onTaskFinish(HttpTask task) {
                if (task.m_result._succ) {
                    followTaskListener.result(true, task.m_result.errMsg());
                    // Removal matches by id, so a different instance with the same id still
                    // removes the stored entry; an id not in the list leaves it unchanged.
                    removeTarget(officialAccountBaseInfo);

                    saveCache();
                    notifyListUpdate();
                }else{
                    followTaskListener.result(false, task.m_result.errMsg());
                }
            }
        });
        focusCancelTask.execute();
    }

    /**
     * 从列表中，拿取id的公众号关注项，若不存在，返回null
     */
    private OfficialAccountBaseInfo getTarget(long id){
        OfficialAccountBaseInfo target = null;
        for (OfficialAccountBaseInfo temp:_items){
            if (temp._id == id){
                target = temp;
                break;
            }
        }
        return target;
    }

    private void removeTarget(final OfficialAccountBaseInfo officialAccountBaseInfo){
        OfficialAccountBaseInfo target = getTarget(officialAccountBaseInfo._id);
        _items.remove(target);
    }

    @Override
    public int itemCount() {
        return _items.size();
    }

    @Override
    public OfficialAccountBaseInfo itemAt(int i) {
        return _items.get(i);
    }

    /**
     * 更新我的关注列表
     */
    public void update(){
        // A call made while a refresh is pending is dropped; the pending request's result still
        // updates the list.
        if (_updateTask == null){
            JSONObject jsonObject = new JSONObject();
            ServerConfig.fillHeaderInfo(jsonObject);

            try {
                String token = AppInstances.getAccount().getToken();
                jsonObject.put("token", token);
                // The first refresh, or the first after clear, sends only the token.
                if (_lastUpdateTime != 0){
                    jsonObject.put("t", _lastUpdateTime);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            HttpEngine httpEngine = AppInstances.getHttpEngine();
            String url = ServerConfig.urlWithSuffix("/my/subscribe");
            _updateTask = new PostTask(url, httpEngine, jsonObject, new HttpTask.Listener() {
                @Override
                public void onTaskFinish(HttpTask task) {
                    // Cleared before the result is checked, so a failed request does not block
                    // later refreshes.
                    _updateTask = null;
                    if (task.m_result._succ){
                        JSONObject data = task.m_result._data;
                        JSONArray list = data.optJSONArray("list");
                        // A success with no "list" array leaves items and stamp untouched;
                        // otherwise the old list is cleared first, so the response replaces it
                        // instead of merging with it. Entries that fail getJSONObject are skipped
                        // and the rest are kept.
                        if (list != null){
                            _items.clear();
                            // optLong gives 0 when "t" is missing, so the next update then sends
                            // no stamp.
                            _lastUpdateTime = data.optLong("t");
                            for (int i=0; i<list.length(); i++){
                                try {
                                    JSONObject obj = list.getJSONObject(i);
                                    OfficialAccountBaseInfo baseInfo = new OfficialAccountBaseInfo();
                                    baseInfo.parseJSONObject(obj);
                                    _items.add(baseInfo);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            saveCache();

                            notifyListUpdate();
                        }
                    }
                }
            });
            _updateTask.execute();
        }
    }

    /**
     * With the stamp back at zero, the next update requests the list without "t"; the empty state
     * is also written to the cache.
     */
    public void clear(){
        _items.clear();
        _lastUpdateTime = 0;
        saveCache();
        notifyListUpdate();
    }

    //从缓存中获取我的关注
    private void loadCache(){
        String cachePath = getCachePath();
        // A null result leaves the list empty and the stamp at zero.
        JSONObject jsonObject = FileEx.loadFromFile(new File(cachePath), "GBK");
        if (jsonObject != null){
            JSONArray jsonArray = jsonObject.optJSONArray(kKeyData);
            _lastUpdateTime = jsonObject.optLong(keyLastUpdateTime);
            // Items are appended, so this relies on running against the empty list of a new
            // instance.
            for (int i=0; i<jsonArray.length(); i++){
                try {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    OfficialAccountBaseInfo baseInfo = new OfficialAccountBaseInfo();
                    baseInfo.parseJSONObject(obj);
                    _items.add(baseInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Rewrites the whole file from _items each time; loadCache can only rebuild the list if each
     * item's serializeTo output can be read back by parseJSONObject.
     */
    private void saveCache(){
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            for (OfficialAccountBaseInfo baseInfo:_items){
                JSONObject obj = baseInfo.serializeTo();
                jsonArray.put(obj);
            }
            jsonObject.put(kKeyData, jsonArray);
            jsonObject.put(keyLastUpdateTime, _lastUpdateTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        FileEx.saveToFile(jsonObject, new File(getCachePath()), "GBK");
    }

    /**
     * Plain concatenation, so this relies on dataDir ending with a slash.
     */
    private String getCachePath(){
        return AppInstances.getPathManager().dataDir() + kOfficialAccountFollowCache;
    }

}
