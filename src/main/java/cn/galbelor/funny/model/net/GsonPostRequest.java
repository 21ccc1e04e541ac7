/*
 * Sends a POST whose response type is T. The body is not a set of form fields but the JSON form of
 * a map of client metadata. commonInit fills that map once at construction with app version,
 * device id, network type, user id, channel and token. getBody serialises the map as JSON, while
 * getHeaders returns only what the superclass supplies.
 */
package cn.galbelor.funny.model.net;

import cn.cydevex.util.Util;
import cn.galbelor.funny.background.AppController;
import cn.galbelor.funny.background.AppInstances;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class GsonPostRequest<T> extends GsonRequest<T> {
    private Map<String, String> mHeaders;

    public GsonPostRequest(String url, Class<T> clazz, Map<String, String> headers,
                           Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(url, Method.POST, clazz, listener, errorListener);
        // The map passed in is kept by reference, so commonInit's puts also change the caller's
        // map.
        mHeaders = headers;

        commonInit();
    }
    private void commonInit() {
        String appVer = Util.getAppVersionName(AppController.instance());
        boolean isWifi = cn.cydevex.netlib.Util.isWifiConnected(AppController.instance());

        if (mHeaders == null) {
            mHeaders = new HashMap<>();
        }
        mHeaders.put("h_av", appVer);
        mHeaders.put("h_dt", String.valueOf(0));
        mHeaders.put("h_did", AppController.instance().deviceID());
        // Network type is encoded as 1 for Wi-Fi and 2 for anything else, sent as text.
        mHeaders.put("h_nt", (isWifi ? 1 : 2) + "");
        // The user id is joined with an empty string so the map holds only strings.
        mHeaders.put("h_m", AppInstances.getAccount().getUserId() + "");
        mHeaders.put("h_ch", AppController.instance().packageChannel());
        mHeaders.put("token", AppInstances.getAccount().getToken());
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        byte[] body = null;
        Gson g = new Gson();
        String strBody = g.toJson(mHeaders);
        if (null == strBody) {
            body = super.getBody();
        } else {
            // The map becomes a flat JSON object such as {"h_nt":"1",...}. getBytes uses the
            // platform default charset.
            body = strBody.getBytes();
        }
        return body;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return super.getHeaders();
    }

}
