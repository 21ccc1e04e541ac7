package cn.cydevex.util.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

public class Util {

    /**
     * Decodes the file, halving its size until the longer side is at most maxSideLen.
     *
     * @return null when the file can't be decoded
     */
    public static Bitmap loadImage(String path, int maxSideLen) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int side = Math.max(options.outWidth, options.outHeight);
        int sample = 1;
        while (side / sample > maxSideLen) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The centre square of the bitmap cut to a circle.
     *
     * @param recycleSrc recycle the given bitmap afterwards
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap, boolean recycleSrc) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int side = Math.min(width, height);
        Bitmap output = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawCircle(side / 2f, side / 2f, side / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        Rect src = new Rect((width - side) / 2, (height - side) / 2, (width + side) / 2, (height + side) / 2);
        canvas.drawBitmap(bitmap, src, new Rect(0, 0, side, side), paint);
        if (recycleSrc) {
            bitmap.recycle();
        }
        return output;
    }
}
