/*
 * Sends the body as a UTF-8 POST on the worker thread and turns the reply into m_result; run()
 * makes one post, and subclasses can call post() more than once, each call writing a new outcome
 * into the same result.
 */
package cn.cydevex.netlib;

import cn.cydevex.util.file.FileEx;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * POSTs a JSON body and reads the reply envelope {"ret":1,"msg":"...","data":{...}}: ret 1 is
 * success with data as m_result._data; any other ret is m_result._errorCode with msg as errMsg().
 */
public class PostTask extends HttpTask {
    protected final JSONObject _body;

    public PostTask(String url, HttpEngine engine, JSONObject body, Listener listener) {
        super(url, engine, listener);
        _body = body;
    }

    @Override
    protected void run() {
        post(_url, _body);
    }

    /**
     * Fills m_result from the reply; true on success.
     */
    protected boolean post(String url, JSONObject body) {
        HttpURLConnection conn = null;
        try {
            conn = open(url);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // checkStatus has already recorded a status other than 200 as the error, so the reply
            // body is not read.
            if (checkStatus(conn)) {
                JSONObject reply = new JSONObject(FileEx.readText(conn.getInputStream(), "UTF-8"));
                // getInt throws JSONException when ret is missing or not a number, which ends in
                // the kErrorData branch; a missing msg stays null rather than empty.
                int ret = reply.getInt("ret");
                String msg = reply.optString("msg", null);
                if (ret == 1) {
                    // A ret 1 reply with no data object still succeeds, because setSucc puts an
                    // empty object in its place.
                    setSucc(reply.optJSONObject("data"), msg);
                } else {
                    setError(ret, msg);
                }
            }
        } catch (IOException e) {
            setError(kErrorNetwork, kMsgNetwork);
        } catch (JSONException e) {
            setError(kErrorData, "数据解析失败");
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Callers such as LoginTask use this to stop after a failed first request.
        return m_result._succ;
    }
}
