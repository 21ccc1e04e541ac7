/*
 * Caches PictureImpl instances weakly by type and ID, so callers asking for the same image share
 * one object, its listeners and its pending download while any caller still holds it. Cleared
 * references land in a reference queue, and getPicture checks it to prune dead map entries.
 * Placeholder bitmaps are decoded per type and also held weakly.
 */
package cn.galbelor.funny.background.picture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.cydevex.netlib.HttpTaskManager;
import cn.cydevex.util.LogEx;
import cn.galbelor.funny.R;
import cn.galbelor.funny.background.AppController;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PictureManagerImpl extends HttpTaskManager implements PictureManager {

    private final ReferenceQueue<PictureImpl> _cleanQueue = new ReferenceQueue<PictureImpl>();
    private final HashMap<String, WeakReference<PictureImpl>> _caches = new HashMap<String, WeakReference<PictureImpl>>();
    private final HashMap<Picture.Type, WeakReference<Bitmap>> _defaultBitmaps = new HashMap<Picture.Type, WeakReference<Bitmap>>();

    public PictureManagerImpl() {
        super(2);
    }

    /**
     * Type ordinal followed by the ID, e.g. kWebPicBig (ordinal 2) with ID 15 gives "215".
     */
    private static String keyWith(Picture.Type type, long picID) {
        return Integer.toString(type.ordinal()) + picID;
    }

    private void checkReference() {
        // 如果有无效的ref, 清除无效的缓存
        if (_cleanQueue.poll() != null) {
            while (_cleanQueue.poll() != null) {}

            final ArrayList<String> cleanKeys = new ArrayList<String>();
            final Set<Map.Entry<String, WeakReference<PictureImpl>>> entries = _caches
                    .entrySet();
            for (Map.Entry<String, WeakReference<PictureImpl>> item : entries) {
                if (item.getValue().get() == null) {
                    cleanKeys.add(item.getKey());
                }
            }
            LogEx.i("clean count: " + cleanKeys.size());
            for (String key : cleanKeys) {
                _caches.remove(key);
            }
        }
    }

    @Override
    public Picture getPicture(Picture.Type type, long picID) {
        checkReference();
        final String key = keyWith(type, picID);
        final WeakReference<PictureImpl> ref = _caches.get(key);
        PictureImpl picImpl = ref == null ? null : ref.get();
        if (picImpl == null) {
            picImpl = new PictureImpl(type, picID);
            // Registering the reference with _cleanQueue lets checkReference notice when this
            // instance is collected.
            _caches.put(key, new WeakReference<PictureImpl>(picImpl, _cleanQueue));
        }
        return picImpl;
    }

    @Override
    public Bitmap getLoadingBitmap(Picture.Type type) {
        final WeakReference<Bitmap> ref = _defaultBitmaps.get(type);
        Bitmap bitmap = ref == null ? null : ref.get();
        if (bitmap == null) {
            int resID = 0;
            // Only article-list images and official-account avatars have a placeholder; every
            // other type gets null.
            switch (type) {
                case kArticleList:
                    resID = R.drawable.default_article_pic;
                    break;
                case kPubAvatar:
                    resID = R.drawable.default_avatar_official_account;
                    break;
            }

            if (resID != 0) {
                bitmap = BitmapFactory.decodeResource(AppController.instance().getResources(), resID);
                if (bitmap != null) {
                    // Held weakly, so a placeholder shown nowhere can be freed and decoded again
                    // on the next request.
                    _defaultBitmaps.put(type, new WeakReference<Bitmap>(bitmap));
                }
            }
        }

        return bitmap;
    }

}
