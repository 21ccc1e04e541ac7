/*
 * Polls the server for follow updates, holds the resulting home-page count in memory and pushes it
 * to registered listeners. Only the server stamp "t" is persisted, as a JSON object in the common
 * preferences. The count therefore starts at zero for each new instance, while the stamp carries
 * over. checkFollow sends the stamp with the token, then stores the returned stamp and count and
 * notifies only when the count is positive. disableHomePageNotify zeroes the count and notifies
 * every time.
 */
package cn.galbelor.funny.background.manager;

import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.PostTask;
import cn.galbelor.funny.background.AppController;
import cn.galbelor.funny.background.AppInstances;
import cn.galbelor.funny.background.account.Account;
import cn.galbelor.funny.background.utils.ServerConfig;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyManagerImpl implements NotifyManager {

    private static final String kSaveKey = "NotifyFlagManagerImpl";
    private static final String kKeyLastRequestTime = "request_time";

    /**
     * Kept in registration order; a listener registered twice receives each update twice.
     */
    private ArrayList<HomePageNotifyUpdateListener> _listeners = new ArrayList<>();

    private int _myHomePageNotifyCount = 0;
    /**
     * Non-null while a check is pending, so overlapping calls to checkFollow are ignored.
     */
    private PostTask _checkFollowTask;
    private long _lastRequestTime = 0;


    public NotifyManagerImpl(){
        loadPreference();
    }

    public void registerNotifyFlagUpdateListener(HomePageNotifyUpdateListener homePageNotifyUpdateListener) {
        _listeners.add(homePageNotifyUpdateListener);
    }

    public void unRegisterNotifyFlagUpdateListener(HomePageNotifyUpdateListener homePageNotifyUpdateListener) {
        _listeners.remove(homePageNotifyUpdateListener);
    }

    private void loadPreference(){
        SharedPreferences sharedPreferences = AppController.instance().getCommonPreference();
        // If the stored text does not parse as a JSON object, the method returns early and the
        // stamp stays at zero.
        String json = sharedPreferences.getString(kSaveKey, "");
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            return;
        }

        _lastRequestTime = jsonObject.optLong(kKeyLastRequestTime, 0);
    }

    private void savePreference(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(kKeyLastRequestTime, _lastRequestTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SharedPreferences sharedPreferences = AppController.instance().getCommonPreference();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(kSaveKey, jsonObject.toString());
        editor.commit();
    }

    public void checkFollow(){
        Account account = AppInstances.getAccount();
        // No request is made while one is pending or while the account has no token.
        if (_checkFollowTask == null && !TextUtils.isEmpty(account.getToken())){
            JSONObject postData = new JSONObject();

            try {
                postData.put("token", account.getToken());
                // Zero is sent on the first check instead of the key being left out.
                postData.put("t", _lastRequestTime);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            ServerConfig.fillHeaderInfo(postData);
            HttpEngine httpEngine = AppInstances.getHttpEngine();
            String url = ServerConfig.urlWithSuffix("/index/check_update");
            _checkFollowTask = new PostTask(url, httpEngine, postData, new HttpTask.Listener() {
                @Override
                public void onTaskFinish(HttpTask httpTask) {
                    // Cleared first, so a failed check does not block the next one.
                    _checkFollowTask = null;
                    if (httpTask.m_result._succ){
                        JSONObject data = httpTask.m_result._data;
                        // The stamp is saved before the count is read, so it advances even when no
                        // updates are reported.
                        _lastRequestTime = data.optLong("t");
                        savePreference();

                        _myHomePageNotifyCount = data.optInt("cnt");
                        // A zero count notifies nobody, so listeners keep the count they last
                        // received until disableHomePageNotify or a later positive result.
                        if (_myHomePageNotifyCount > 0){
                            notifyListeners();
                        }
                    }
                }
            });
            _checkFollowTask.execute();
        }
    }

    /**
     * Notifies even when the count was already zero.
     */
    public void disableHomePageNotify(){
        _myHomePageNotifyCount = 0;
        notifyListeners();
    }

    @Override
    public int getHomePageNotifyCount() {
        return _myHomePageNotifyCount;
    }

    private void notifyListeners(){
        for (HomePageNotifyUpdateListener listener:_listeners){
            listener.onHomePageNotifyFlagUpdate(_myHomePageNotifyCount);
        }
    }

}
