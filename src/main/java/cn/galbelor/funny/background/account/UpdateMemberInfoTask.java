/*
 * Posts a token to the member info endpoint. When the reply carries a positive "mid", it writes
 * that id and the parsed member info into the shared account and persists it. The listener gets
 * one of three outcomes: success, a parse failure when "mid" is missing or not positive, or the
 * server's error message.
 */
package cn.galbelor.funny.background.account;

import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.PostTask;
import cn.galbelor.funny.background.AppInstances;
import cn.galbelor.funny.background.utils.ServerConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateMemberInfoTask implements HttpTask.Listener {

    public interface OnUpdateMemeberInfoListener{
        public void onMemberInfoUpdateFinished(boolean succ, String errorMsg);
    }

    String token;
    HttpTask task;
    OnUpdateMemeberInfoListener l;

    public UpdateMemberInfoTask(String token, OnUpdateMemeberInfoListener l){
        this.token = token;
        this.l = l;
    }

    public void execute(){
        JSONObject body = new JSONObject();
        try {
            body.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ServerConfig.fillHeaderInfo(body);
        HttpEngine engine = AppInstances.getHttpEngine();
        String url = ServerConfig.urlWithSuffix("/account/member_info");
        task = new PostTask(url, engine, body, this);
        task.execute();
    }

    @Override
    public void onTaskFinish(HttpTask task) {
        if (task.m_result._succ){
            JSONObject data = task.m_result._data;
            // A "mid" that is 0, negative or absent counts as unreadable, and the account is left
            // untouched.
            if (parseBasicAccountInfo(data)){
                changeAccountData(data);
                saveAccountData();
                // The listener is called here without a null check, so one must be given to the
                // constructor.
                l.onMemberInfoUpdateFinished(true, null);
            } else{
                l.onMemberInfoUpdateFinished(false, "数据解析失败");
            }
        }else{
            l.onMemberInfoUpdateFinished(false, task.m_result.errMsg());
        }
    }

    private boolean parseBasicAccountInfo(JSONObject body){
        // optLong returns 0 when the value is missing or not numeric. For example, {"mid": 57}
        // passes and {} fails.
        return body.optLong("mid") > 0;
    }

    private void changeAccountData(JSONObject body){
        long uid = body.optLong("mid");
        AccountImpl account = AppInstances.getAccountImpl();

        account.setUserId(uid);
        account.parseMemberInfo(body);
    }

    private void saveAccountData(){
        AppInstances.getAccountImpl().saveToPreference();
    }
}
