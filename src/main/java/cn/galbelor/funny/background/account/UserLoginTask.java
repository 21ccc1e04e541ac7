/*
 * Logs in with a phone number and password. On a reply with a positive "mid" it stores the user
 * id, token, member info and encoded password in the shared account, clears the guest flag and
 * persists it. It then empties and reloads the favourite and follow lists so they match the new
 * user, and reports success. Server failures pass on their error code, while a parse failure
 * reports code 0.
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

public class UserLoginTask implements HttpTask.Listener {
    public interface OnLoginFinishedListener{
        public void onLoginFinished(boolean succ, int errCode, String errMsg);
    }
    String phone;
    String password;
    OnLoginFinishedListener l;

    HttpTask task;

    public UserLoginTask(String phone, String pw, OnLoginFinishedListener l){
        this.phone = phone;
        this.password = pw;
        this.l = l;
    }

    public void execute(){
        JSONObject body = new JSONObject();
        try {
            // With a null phone, neither phone nor password is added, and only the header info is
            // sent.
            if (phone != null) {
                body.put("phone", phone);
                // The same StringUtil.encodePassword encoding is applied again in
                // changeAccountData, so the stored password matches what was sent.
                String encodePassword = StringUtil.encodePassword(password);
                body.put("pw", encodePassword);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ServerConfig.fillHeaderInfo(body);
        HttpEngine engine = AppInstances.getHttpEngine();
        String url = ServerConfig.urlWithSuffix("/account/login");
        task = new PostTask(url, engine, body, this);
        task.execute();
    }

    @Override
    public void onTaskFinish(HttpTask task) {
        if (task.m_result._succ){
            JSONObject data = task.m_result._data;
            if (parseBasicAccountInfo(data)){
                changeAccountData(data);
                // The guest flag is cleared before saving, so the persisted state records a real
                // login rather than a guest session.
                AppInstances.getAccountImpl().setGuestFlag(false);
                saveAccountData();

                //clear favourites list and follow list, then reload them
                AppInstances.getFavouriteListManager().clear();
                AppInstances.getFollowListManager().clear();
                AppInstances.getFavouriteListManager().update();
                AppInstances.getFollowListManager().update();

                // Code 0 is also used for the parse failure below, so callers must check succ
                // rather than the code.
                l.onLoginFinished(true, 0, null);
            } else{
                l.onLoginFinished(false, 0, "解析数据失败");
            }
        }else{
            l.onLoginFinished(false, task.m_result._errorCode, task.m_result.errMsg());
        }
    }

    private boolean parseBasicAccountInfo(JSONObject body){
        return body.optLong("mid") > 0;
    }

    private void changeAccountData(JSONObject body){
        long uid = body.optLong("mid");
        String authCode = body.optString("token");
        AccountImpl account = AppInstances.getAccountImpl();

        account.setUserId(uid);
        account.setToken(authCode);
        account.parseMemberInfo(body);

        String encode = StringUtil.encodePassword(password);
        account.setPassword(encode);
    }

    private void saveAccountData(){
        AppInstances.getAccountImpl().saveToPreference();
    }
}
