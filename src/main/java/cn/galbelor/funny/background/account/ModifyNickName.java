/*
 * Posts the current token and a new nickname to the name-update endpoint. On success it copies the
 * returned member data into the shared AccountImpl and saves it, then tells the optional listener.
 * AccountTaskImp creates one per request, calls execute(), and may later call cancel().
 */
package cn.galbelor.funny.background.account;

import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.PostTask;
import cn.galbelor.funny.background.AppInstances;
import cn.galbelor.funny.background.utils.ServerConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyNickName implements HttpTask.Listener
{
    public static interface OnNickNameModifiedListener
    {
        public void OnNickNameModified(boolean succeeded, String errMsg);
    }

    private HttpTask task;
    private String _nickName;
    private OnNickNameModifiedListener listener;

    public ModifyNickName(String nickName, OnNickNameModifiedListener listener) {
        _nickName = nickName;
        this.listener = listener;
    }

    public void execute() {
        JSONObject postJson = new JSONObject();
        ServerConfig.fillHeaderInfo(postJson);
        try {
            String token = AppInstances.getAccount().getToken();
            postJson.put("token", token);
            postJson.put("name", _nickName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpEngine httpEngine = AppInstances.getHttpEngine();
        String postURL = ServerConfig.urlWithSuffix("/account/update_name");
        task = new PostTask(postURL, httpEngine, postJson ,this);
        task.execute();
    }

    public void cancel() {
        // task is only set by execute(), so cancel() must come after it.
        task.cancel();
    }
    public void onTaskFinish(HttpTask task) {
        if (task.m_result._succ) {
            // Get Result data.
            JSONObject data = task.m_result._data;
            // The account is updated and saved before the listener runs, so the listener already
            // reads the updated account.
            changeAccountData(data);
            saveAccountData();
            if (listener != null){
                listener.OnNickNameModified(true,null);
            }
        }
        else {
            if (listener != null) {
                listener.OnNickNameModified(false, task.m_result.errMsg());
            }
        }
    }

    private void changeAccountData(JSONObject jsonObject) {
        // The response gives the user id as mid, which becomes 0 if absent, alongside the
        // member_info object that parseMemberInfo() reads.
        long mid = jsonObject.optLong("mid");
        AccountImpl account = AppInstances.getAccountImpl();
        account.setUserId(mid);
        account.parseMemberInfo(jsonObject);
    }

    private void saveAccountData() {
        AppInstances.getAccountImpl().saveToPreference();
    }
}
