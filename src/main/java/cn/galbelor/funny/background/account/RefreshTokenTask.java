/*
 * Gets a fresh token by handing the user id and password to LoginTask, together with a nonce URL
 * and an auth URL. On success it stores the returned token in the shared account and persists it.
 * A failure with error code 401 logs the account out before the listener is called. Any other
 * failure only reports the error message.
 */
package cn.galbelor.funny.background.account;

import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.LoginTask;
import cn.galbelor.funny.background.AppInstances;
import cn.galbelor.funny.background.utils.ServerConfig;

import org.json.JSONObject;

/**
 * 向服务器申请authcode
 */
public class RefreshTokenTask implements HttpTask.Listener {
    public interface OnRefreshTokenListener{
        public void onGetAuthFinished(boolean succ, String errorMsg);
    }


    HttpTask task;

    private long userId;
    private String nonce;
    private String password;

    private OnRefreshTokenListener listener;

    public RefreshTokenTask(long id, String pw, OnRefreshTokenListener l) {
        userId = id;
        password = pw;
        listener = l;
    }

    public void execute() {
        JSONObject body = new JSONObject();
        ServerConfig.fillHeaderInfo(body);

        String nonceUrl = ServerConfig.urlWithSuffix("/account/nonce");
        String loginUrl = ServerConfig.urlWithSuffix("/account/auth");
        HttpEngine engine = AppInstances.getHttpEngine();
        // LoginTask receives both URLs, so the nonce request and the auth request both run inside
        // it. The body passed here holds only the header info.
        task = new LoginTask(nonceUrl, loginUrl, engine, userId, password, body, this);
        task.execute();
    }

    @Override
    public void onTaskFinish(HttpTask task) {
        if (task.m_result._succ) {
            JSONObject data = task.m_result._data;
            changeAccountData(data);
            saveAccountData();

            if (listener != null) {
                listener.onGetAuthFinished(true, null);
            }
        }else {
            // Only code 401 causes a logout, and it happens before the callback, so the listener
            // runs against the logged-out account.
            if (401 == task.m_result._errorCode) {
                AppInstances.getAccountImpl().logout();
            }
            if (listener != null) {
                listener.onGetAuthFinished(false, task.m_result.errMsg());
            }
        }
    }

    private void changeAccountData(JSONObject data) {
        // If the reply has no "token", optString returns an empty string, and that string is still
        // stored.
        String authCode = data.optString("token");
        AccountImpl account = AppInstances.getAccountImpl();
        account.setToken(authCode);
    }

    private void saveAccountData() {
        AppInstances.getAccountImpl().saveToPreference();
    }
}
