/*
 * Asks the server to issue a verification code for a phone number and hands the returned hash to a
 * listener, to be checked later with Account.verificationCodeCompare(). execute() builds a JSON
 * body from the phone, the type's short name and the current token, picks the endpoint by type,
 * and posts it with this object as the completion listener. onTaskFinish() maps the result to one
 * of three outcomes: success with the hash, too frequent, or another error.
 */
package cn.galbelor.funny.background.account;

import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.PostTask;
import cn.galbelor.funny.background.AppInstances;
import cn.galbelor.funny.background.utils.ServerConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class GetVerifyCodeTask implements HttpTask.Listener
{
    public static interface OnGettedFinishedListener
    {
        /***
         * 获取验证码回调
         * @param succeeded     成功获取验证码
         * @param hashCode      哈希值
         * @param isFrequent    获取验证码的次数是否太过于频繁
         * @param errMsg        错误信息
         */
        void onGettedFinished(boolean succeeded, String hashCode, boolean isFrequent,
                              String errMsg);
    }

    private String phone;
    private KVerifyCodeType type;
    private OnGettedFinishedListener listener;
    /**
     * Package-private and set by execute(); AccountTaskImp cancels it when a newer request of this
     * kind starts.
     */
    HttpTask task;

    public GetVerifyCodeTask(String phone, KVerifyCodeType type, OnGettedFinishedListener l)
    {
        this.phone = phone;
        this.type = type;
        listener = l;
    }

    public void execute()
    {
        //<editor-fold desc="组装POST消息">
        JSONObject postJson = new JSONObject();
        try {
            postJson.put("phone",phone);
            // Sends the enum's overridden toString(), which is a short wire name rather than the
            // constant's name.
            postJson.put("type", type.toString());
            String token = AppInstances.getAccount().getToken();
            postJson.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ServerConfig.fillHeaderInfo(postJson);
        //</editor-fold>

        HttpEngine httpEngine = AppInstances.getHttpEngine();
        String postURL = null;
        if (type.equals(KVerifyCodeType.kRegister)) {
            postURL = ServerConfig.urlWithSuffix("/verifycode/register");
        }
        else if (type.equals(KVerifyCodeType.kFindPassword)) {
            postURL = ServerConfig.urlWithSuffix("/verifycode/password");
        }
        else if (type.equals(KVerifyCodeType.kModifyPhoneNumber)) {
            postURL = ServerConfig.urlWithSuffix("/verifycode/update_phone");
        }
        task = new PostTask(postURL, httpEngine, postJson, this);
        task.execute();
    }

    public void onTaskFinish(HttpTask task)
    {
        // A success without a data object calls no listener method. The listener is called without
        // a null check, so it must be non-null.
        if (task.m_result._succ) {
            JSONObject data = task.m_result._data;
            if (data != null) {
                String hashCode = data.optString("hash_code");
                listener.onGettedFinished(true, hashCode, false, null);
            }
        }
        else if (task.m_result._errorCode == -4) {
            // An error code of -4 is the only case reported with isFrequent true. Any other
            // failure reports false; both cases pass the result's error message.
            listener.onGettedFinished(false, null ,true, task.m_result.errMsg());
        }
        else {
            listener.onGettedFinished(false, null,  false, task.m_result.errMsg());
        }
    }

    /***
     * 验证码类型
     */
    public enum  KVerifyCodeType
    {
        kRegister(1),
        kFindPassword(2),
        kModifyPhoneNumber(3);

        /**
         * Returns the numeric code given in the constructor, from 1 to 3, which valueOf(int)
         * searches by.
         */
        public int toInt()
        {
            return value;
        }

        public String toString()
        {
            if (equals(kRegister)) { return "reg";}
            else if (equals(kFindPassword)) { return "pwd"; }
            else if (equals(kModifyPhoneNumber)) { return "bind"; }
            return null;
        }

        /**
         * Overloads the generated valueOf(String) with a linear search by code: valueOf(2) returns
         * kFindPassword and valueOf(7) returns null.
         */
        public static KVerifyCodeType valueOf(int value)
        {
            for (KVerifyCodeType f :KVerifyCodeType.values() ) {
                if (f.toInt() == value) return f;
            }
            return null;
        }

        private int value = 0;
        private KVerifyCodeType(int value)
        {
            this.value = value;
        }
    }

}
