package cn.galbelor.funny.background.account;

import cn.cydevex.netlib.PostTask;
import cn.cydevex.util.StringUtil;
import cn.galbelor.funny.background.AppInstances;
import cn.galbelor.funny.background.utils.ServerConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers a member with a verified phone number. The reply is the one of /account/login, so the
 * new member is logged in the way UserLoginTask does it.
 */
public class UserRegisterTask extends UserLoginTask {
    public interface OnRegisterFinishedListener extends OnLoginFinishedListener {
    }

    private UserRegisterFields fields;

    public UserRegisterTask(UserRegisterFields fields, OnRegisterFinishedListener l) {
        super(fields.getPhone(), fields.getPassword(), l);
        this.fields = fields;
    }

    @Override
    public void execute() {
        JSONObject body = new JSONObject();
        try {
            body.put("phone", phone);
            body.put("code", fields.getVerifycationCode());
            body.put("pw", StringUtil.encodePassword(password));
            body.put("name", fields.getNickname());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ServerConfig.fillHeaderInfo(body);
        String url = ServerConfig.urlWithSuffix("/account/register");
        task = new PostTask(url, AppInstances.getHttpEngine(), body, this);
        task.execute();
    }
}
