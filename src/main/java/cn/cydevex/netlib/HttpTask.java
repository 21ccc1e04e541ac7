package cn.cydevex.netlib;

import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One request. execute() hands it to its engine; run() does the request on a worker thread and
 * fills m_result; the listener gets the task on the main thread unless it was cancelled first.
 */
public abstract class HttpTask {

    public interface Listener {
        void onTaskFinish(HttpTask task);
    }

    /**
     * _errorCode is the reply's "ret" when the server refused, the HTTP status when it was not 200,
     * or kErrorNetwork / kErrorData when no reply could be read.
     */
    public static class Result {
        public boolean _succ;
        public int _errorCode;
        public JSONObject _data;
        String _errMsg;

        public String errMsg() {
            return _errMsg;
        }
    }

    public static final int kErrorNetwork = -1000;
    public static final int kErrorData = -1001;
    protected static final String kMsgNetwork = "网络连接失败";

    private static final int kTimeoutMs = 15000;

    public final Result m_result = new Result();

    protected final String _url;
    private final HttpEngine _engine;
    private final Listener _listener;
    private volatile boolean _cancelled;
    // Set by the manager that queued this task.
    HttpTaskManager _manager;

    protected HttpTask(String url, HttpEngine engine, Listener listener) {
        _url = url;
        _engine = engine;
        _listener = listener;
    }

    public void execute() {
        _engine.run(this);
    }

    /**
     * A waiting task leaves its manager's queue; a running one ends without a callback. Does
     * nothing to a finished task.
     */
    public void cancel() {
        _cancelled = true;
        if (_manager != null) {
            _manager.removeWaiting(this);
        }
    }

    /**
     * @return true only when the task was still queued in a manager and is now removed
     */
    public boolean cancelIfWaiting() {
        if (_manager != null && _manager.removeWaiting(this)) {
            _cancelled = true;
            return true;
        }
        return false;
    }

    protected boolean isCancelled() {
        return _cancelled;
    }

    protected HttpEngine engine() {
        return _engine;
    }

    protected HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(kTimeoutMs);
        conn.setReadTimeout(kTimeoutMs);
        return conn;
    }

    /**
     * Records a status other than 200 as the error; true when it was 200.
     */
    protected boolean checkStatus(HttpURLConnection conn) throws IOException {
        int status = conn.getResponseCode();
        if (status != HttpURLConnection.HTTP_OK) {
            setError(status, "服务器错误(" + status + ")");
            return false;
        }
        return true;
    }

    protected void setError(int errorCode, String errMsg) {
        m_result._succ = false;
        m_result._errorCode = errorCode;
        m_result._errMsg = errMsg;
    }

    protected void setSucc(JSONObject data, String msg) {
        m_result._succ = true;
        m_result._data = data != null ? data : new JSONObject();
        m_result._errMsg = msg;
    }

    /**
     * Runs on a worker thread.
     */
    protected abstract void run();

    void onFinish() {
        if (_manager != null) {
            _manager.onTaskEnd(this);
        }
        if (!_cancelled && _listener != null) {
            _listener.onTaskFinish(this);
        }
    }
}
