/*
 * Holds the user's favourite articles as an in-memory list, newest publish time first, backed by
 * the base_article rows of SimpleTable and synced with the server. The constructor restores the
 * list and the last sync time from the database and preferences. update then sends that time to
 * the server and applies the added and deleted articles in the reply. addFavourite and
 * removeFavourite post single changes and, on success, update both the list and the table and
 * notify list listeners. Both report the outcome through the listener handed to them.
 */
package cn.galbelor.funny.background.manager;

import android.content.SharedPreferences;

import cn.cydevex.data.list.BaseList;
import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.PostTask;
import cn.galbelor.funny.background.AppInstances;
import cn.galbelor.funny.background.data.article.ArticleBaseInfo;
import cn.galbelor.funny.background.utils.ServerConfig;
import cn.galbelor.funny.db.SimpleTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavouriteListManager extends BaseList<ArticleBaseInfo> {

    public interface FavouriteTaskListener {
        public void result(boolean success, String msg);
    }

    /**
     * Preference key for the server sync time that update sends as t.
     */
    public static final String keyLastUpdateTime = "favourite_last_update_time";
    private ArrayList<ArticleBaseInfo> _items = new ArrayList<>();
    private HttpTask _updateTask;
    private long _lastUpdateTime;
    private SharedPreferences _pref;
    private FavouriteTaskListener _favouriteTaskListener;

    public FavouriteListManager() {
        super();
        _pref = AppInstances.getCommonPreference();
        loadFromDB();
    }

    /**
     * Linear scan of the in-memory list by id; the database table is not consulted.
     */
    public boolean containValue(long id) {
        return getTarget(id) != null;
    }

    public void addFavourite(final ArticleBaseInfo articleBaseInfo, final FavouriteTaskListener favouriteTaskListener) {
        // Each request's result goes to the listener passed with it.
        this._favouriteTaskListener = favouriteTaskListener;

        JSONObject postData = new JSONObject();
        try {
            postData.put("aid", articleBaseInfo.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ServerConfig.fillHeaderInfo(postData);
        HttpEngine engine = AppInstances.getHttpEngine();
        String url = ServerConfig.urlWithSuffix("/article/favor");
        HttpTask addFavouriteTask = new PostTask(url, engine, postData, new HttpTask.Listener() {
            @Override
            public void onTaskFinish(HttpTask task) {
                if (task.m_result._succ) {
                    // The caller is told of success before the article is stored and listed.
                    favouriteTaskListener.result(true , task.m_result.errMsg());

                    // 请求有 ft 字段，使用这个时间为数据的发布时间字段
                    articleBaseInfo.setPublishTime(task.m_result._data.optInt("ft"));

                    JSONObject object = null;
                    try {
                        object = articleBaseInfo.serializeTo();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Stores the article with its new publish time, replacing any row with the
                    // same id, so a repeated favourite leaves one row.
                    SimpleTable.replace("base_article", articleBaseInfo.getId(), object);

                    // Adds at the front to show it as newest without a full sort, and notifies
                    // only when the list really changed.
                    if (!containValue(articleBaseInfo.getId())) {
                        _items.add(0, articleBaseInfo);
                        notifyListUpdate();
                    }

                } else {
                    favouriteTaskListener.result(false , task.m_result.errMsg());
                }
            }
        });

        addFavouriteTask.execute();
    }

    public void removeFavourite(final ArticleBaseInfo articleBaseInfo, final FavouriteTaskListener favouriteTaskListener) {
        this._favouriteTaskListener = favouriteTaskListener;

        JSONObject postData = new JSONObject();
        JSONArray array = new JSONArray();
        array.put(articleBaseInfo.getId());

        try {
            postData.put("aids", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ServerConfig.fillHeaderInfo(postData);
        HttpEngine engine = AppInstances.getHttpEngine();
        String url = ServerConfig.urlWithSuffix("/my/delfavors");
        HttpTask removeFavouriteTask = new PostTask(url, engine, postData, new HttpTask.Listener() {
            @Override
            public void onTaskFinish(HttpTask task) {
                if (task.m_result._succ) {
                    // Unlike adding, the list and table are updated and listeners notified before
                    // the caller hears of success.
                    deleteArticle(articleBaseInfo.getId());
                    notifyListUpdate();
                    favouriteTaskListener.result(true , task.m_result.errMsg());

                } else {
                    favouriteTaskListener.result(false , task.m_result.errMsg());
                }
            }
        });

        removeFavouriteTask.execute();

    }

    /**
     * Returns the first item with the given id, or null when none matches.
     */
    private ArticleBaseInfo getTarget(long id) {
        ArticleBaseInfo result = null;
        for (ArticleBaseInfo item : _items) {
            if (item.getId() == id) {
                result = item;
                break;
            }
        }
        return result;
    }

    @Override
    public int itemCount() {
        return _items.size();
    }

    @Override
    public ArticleBaseInfo itemAt(int index) {
        return _items.get(index);
    }


    public void update() {
        // Only one sync request runs at a time; a call made while one is pending is dropped rather
        // than queued.
        if (_updateTask != null) {
            return;
        }

        JSONObject postData = new JSONObject();
        ServerConfig.fillHeaderInfo(postData);
        try {
            // Zero marks no earlier sync, so t is left out of the request; otherwise the last time
            // the server returned is sent back.
            if (_lastUpdateTime != 0) {
                postData.put("t", _lastUpdateTime);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpEngine engine = AppInstances.getHttpEngine();
        String url = ServerConfig.urlWithSuffix("/my/favors");
        _updateTask = new PostTask(url, engine, postData, new HttpTask.Listener() {
            @Override
            public void onTaskFinish(HttpTask task) {
                // Cleared before any result check, so a failed request still lets the next update
                // run.
                _updateTask = null;
                if (task.m_result._succ) {
                    JSONObject data = task.m_result._data;
                    long lastUpdateTime = data.optLong("t");
                    // A reply without t, or with t of 0, is ignored as a whole: no time is saved
                    // and no list changes are applied.
                    if (lastUpdateTime != 0) {
                        _lastUpdateTime = lastUpdateTime;
                        _pref.edit().putLong(keyLastUpdateTime, _lastUpdateTime).commit();

                        JSONArray arrayAdd = data.optJSONArray("list");
                        JSONArray arrayDel = data.optJSONArray("delids");
                        boolean hasUpdate = false;
                        // The table writes for both the additions and the deletions of this reply
                        // share one transaction, which is marked successful even when both arrays
                        // are empty.
                        AppInstances.getDB().beginTransaction();
                        if (arrayAdd != null && arrayAdd.length() > 0) {
                            hasUpdate = true;
                            addArticles(arrayAdd);
                        }
                        if (arrayDel != null && arrayDel.length() > 0) {
                            hasUpdate = true;
                            deleteArticles(arrayDel);
                        }
                        AppInstances.getDB().setTransactionSuccessful();
                        AppInstances.getDB().endTransaction();

                        // Sorting also notifies list listeners, so a reply with no changes causes
                        // no notification.
                        if (hasUpdate) {
                            sortArticles();
                        }
                    }
                }
            }
        });
        _updateTask.execute();
    }

    private void addArticles(JSONArray arrayAdd) {
        for (int i = 0; i < arrayAdd.length(); i++) {
            JSONObject obj = arrayAdd.optJSONObject(i);
            // Stops at the first entry that is not an object; later entries in the same array are
            // not applied.
            if (obj == null) {
                break;
            }
            long id = obj.optLong("id");
            // The table row is replaced even for an article already listed, while the in-memory
            // object is kept as it was.
            SimpleTable.replace("base_article", id, obj);
            if (!containValue(id)) {
                _items.add(new ArticleBaseInfo(obj));
            }
        }
    }

    private void deleteArticles(JSONArray arrayDel) {
        for (int i = 0; i < arrayDel.length(); i++) {
            // An entry that is not a number reads as 0 and matches no article unless one has id 0.
            long id = arrayDel.optLong(i);
            deleteArticle(id);
        }
    }

    private void deleteArticle(long id) {
        // Breaks right after removing, since continuing to iterate a list changed by remove would
        // throw ConcurrentModificationException. The table row is deleted only when the article
        // was in the list.
        for (ArticleBaseInfo item : _items) {
            if (item.getId() == id) {
                _items.remove(item);
                SimpleTable.delete("base_article", id);
                break;
            }
        }
    }

    public void clear() {
        _items.clear();
        // Resets the sync time, the stored one too, so the next update(), after a restart as well,
        // omits "t".
        _lastUpdateTime = 0;
        _pref.edit().putLong(keyLastUpdateTime, _lastUpdateTime).commit();
        SimpleTable.removeAll("base_article");
        notifyListUpdate();
    }

    /**
     * Rebuilds the list from all stored rows; row order does not matter because the list is sorted
     * at the end, which also notifies listeners.
     */
    private void loadFromDB() {
        _lastUpdateTime = _pref.getLong(keyLastUpdateTime, 0);
        _items.clear();
        ArrayList<SimpleTable.Entry> list = SimpleTable.queryAll("base_article");
        for (int i = 0; i < list.size(); i++) {
            JSONObject data = list.get(i).data;
            ArticleBaseInfo articleBaseInfo = new ArticleBaseInfo(data);
            _items.add(articleBaseInfo);
        }
        sortArticles();
    }

    private void sortArticles() {
        Collections.sort(_items, new Comparator<ArticleBaseInfo>() {
            @Override
            public int compare(ArticleBaseInfo lhs, ArticleBaseInfo rhs) {
                // Descending by publish time: times 100, 300 and 200 end as 300, 200, 100. Equal
                // times return 0, and Collections.sort is stable, so those keep their prior order.
                return lhs.getPublishTime() > rhs.getPublishTime() ? -1 : (lhs.getPublishTime() < rhs.getPublishTime()) ? 1 : 0;
            }
        });
        notifyListUpdate();
    }
}
