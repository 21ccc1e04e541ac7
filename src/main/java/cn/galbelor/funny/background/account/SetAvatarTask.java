/*
 * Reads the whole picture file into memory and sends it Base64-encoded, with the header fields, to
 * /account/update_avatar. On success it refreshes the shared AccountImpl from the reply's member
 * data and saves it. If the file can't be read, the listener is told at once and no request is
 * sent.
 */
package cn.galbelor.funny.background.account;

import android.util.Base64;

import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.PostTask;
import cn.cydevex.util.file.FileEx;
import cn.galbelor.funny.background.AppInstances;
import cn.galbelor.funny.background.utils.ServerConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Uploads a picture file as the member's avatar and stores the avatar id that the server gives it.
 */
public class SetAvatarTask implements HttpTask.Listener {
    public interface OnSetAvatarFinishListener {
        public void onSetAvatarFinish(boolean succ, String errMsg);
    }

    private String localFilePath;
    /**
     * Called without a null check, so it must be non-null.
     */
    private OnSetAvatarFinishListener l;

    /**
     * Set by execute only once the file has been read; it stays null after a read failure.
     */
    private HttpTask task;

    public SetAvatarTask(String localFilePath, OnSetAvatarFinishListener l) {
        this.localFilePath = localFilePath;
        this.l = l;
    }

    public void execute() {
        byte[] picture;
        try {
            // readBytes closes the stream itself, whether reading succeeds or fails. A missing
            // file fails in the FileInputStream constructor, and that IOException is caught as
            // well.
            picture = FileEx.readBytes(new FileInputStream(localFilePath));
        } catch (IOException e) {
            l.onSetAvatarFinish(false, "读取图片失败");
            return;
        }
        JSONObject body = new JSONObject();
        ServerConfig.fillHeaderInfo(body);
        try {
            // NO_WRAP keeps the encoded picture free of line breaks inside the JSON string.
            body.put("avatar", Base64.encodeToString(picture, Base64.NO_WRAP));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpEngine engine = AppInstances.getHttpEngine();
        String url = ServerConfig.urlWithSuffix("/account/update_avatar");
        task = new PostTask(url, engine, body, this);
        task.execute();
    }

    @Override
    public void onTaskFinish(HttpTask task) {
        if (task.m_result._succ) {
            JSONObject data = task.m_result._data;
            AccountImpl account = AppInstances.getAccountImpl();
            // The user id is set from "mid" before parseMemberInfo reads the rest of the data;
            // optLong gives 0 when the key is absent.
            account.setUserId(data.optLong("mid"));
            account.parseMemberInfo(data);
            account.saveToPreference();
            l.onSetAvatarFinish(true, null);
        } else {
            l.onSetAvatarFinish(false, task.m_result.errMsg());
        }
    }
}
