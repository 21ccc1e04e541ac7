/*
 * Shares one Volley request queue and one image loader across the process. getInstance builds them
 * on the first call. Every later request and image load goes through the same queue. The image
 * loader's memory cache is keyed by URL.
 */
package cn.galbelor.funny.model.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * One Volley request queue and image loader for the process.
 */
public class NetService {
    private static NetService sInstance;
    private final RequestQueue mRequestQueue;
    private final ImageLoader mImageLoader;

    private NetService(Context context) {
        // The application context is used, so the singleton does not keep the first caller's
        // Activity alive.
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
            // With the default sizeOf, LruCache counts entries, so it holds at most 20 bitmaps
            // whatever their byte size. Older ones are dropped first.
            private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    /**
     * Synchronized so that two threads making the first call get one instance. The context passed
     * on later calls is ignored.
     */
    public static synchronized NetService getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NetService(context);
        }
        return sInstance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        mRequestQueue.add(request);
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }
}
