/*
 * Holds the API host and picture host, and builds URLs and request bodies from them. API calls add
 * a path suffix to the API host; picture downloads add a fixed path with an ID, and sometimes a
 * size, to the picture host. fillHeaderInfo and commonParams add the device and account fields to
 * a JSON request body.
 */
package cn.galbelor.funny.background.utils;

import cn.cydevex.util.Util;
import cn.galbelor.funny.background.AppController;
import cn.galbelor.funny.background.AppInstances;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's addresses and the header fields that every request body carries.
 */
public class ServerConfig {
    private static final String kApiHost = "http://m1.api.example";
    private static final String kPictureHost = "http://file1.pictures.example";

    public static String urlWithSuffix(String suffix) {
        return kApiHost + suffix;
    }

    /**
     * The same fields that GsonPostRequest puts: app version, device type 0, device id, network
     * type (1 wifi, 2 other), user id, channel and token.
     */
    public static void fillHeaderInfo(JSONObject jo) {
        AppController app = AppController.instance();
        try {
            // Each put comes from the live app and account, so it reads the current user ID and
            // token at call time, not when the body is sent.
            jo.put("h_av", Util.getAppVersionName(app));
            jo.put("h_dt", 0);
            jo.put("h_did", app.deviceID());
            // Any wifi connection gives 1; every other state gives 2, including no connection.
            jo.put("h_nt", cn.cydevex.netlib.Util.isWifiConnected(app) ? 1 : 2);
            // If one of these puts throws a JSONException, the trace is printed and the fields
            // after it are not added. The caller still gets the object with whatever was added
            // before.
            jo.put("h_m", AppInstances.getAccount().getUserId());
            jo.put("h_ch", app.packageChannel());
            jo.put("token", AppInstances.getAccount().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A new JSONObject that already holds the header fields; callers add their own keys to it.
     */
    public static JSONObject commonParams() {
        JSONObject jo = new JSONObject();
        fillHeaderInfo(jo);
        return jo;
    }

    public static String downloadAvatarUrl(long id) {
        return kPictureHost + "/account/avatar/id/" + id;
    }

    /**
     * The big, small and list variants differ only in the size segment after the picture ID.
     */
    public static String downloadArticleBigPic(long id) {
        return kPictureHost + "/article/pic/id/" + id + "/sz/big";
    }

    public static String downloadArticleSmallPic(long id) {
        return kPictureHost + "/article/pic/id/" + id + "/sz/small";
    }

    public static String downloadArticleInList(long id) {
        return kPictureHost + "/article/pic/id/" + id + "/sz/list";
    }

    public static String downloadPubAvatar(long id) {
        return kPictureHost + "/pubaccount/avatar/id/" + id;
    }

    public static String downloadPubAvatar_120(long id) {
        return kPictureHost + "/pubaccount/avatar/id/" + id + "/sz/120";
    }

    public static String downloadCategoryCoverUrl(long id) {
        return kPictureHost + "/category/cover/id/" + id;
    }
}
