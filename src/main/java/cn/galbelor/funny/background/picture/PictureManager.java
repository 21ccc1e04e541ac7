/*
 * Hands out Picture objects by type and ID, and placeholder bitmaps by type.
 */
package cn.galbelor.funny.background.picture;

import android.graphics.Bitmap;

public interface PictureManager {
    Picture getPicture(Picture.Type type, long picID);
    Bitmap getLoadingBitmap(Picture.Type type);
}
