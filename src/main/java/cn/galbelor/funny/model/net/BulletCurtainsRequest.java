/*
 * Posts to review_curtains with the common parameters plus aid and t. The reply goes through the
 * envelope handling inherited from JsonPostRequest.
 */
package cn.galbelor.funny.model.net;

import cn.galbelor.funny.background.utils.ServerConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 弹幕
 */
public class BulletCurtainsRequest extends JsonPostRequest {

    public BulletCurtainsRequest(JSONObject params, PostSuccessListener<JSONObject> listener, PostErrorListener errorListener) {
        super("http://m1.api.example/article/review_curtains", params, listener, errorListener);
    }

    public static JSONObject createParams(long aid, long t) {
        JSONObject jsonObject = ServerConfig.commonParams();
        try {
            jsonObject.put("aid", aid);
            // If put throws, the trace is printed and the object is returned without the keys that
            // were not yet added.
            jsonObject.put("t", t);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
