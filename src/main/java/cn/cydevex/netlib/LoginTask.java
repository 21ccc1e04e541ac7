package cn.cydevex.netlib;

import cn.cydevex.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Authenticates a member with a one-time nonce, so the stored password digest never travels.
 * <ol>
 * <li>POSTs the given body to nonceUrl; the reply's data holds "nonce" (a string).</li>
 * <li>POSTs to authUrl the same body plus "mid" (the user id), "nonce" (from step 1) and
 * "digest" = StringUtil.toMD5Hex(password + nonce), lower-case MD5 hex, where password is the
 * stored digest StringUtil.encodePassword gave at login (MD5 hex of the plain password).</li>
 * </ol>
 * m_result is step 2's reply (its data holds "token"), or step 1's when that fails.
 */
public class LoginTask extends PostTask {
    private final String _authUrl;
    private final long _userId;
    private final String _password;

    public LoginTask(String nonceUrl, String authUrl, HttpEngine engine, long userId,
                     String password, JSONObject body, Listener listener) {
        super(nonceUrl, engine, body, listener);
        _authUrl = authUrl;
        _userId = userId;
        _password = password;
    }

    @Override
    protected void run() {
        if (!post(_url, _body) || isCancelled()) {
            return;
        }
        String nonce = m_result._data.optString("nonce");
        try {
            _body.put("mid", _userId);
            _body.put("nonce", nonce);
            _body.put("digest", StringUtil.toMD5Hex(_password + nonce));
        } catch (JSONException e) {
            setError(kErrorData, e.getMessage());
            return;
        }
        post(_authUrl, _body);
    }
}
