/*
 * Each of the three public calls builds a JSON body and passes it to the private execute. That
 * method adds the header fields, resolves the path against the server URL and starts a PostTask.
 * Each call wraps its listener in an anonymous HttpTask.Listener that unpacks the success flag and
 * the error message, plus, for post and reply, the comment built by commentOf. The manager holds
 * no fields, and every listener is called without a null check, so each must be non-null.
 */
package cn.galbelor.funny.background.comment;

import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.PostTask;
import cn.galbelor.funny.background.AppInstances;
import cn.galbelor.funny.background.data.Comment;
import cn.galbelor.funny.background.utils.ServerConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts, replies to and deletes comments. Each request carries the header fields; a post or reply
 * answers with the new comment as its data.
 */
public class CommentTaskManager {

    public interface OnPostFinishedListener {
        void postFinished(boolean res, String message, Comment comment);
    }

    public interface OnReplyFinishedListener {
        void replyFinished(boolean res, String message, Comment comment);
    }

    /**
     * position is the one given to deleteComment, handed back as it was.
     */
    public interface OnDeleteFinishedListener {
        void deleteFinished(boolean res, int position, String message);
    }

    public void postComment(long articleID, String content, final OnPostFinishedListener listener) {
        JSONObject body = new JSONObject();
        try {
            body.put("aid", articleID);
            body.put("review", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // errMsg() is passed whatever the outcome; only the comment depends on success, through
        // commentOf.
        execute("/article/post_review", body, new HttpTask.Listener() {
            @Override
            public void onTaskFinish(HttpTask task) {
                listener.postFinished(task.m_result._succ, task.m_result.errMsg(), commentOf(task));
            }
        });
    }

    public void replyComment(long articleID, long sourceCommentID, String content, final OnReplyFinishedListener listener) {
        JSONObject body = new JSONObject();
        try {
            body.put("aid", articleID);
            body.put("sid", sourceCommentID);
            body.put("review", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        execute("/article/reply_review", body, new HttpTask.Listener() {
            @Override
            public void onTaskFinish(HttpTask task) {
                listener.replyFinished(task.m_result._succ, task.m_result.errMsg(), commentOf(task));
            }
        });
    }

    /**
     * position is never sent to the server; it is captured only so the callback can pass it on,
     * for example to NewCommentList.deleteComment(position) to drop that row.
     */
    public void deleteComment(long commentID, final int position, final OnDeleteFinishedListener listener) {
        JSONObject body = new JSONObject();
        try {
            body.put("id", commentID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        execute("/article/delete_review", body, new HttpTask.Listener() {
            @Override
            public void onTaskFinish(HttpTask task) {
                listener.deleteFinished(task.m_result._succ, position, task.m_result.errMsg());
            }
        });
    }

    private void execute(String path, JSONObject body, HttpTask.Listener listener) {
        // Runs after each caller has put its own keys, so the header fields join the same body.
        ServerConfig.fillHeaderInfo(body);
        new PostTask(ServerConfig.urlWithSuffix(path), AppInstances.getHttpEngine(), body, listener).execute();
    }

    /**
     * The comment a successful post or reply answered with, or null after a failure.
     */
    private static Comment commentOf(HttpTask task) {
        // The comment is built from the reply's whole data object.
        return task.m_result._succ ? new Comment(task.m_result._data) : null;
    }
}
