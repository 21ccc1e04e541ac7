/*
 * Posts a password reset for a phone number to /account/reset_password and tells one listener how
 * it ended. execute builds the JSON body from the phone, the verify code and the encoded password,
 * adds the shared header info and starts a PostTask on the app's HTTP engine with this object as
 * its listener. When the request ends, onTaskFinish passes the result's success flag and error
 * message on.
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

/**
 * Sets a new password for a phone number with the verify code sent to it. The stored account is
 * not changed: the new password is used at the next login.
 */
public class FindPasswordTask implements HttpTask.Listener {
    public interface OnFindTaskFinishedListener {
        public void onFindTaskFinished(boolean succ, String errMsg);
    }

    private String phone;
    private String code;
    private String password;
    private OnFindTaskFinishedListener l;

    HttpTask task;

    public FindPasswordTask(String phone, String code, String password, OnFindTaskFinishedListener l) {
        this.phone = phone;
        this.code = code;
        this.password = password;
        this.l = l;
    }

    public void execute() {
        JSONObject body = new JSONObject();
        try {
            body.put("phone", phone);
            body.put("code", code);
            // Only the encoded form of the password is sent, as UserRegisterTask also does.
            body.put("pw", StringUtil.encodePassword(password));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ServerConfig.fillHeaderInfo(body);
        HttpEngine engine = AppInstances.getHttpEngine();
        String url = ServerConfig.urlWithSuffix("/account/reset_password");
        task = new PostTask(url, engine, body, this);
        task.execute();
    }

    @Override
    public void onTaskFinish(HttpTask task) {
        // The listener is called with no null check, so the constructor must be given a non-null
        // one.
        l.onFindTaskFinished(task.m_result._succ, task.m_result.errMsg());
    }
}
