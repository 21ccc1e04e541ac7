/*
 * Records which articles the user has opened and the scroll position saved for each. The record is
 * an id-to-position map backed by a JSON array in user preferences. The constructor parses the
 * stored array into the map. addItem updates the map, appends an object to the array and writes
 * the whole array back. Listeners are notified only for ids that were not already in the map.
 */
package cn.galbelor.funny.background.manager;

import android.content.SharedPreferences;

import cn.galbelor.funny.background.AppInstances;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 记录用户看过的文章及看到的位置
 */
public class ReadFlagManager {

    private HashMap<Long, Integer> _readedArticleUnits = new HashMap<>();
    private final String READ_FLAG_KEY = "readFlagKey";
    private SharedPreferences _spref;
    /**
     * addItem appends here every time, so one id can appear more than once; when the array is
     * parsed, later entries overwrite earlier ones, so the newest position wins.
     */
    private JSONArray _saveJSONArray;
    private ArrayList<ReadFlagChangedListener> _listeners = new ArrayList<>();

    public interface ReadFlagChangedListener{
        void onReadFlagChanged();
    }

    public void registerReadFlagChangedListener(ReadFlagChangedListener readFlagChangedListener){
        _listeners.add(readFlagChangedListener);
    }

    public void UnRegisterReadFlagChangedListener(ReadFlagChangedListener readFlagChangedListener){
        _listeners.remove(readFlagChangedListener);
    }

    public ReadFlagManager(){
        _spref = AppInstances.getUserPreference();
        loadFromDB();
        // Covers both a missing key and stored text that fails to parse, so addItem always has an
        // array to append to.
        if (_saveJSONArray == null){
            _saveJSONArray = new JSONArray();
        }
    }

    private void loadFromDB(){
        String temp = _spref.getString(READ_FLAG_KEY, null);
        if (temp != null){
            try {
                _saveJSONArray = new JSONArray(temp);
                parseJSONArray(_saveJSONArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void parseJSONArray(JSONArray jsonArray){
        for (int i=0; i<jsonArray.length(); i++){
            JSONObject obj = jsonArray.optJSONObject(i);
            if (obj != null){
                long id = obj.optInt("id");
                // Missing "id" or "position" fields read as 0.
                int scrollY = obj.optInt("position");
                _readedArticleUnits.put(id, scrollY);
            }
        }
    }

    public void addItem(long id, int position){
        boolean hasInsert = false;
        // Checked before the put below, since after it the id would always be present.
        if (containID(id)){
            hasInsert = true;
        }
        _readedArticleUnits.put(id, position);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", id);
            jsonObject.put("position", position);
            _saveJSONArray.put(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        saveToDB();
        // 只有新加入的文章才通知监听者
        if (hasInsert == false){
            notifyDataChanged();
        }
    }

    public int getPositionByID(long id){
        // Call only after containID has returned true for this id.
        return _readedArticleUnits.get(id);
    }

    private void notifyDataChanged(){
        for (ReadFlagChangedListener readFlagChangedListener:_listeners){
            readFlagChangedListener.onReadFlagChanged();
        }
    }

    public boolean containID(long id){
        return _readedArticleUnits.containsKey(id);
    }


    private void saveToDB(){
        // commit writes the whole array synchronously on the calling thread.
        _spref.edit().putString(READ_FLAG_KEY, _saveJSONArray.toString()).commit();
    }

}
