/*
 * Sends the current token and the new password, passed through StringUtil.encodePassword(), to the
 * password-update endpoint. On success it stores the returned user id and password in the shared
 * AccountImpl and saves them, then tells the optional listener. AccountTaskImp cancels the
 * previous instance through cancel() before starting a new one.
 */
package cn.galbelor.funny.background.account;

import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.PostTask;
import cn.cydevex.util.StringUtil;
import cn.galbelor.funny.background.AppInstances;
import cn.galbelor.funny.background.utils.ServerConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPassWordTask implements HttpTask.Listener
{
    public static interface OnPasswordModifiedListener
    {
        public void OnPasswordModified(boolean succeeded, String errMsg);
    }

    private HttpTask task;
    private String _password;
    private OnPasswordModifiedListener listener;

    public ModifyPassWordTask(String password, OnPasswordModifiedListener listener) {
        _password = password;
        this.listener = listener;
    }

    public void execute() {
        JSONObject postJson = new JSONObject();
        ServerConfig.fillHeaderInfo(postJson);
        try {
            String token = AppInstances.getAccount().getToken();
            postJson.put("token", token);
            postJson.put("pw", StringUtil.encodePassword(_password));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpEngine httpEngine = AppInstances.getHttpEngine();
        String postURL = ServerConfig.urlWithSuffix("/account/update_password");
        task = new PostTask(postURL, httpEngine, postJson ,this);
        task.execute();
    }

    public void cancel() {
        // Valid only after execute(), which assigns task.
        task.cancel();
    }

    public void onTaskFinish(HttpTask task) {
        if (task.m_result._succ) {
            // Get Result data.
            JSONObject data = task.m_result._data;
            changeAccountData(data);
            saveAccountData();
            if (listener != null){
                listener.OnPasswordModified(true,null);
            }
        }
        else {
            if (listener != null) {
                listener.OnPasswordModified(false, task.m_result.errMsg());
            }
        }
    }

    private void changeAccountData(JSONObject jsonObject) {
        long mid = jsonObject.optLong("mid");
        // The stored password is the server's pw value, or null if the response lacks it, rather
        // than the text the user typed. updateAccountData() later sends this value to
        // refreshToken().
        String password = jsonObject.optString("pw", null);
        AccountImpl account = AppInstances.getAccountImpl();
        account.setUserId(mid);
        account.setPassword(password);
    }

    private void saveAccountData() {
        AppInstances.getAccountImpl().saveToPreference();
    }
}
