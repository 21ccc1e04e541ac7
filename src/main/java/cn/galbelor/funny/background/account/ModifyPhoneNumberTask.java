/*
 * Sends the stored account token, a new phone number and its verification code to the account
 * update endpoint. On success it copies the returned user id and phone into the shared account
 * object, persists it, and only then tells the listener. On failure it passes on the server's
 * error message. execute must run before cancel, because the HTTP task is only created there.
 */
package cn.galbelor.funny.background.account;

import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.PostTask;
import cn.galbelor.funny.background.AppInstances;
import cn.galbelor.funny.background.utils.ServerConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPhoneNumberTask implements HttpTask.Listener{
    public interface OnPhoneNumberModifiedListener{
        public void OnPhoneNumberModified(boolean modifySucceeded, String errorMsg);
    }

    private String _phoneNumber;
    private String _verifyCode;
    private OnPhoneNumberModifiedListener listener;
    private HttpTask task;

    public ModifyPhoneNumberTask(String phoneNumber, String verifyCode, OnPhoneNumberModifiedListener l){
        _phoneNumber = phoneNumber;
        _verifyCode = verifyCode;
        listener = l;
    }

    public void execute(){
        JSONObject body = new JSONObject();
        ServerConfig.fillHeaderInfo(body);
        try {
            // The token is read from the account object at call time, so a token refreshed earlier
            // is the one sent.
            String token = AppInstances.getAccount().getToken();
            body.put("token", token);
            body.put("phone", _phoneNumber);
            body.put("code", _verifyCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpEngine engine = AppInstances.getHttpEngine();
        String url = ServerConfig.urlWithSuffix("/account/update_phone");
        task = new PostTask(url, engine, body, this);
        task.execute();
    }

    public void cancel(){
        task.cancel();
    }

    @Override
    public void onTaskFinish(HttpTask task) {
        // The account is changed and saved before the listener hears of success, so a listener
        // that reads the account sees the stored values.
        if (task.m_result._succ){
            JSONObject data = task.m_result._data;
            changeAccountData(data);
            saveAccountData();
            if (listener != null)
                listener.OnPhoneNumberModified(true, null);
        }
        else{
            if (listener != null)
                listener.OnPhoneNumberModified(false, task.m_result.errMsg());
        }

    }

    private void changeAccountData(JSONObject body){
        // With org.json, optLong gives 0 for a missing "mid", and optString with a null default
        // gives null for a missing "phone". Both are written to the account as they are.
        long uid = body.optLong("mid");
        String phoneNum = body.optString("phone", null);
        AccountImpl account = AppInstances.getAccountImpl();
        account.setUserId(uid);
        account.setPhoneNumber(phoneNum);
    }

    private void saveAccountData(){
        AppInstances.getAccountImpl().saveToPreference();
    }
}
