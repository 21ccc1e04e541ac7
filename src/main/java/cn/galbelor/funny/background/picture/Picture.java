/*
 * Defines an image identified by a kind and a numeric ID that is downloaded on demand into a local
 * cache path. Listeners learn when a download ends, and bitmaps are read back from that cache.
 */
package cn.galbelor.funny.background.picture;

import android.graphics.Bitmap;

public interface Picture {
    interface PictureDownloadListener {
        void onPictureDownloadFinish(Picture picture, boolean succ, String errMsg);
    }

    enum Type {
        kAvatar,
        kWebPicSmall,
        kWebPicBig,
        kArticleList,
        kPubAvatar,
        kPubAvatar_120,
        kCategoryCover,
    }

    void registerPictureDownloadListener(PictureDownloadListener listener);
    void unregisterPictureDownloadListener(PictureDownloadListener listener);

    String cachePath();
    Bitmap getBitmap();
    Bitmap getDefaultBitmap();

    void download(boolean isPrior);
    void cancelDownload();

    boolean isDownloaded();
    long getID();
    Type getType();
}
