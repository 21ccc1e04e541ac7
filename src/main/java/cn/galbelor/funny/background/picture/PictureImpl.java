/*
 * Implements a single image whose type and ID map to a server URL, a cache file path and a largest
 * decode side. getBitmap serves a weakly held bitmap and rebuilds it after the garbage collector
 * drops it, from the cache file or, for non-positive IDs, from a bundled default. download queues
 * at most one DownloadTask on the shared picture download manager and notifies every registered
 * listener when it ends. Unregistering the last listener withdraws a download that has not started
 * yet.
 */
package cn.galbelor.funny.background.picture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.cydevex.netlib.DownloadTask;
import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.util.image.Util;
import cn.galbelor.funny.R;
import cn.galbelor.funny.background.AppController;
import cn.galbelor.funny.background.AppInstances;
import cn.galbelor.funny.background.utils.ServerConfig;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;

public class PictureImpl implements Picture {
    /**
     * A HashSet ignores a second registration of the same listener, so each listener is notified
     * once per download.
     */
    private final HashSet<PictureDownloadListener> _listeners = new HashSet<PictureDownloadListener>();
    private long _picID;
    private Type _type;
    /**
     * Held weakly so the decoded image can be reclaimed; getBitmap rebuilds it from disk once it
     * is cleared.
     */
    private WeakReference<Bitmap> _bitmap;
    /**
     * Non-null while a download is queued or running, which blocks duplicate downloads.
     */
    private HttpTask _downloadTask;

    public PictureImpl(Type type, long picID) {
        _type = type;
        _picID = picID;
    }

    /**
     * Longest side passed to Util.loadImage: avatars 200, small article images 400, big ones 800,
     * all other types 400.
     */
    private int maxSideLen() {
        int sideLen = 200;
        switch (_type) {
            case kAvatar:
            case kPubAvatar:
            case kPubAvatar_120:
                sideLen = 200;
                break;
            case kWebPicSmall:
                sideLen = 400;
                break;
            case kWebPicBig:
                sideLen = 800;
                break;
            default:
                sideLen = 400;
                break;
        }

        return sideLen;
    }

    private String downloadUrl() {
        String url = null;
        // Each current Type has a case here that passes the ID to the matching ServerConfig
        // builder.
        switch (_type) {
            case kAvatar:
                url = ServerConfig.downloadAvatarUrl(_picID);
                break;
            case kWebPicSmall:
                url = ServerConfig.downloadArticleSmallPic(_picID);
                break;
            case kWebPicBig:
                url = ServerConfig.downloadArticleBigPic(_picID);
                break;
            case kPubAvatar:
                url = ServerConfig.downloadPubAvatar(_picID);
                break;
            case kPubAvatar_120:
                url = ServerConfig.downloadPubAvatar_120(_picID);
                break;
            case kArticleList:
                url = ServerConfig.downloadArticleInList(_picID);
                break;
            case kCategoryCover:
                url = ServerConfig.downloadCategoryCoverUrl(_picID);
                break;
        }
        return url;
    }

    /**
     * Only avatars have a bundled fallback; 0 means none, so getBitmap returns null for other
     * types with non-positive IDs.
     */
    private int defaultResourceID() {
        int resID = 0;
        switch (_type) {
            case kAvatar:
                resID = R.drawable.avatar_default;
                break;
        }
        return resID;
    }

    @Override
    public void registerPictureDownloadListener(PictureDownloadListener listener) {
        _listeners.add(listener);
    }

    @Override
    public void unregisterPictureDownloadListener(PictureDownloadListener listener) {
        _listeners.remove(listener);

        // Withdraws only a task still waiting in the queue; a task already running goes on and
        // calls back to an empty listener set.
        if (_listeners.isEmpty()) {
            cancelWaitingDownload();
        }
    }

    @Override
    public String cachePath() {
        // Path is the type's directory from the path manager followed by the ID, e.g. avatarDir()
        // then 42.
        String path = null;
        switch (_type) {
            case kAvatar:
                path = AppInstances.getPathManager().avatarDir() + _picID;
                break;
            case kWebPicSmall:
                path = AppInstances.getPathManager().webPicDirSmall() + _picID;
                break;
            case kWebPicBig:
                path = AppInstances.getPathManager().webPicDirBig() + _picID;
                break;
            case kPubAvatar:
                path = AppInstances.getPathManager().pubAvatar() + _picID;
                break;
            case kPubAvatar_120:
                path = AppInstances.getPathManager().pubAvatar_120() + _picID;
                break;
            case kArticleList:
                path = AppInstances.getPathManager().articleListPic() + _picID;
                break;
            case kCategoryCover:
                path = AppInstances.getPathManager().categoryCoverDir() + _picID;
                break;
        }

        return path;
    }

    @Override
    public Bitmap getBitmap() {
        Bitmap bitmap = _bitmap == null ? null : _bitmap.get();
        if (bitmap == null) {
            // Positive IDs are server images; zero or negative IDs use the bundled default
            // instead.
            if (_picID > 0) {
                String path = cachePath();
                File file = new File(path);
                // A missing file leaves bitmap null; download is what writes the file.
                if (file.exists()) {
                    // 更新文件时间戳
                    file.setLastModified(System.currentTimeMillis());
                    bitmap = Util.loadImage(path, maxSideLen());
                }
            } else {
                final int id = defaultResourceID();
                if (id != 0) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    bitmap = BitmapFactory.decodeResource(AppController.instance()
                            .getResources(), id);
                }
            }
            if (bitmap != null && Type.kAvatar == _type) {
                // Avatars are rounded after loading, including the bundled default.
                bitmap = Util.toRoundBitmap(bitmap, true);
            }

            if (bitmap != null) {
                // Only successful loads are cached, so a failed load is tried again on the next
                // call.
                _bitmap = new WeakReference<Bitmap>(bitmap);
            }
        }
        return bitmap;
    }

    @Override
    public Bitmap getDefaultBitmap() {
        return AppInstances.getPictureManager().getLoadingBitmap(_type);
    }

    @Override
    public void download(boolean isPrior) {
        // Does nothing while a task is pending or when the ID is not positive.
        if (_downloadTask == null && _picID > 0) {
            String path = cachePath();
            String url = downloadUrl();
            HttpEngine engine = AppInstances.getHttpEngine();
            _downloadTask = new DownloadTask(url, engine, path, new HttpTask.Listener() {
                @Override
                public void onTaskFinish(HttpTask task) {
                    // Cleared before listeners run, so a listener can call download again from its
                    // callback.
                    _downloadTask = null;

                    // The copy lets listeners unregister inside their callback without changing
                    // the set being iterated.
                    ArrayList<PictureDownloadListener> tmpArray = new ArrayList<PictureDownloadListener>(
                            _listeners);
                    for (PictureDownloadListener lst : tmpArray) {
                        lst.onPictureDownloadFinish(PictureImpl.this,
                                task.m_result._succ, task.m_result.errMsg());
                    }
                }
            });
            // isPrior is passed on to the download manager's queue.
            AppInstances.getPictureDownloadManager().addTask(_downloadTask, isPrior);
        }
    }

    @Override
    public void cancelDownload() {
        if (_downloadTask != null) {
            // Unlike cancelWaitingDownload, this also stops a task that is already running.
            _downloadTask.cancel();
            _downloadTask = null;
        }
    }

    private void cancelWaitingDownload() {
        if (_downloadTask != null) {
            // cancelIfWaiting's result decides whether the field is cleared; a task that has
            // started keeps it set.
            if (_downloadTask.cancelIfWaiting()) {
                _downloadTask = null;
            }
        }
    }

    @Override
    public boolean isDownloaded() {
        // True once the cache file exists, whether or not it decodes.
        String path = cachePath();
        return new File(path).exists();
    }

    @Override
    public long getID() {
        return _picID;
    }

    @Override
    public Type getType() {
        return _type;
    }

}
