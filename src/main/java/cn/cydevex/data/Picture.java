/*
 * Declares a downloadable picture with an ID and cache path: callers start or cancel a download,
 * register listeners told of success or a failure message, then read its bitmap or loading-flag
 * bitmap.
 */
package cn.cydevex.data;

import android.graphics.Bitmap;

public interface Picture {

    public interface PictureDownloadListener {
        void onPictureDownloadFinish(Picture picture, boolean isDownloadSuccess,
                                     String failedMsg);
    }

    String cachePath();

    void download(boolean hasCache);

    void cancelDownload();

    void registerPictureDownloadListener(PictureDownloadListener listener);

    void unregisterPictureDownloadListener(PictureDownloadListener listener);

    boolean isDownloaded();

    Bitmap getBitmap();

    Bitmap getLoadingFlagBitmap();

    long getPictureID();
}
