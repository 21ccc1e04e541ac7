/*
 * A Volley request that decodes the reply body as text and reads it with Gson into the class given
 * at construction. It hands the result to the success listener. A bad charset or bad JSON becomes
 * a ParseError on the error path.
 */
package cn.galbelor.funny.model.net;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

/**
 * A request whose reply is read by Gson into the given class.
 */
public class GsonRequest<T> extends Request<T> {
    private final Gson mGson = new Gson();
    private final Class<T> mClazz;
    private final Response.Listener<T> mListener;

    public GsonRequest(String url, int method, Class<T> clazz, Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mClazz = clazz;
        mListener = listener;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the reply's Content-Type header; Volley's default is used
            // when none is named.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // The cache headers let Volley's cache store this reply under its own freshness rules.
            return Response.success(mGson.fromJson(json, mClazz), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            // Both decode failures reach the error listener the same way, as a ParseError that
            // wraps the cause.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // Volley calls this with the parsed object on the thread its queue delivers responses to.
        mListener.onResponse(response);
    }
}
