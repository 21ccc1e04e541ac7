/*
 * Posts to the article like endpoint. The body is the common parameters plus the article id aid,
 * and the reply is unwrapped by JsonPostRequest.
 */
package cn.galbelor.funny.model.net;

import cn.galbelor.funny.background.utils.ServerConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class UpArticleRequest extends JsonPostRequest {

    public UpArticleRequest(JSONObject params, PostSuccessListener<JSONObject> listener, PostErrorListener errorListener) {
        super("http://m1.api.example/article/like", params, listener, errorListener);
    }

    public static JSONObject createParams(long aid) {
        JSONObject jsonObject = ServerConfig.commonParams();
        try {
            // If put throws, the trace is printed and the parameters are returned without aid.
            jsonObject.put("aid", aid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
