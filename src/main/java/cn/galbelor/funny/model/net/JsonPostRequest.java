/*
 * Base for the app's JSON POST calls. It sends a JSONObject body, which defaults to
 * ServerConfig.commonParams(), and parses the reply into a JSONObject. It then unwraps the server
 * envelope: when ret is 1, the data object goes to PostSuccessListener; otherwise msg is wrapped
 * in an XCError for PostErrorListener. Network and parse failures also reach PostErrorListener as
 * XCError. Subclasses fix the URL and build their parameters with static createParams helpers.
 */
package cn.galbelor.funny.model.net;

import cn.galbelor.funny.background.utils.ServerConfig;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonPostRequest extends JsonObjectRequest {

    /**
     * This is the ret value that marks a successful server reply.
     */
    public static final int RESULT_SUCCESS = 1;

    public interface PostSuccessListener<T> {
        public void onResponse(T response);
    }

    public interface PostErrorListener {
        public void onErrorResponse(final XCError error);
    }

    public JsonPostRequest(String url, final PostSuccessListener<JSONObject> listener, final PostErrorListener errorListener) {
        this(url, ServerConfig.commonParams(), listener, errorListener);
    }

    public JsonPostRequest(String url, JSONObject jsonRequest, final PostSuccessListener<JSONObject> listener, final PostErrorListener errorListener) {
        super(Method.POST, url, jsonRequest, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String jsonStr = response.toString();
                // In an untyped map, Gson turns every JSON number into a Double. So ret comes back
                // as 1.0, and the comparison unboxes it, making 1.0 == 1 true.
                Map<String, Object> json = new Gson().fromJson(jsonStr, new TypeToken<HashMap<String, Object>>() {
                }.getType());
                Double ret = (Double) json.get("ret");
                if (ret == RESULT_SUCCESS) {
                    JSONObject data = null;
                    try {
                        // If data is missing or is not an object, the exception is printed and the
                        // success listener receives null.
                        data = response.getJSONObject("data");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (listener != null) {
                        listener.onResponse(data);
                    }
                } else {
                    // Any ret other than 1 takes this branch. The server's msg text becomes the
                    // error message.
                    XCError xcError = new XCError((String) json.get("msg"));
                    if (errorListener != null) {
                        errorListener.onErrorResponse(xcError);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport failures and failures from parseNetworkResponse reach the same
                // errorListener as server-side errors. Only the message tells them apart.
                final XCError xcError = new XCError(error.getMessage());
                if (errorListener != null) {
                    errorListener.onErrorResponse(xcError);
                }
            }
        });
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Response result = null;
        try {
            // The charset comes from the Content-Type header. Volley falls back to ISO-8859-1 when
            // no charset is given.
            String jsonString =
                    new String(response.data,
                            HttpHeaderParser.parseCharset(response.headers));
            // Cache metadata is taken from the response headers, so Volley caches according to
            // what the server sends.
            result = Response.success(new JSONObject(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Both decoding failures become a ParseError, which Volley delivers to the error
            // listener built in the constructor.
            result = Response.error(new ParseError(e));
        } catch (JSONException je) {
            result = Response.error(new ParseError(je));
        }
        return result;
    }

}
