package cn.cydevex.netlib;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * GETs a url into localPath. The bytes go to localPath + ".tmp", which is renamed to localPath only
 * when the whole body has arrived and deleted otherwise, so localPath never holds a partial file.
 */
public class DownloadTask extends HttpTask {

    /**
     * Called on the main thread: once with downloadBytes 0 when the reply starts, then each time
     * another percent has arrived, the last time with downloadBytes == totalBytes. totalBytes is
     * the reply's Content-Length; without one (-1) only the first call comes.
     */
    public interface ProgressListener {
        void onDownloadProgressUpdate(int totalBytes, int downloadBytes);
    }

    private final String _localPath;
    private ProgressListener _progressListener;

    public DownloadTask(String url, HttpEngine engine, String localPath, Listener listener) {
        this(url, engine, localPath, null, false, false, listener);
    }

    /**
     * The app passes null, false, false for tag, flag1 and flag2; they have no effect here.
     */
    public DownloadTask(String url, HttpEngine engine, String localPath, Object tag,
                        boolean flag1, boolean flag2, Listener listener) {
        super(url, engine, listener);
        _localPath = localPath;
    }

    public void setProgressListener(ProgressListener listener) {
        _progressListener = listener;
    }

    @Override
    protected void run() {
        File tmp = new File(_localPath + ".tmp");
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            conn = open(_url);
            if (checkStatus(conn)) {
                int total = conn.getContentLength();
                in = conn.getInputStream();
                out = new FileOutputStream(tmp);
                byte[] buf = new byte[8192];
                int done = 0;
                long lastPercent = 0;
                int n;
                notifyProgress(total, 0);
                while (!isCancelled() && (n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    done += n;
                    long percent = total > 0 ? done * 100L / total : 0;
                    if (percent != lastPercent || done == total) {
                        lastPercent = percent;
                        notifyProgress(total, done);
                    }
                }
                out.close();
                out = null;
                if (total >= 0 && done != total) {
                    setError(kErrorNetwork, kMsgNetwork);
                } else if (!isCancelled()) {
                    if (tmp.renameTo(new File(_localPath))) {
                        setSucc(null, null);
                    } else {
                        setError(kErrorData, "文件保存失败");
                    }
                }
            }
        } catch (IOException e) {
            setError(kErrorNetwork, kMsgNetwork);
        } finally {
            close(in);
            close(out);
            if (!m_result._succ) {
                tmp.delete();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void notifyProgress(final int total, final int done) {
        final ProgressListener listener = _progressListener;
        if (listener != null) {
            engine().post(new Runnable() {
                @Override
                public void run() {
                    if (!isCancelled()) {
                        listener.onDownloadProgressUpdate(total, done);
                    }
                }
            });
        }
    }

    private static void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
