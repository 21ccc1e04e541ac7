/*
 * Asks the server whether a newer app release exists and keeps the answer as two flags, canUpdate
 * and updateAgain, which the constructor restores from the common preferences and each successful
 * check rewrites. execute posts the header info to the update-check endpoint with this object as
 * the callback. onTaskFinish parses the reply, persists the flags, notifies every state listener,
 * then reports to the single check listener. The request is cancelled once the check listener and
 * all state listeners have unregistered.
 */
package cn.galbelor.funny.background.manager;

import android.content.SharedPreferences;

import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.PostTask;
import cn.galbelor.funny.background.AppController;
import cn.galbelor.funny.background.AppInstances;
import cn.galbelor.funny.background.data.ReportDataUnit;
import cn.galbelor.funny.background.utils.ServerConfig;

import java.util.ArrayList;

import org.json.JSONObject;

public class CheckUpdateManager implements HttpTask.Listener {

    public static final String KEY_CAN_UPDATE = "can_update";
    public static final String KEY_LAST_UPDATE_VERSIONAME = "update_version_name";
    public static final String KEY_CAN_UPDATE_AGAIN = "can_update_again";

    /**
     * 当前版本可以更新
     */
    public boolean updateAgain = false;

    /**
     * 有可用更新
     */
    public boolean canUpdate = false;

    private HttpTask task;

    private OnCheckUpdateListener checkUpdateListener;
    private SharedPreferences sPref;

    private ArrayList<OnUpdateStateChangeListener> updateStateChangeListeners = new ArrayList<OnUpdateStateChangeListener>();

    public CheckUpdateManager() {
        sPref = AppController.instance().getCommonPreference();
        loadDatas();
    }

    public void registerOnCheckUpdateListener(OnCheckUpdateListener l) {
        checkUpdateListener = l;
    }

    /**
     * Cancels the request only when no state listeners remain either, so a pending check still
     * reaches them.
     */
    public void unRegisterOnCheckUpdateListener() {
        checkUpdateListener = null;
        if (updateStateChangeListeners.size() == 0) {
            cancel();
        }
    }

    public void registerOnUpdateStateChangeListener(OnUpdateStateChangeListener listener) {
        updateStateChangeListeners.add(listener);
    }

    public void unRegisterOnUpdateStateListener(OnUpdateStateChangeListener listener) {
        updateStateChangeListeners.remove(listener);
        // Cancels only when this was the last listener of both kinds; removing a listener that was
        // never added still runs this check.
        if (checkUpdateListener == null && updateStateChangeListeners.size() == 0) {
            cancel();
        }
    }

    private void loadDatas() {
        canUpdate = sPref.getBoolean(KEY_CAN_UPDATE, false);
        updateAgain = sPref.getBoolean(KEY_CAN_UPDATE_AGAIN, false);
    }

    public void execute() {

        JSONObject postData = new JSONObject();
        ServerConfig.fillHeaderInfo(postData);

        HttpEngine engine = AppInstances.getHttpEngine();
        String url = ServerConfig.urlWithSuffix("/setting/check_android_update");
        // Each call makes a new task and keeps only the newest in task, so cancel acts on that
        // one.
        task = new PostTask(url, engine, postData, this);
        task.execute();
    }

    public void cancel() {
        // Does nothing when execute has not run yet.
        if (task != null) {
            task.cancel();
        }
    }

    @Override
    public void onTaskFinish(HttpTask task) {
        if (task.m_result._succ) {
            JSONObject resData = task.m_result._data;
            // 返回有update 字段，为 1 是，有更新
            int update = resData.optInt("update", 0);
            // A missing update field reads as 0 and takes the no-update branch.
            if (update == 1) {
                ReportDataUnit data = new ReportDataUnit();
                data.versionName = resData.optString("ver");
                data.details = resData.optString("detail");
                data.url = resData.optString("link");

                // Flags are saved and state listeners notified before the check listener is
                // called, so it can read the new flags.
                setUpdateAttribute(data.versionName, 1);
                notifyUpdateState();

                if (checkUpdateListener != null) {
                    checkUpdateListener.onCheckUpdateFinish(true, true, data, null);
                }
            } else {
                // 无可用更新
                canUpdate = false;
                updateAgain = false;
                sPref.edit().putBoolean(KEY_CAN_UPDATE, canUpdate).commit();
                sPref.edit().putBoolean(KEY_CAN_UPDATE_AGAIN, updateAgain).commit();
                notifyUpdateState();

                if (checkUpdateListener != null) {
                    checkUpdateListener.onCheckUpdateFinish(true, false, null, null);
                }
            }

        } else {
            // A failed request leaves the stored flags and the state listeners untouched; only the
            // check listener hears of it, with the error message.
            if (checkUpdateListener != null) {
                checkUpdateListener.onCheckUpdateFinish(false, false,  null , task.m_result.errMsg());
            }
        }
    }

    public void notifyUpdateState() {
        for (OnUpdateStateChangeListener listener : updateStateChangeListeners) {
            listener.onUpdateStateChanged();
        }
    }

    /**
     * updateAgain is true when the reported version differs from the last one stored, and the
     * reported name is then stored for next time. For example, stored 1.2 and reported 1.3 give
     * true, and a later check still reporting 1.3 gives false. With nothing stored yet, the lookup
     * gives null and the result is true.
     */
    private void setUpdateAttribute(String updateVersionName, int update) {
        canUpdate = (update == 1);
        String lastUpdateVersionName = sPref.getString(KEY_LAST_UPDATE_VERSIONAME, null);
        updateAgain = !updateVersionName.equals(lastUpdateVersionName);
        sPref.edit().putBoolean(KEY_CAN_UPDATE, canUpdate).commit();
        sPref.edit().putBoolean(KEY_CAN_UPDATE_AGAIN, updateAgain).commit();
        sPref.edit().putString(KEY_LAST_UPDATE_VERSIONAME, updateVersionName).commit();
    }

    public interface OnCheckUpdateListener {
        public void onCheckUpdateFinish(boolean taskSucc, boolean hasReport, ReportDataUnit reportInfo, String errMsg);
    }

    public interface OnUpdateStateChangeListener {
        public void onUpdateStateChanged();
    }
}
