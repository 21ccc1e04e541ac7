/*
 * Posts a body holding only the header fields to /account/guest_register. On success, onTaskFinish
 * writes the returned token into the shared AccountImpl and saves it, then tells the listener if
 * there is one.
 */
package cn.galbelor.funny.background.account;

import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.PostTask;
import cn.galbelor.funny.background.AppInstances;
import cn.galbelor.funny.background.utils.ServerConfig;

import org.json.JSONObject;

/**
 * Registers this device as a guest. A guest keeps user id 0 and the guest flag; only the token
 * from the reply is stored.
 */
public class GuestRegisterTask implements HttpTask.Listener {
    public interface OnRegisterFinishedListener {
        public void onRegisterFinished(boolean succ, String errMsg);
    }

    /**
     * May be null.
     */
    private OnRegisterFinishedListener l;

    /**
     * Holds the PostTask made by execute; it is null until then.
     */
    HttpTask task;

    public GuestRegisterTask(OnRegisterFinishedListener l) {
        this.l = l;
    }

    public void execute() {
        JSONObject body = new JSONObject();
        ServerConfig.fillHeaderInfo(body);
        HttpEngine engine = AppInstances.getHttpEngine();
        String url = ServerConfig.urlWithSuffix("/account/guest_register");
        task = new PostTask(url, engine, body, this);
        task.execute();
    }

    @Override
    public void onTaskFinish(HttpTask task) {
        if (task.m_result._succ) {
            AccountImpl account = AppInstances.getAccountImpl();
            // optString does not throw when the reply lacks "token"; whatever it returns is stored
            // as the token.
            account.setToken(task.m_result._data.optString("token"));
            // Saving comes before the listener runs, so the token is already persisted when the
            // caller hears of success.
            account.saveToPreference();
            if (l != null) {
                l.onRegisterFinished(true, null);
            }
        } else {
            // Failure leaves the stored account untouched; only the error message is passed on.
            if (l != null) {
                l.onRegisterFinished(false, task.m_result.errMsg());
            }
        }
    }
}
