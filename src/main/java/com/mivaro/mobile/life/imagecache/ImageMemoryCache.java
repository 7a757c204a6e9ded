package com.mivaro.mobile.life.imagecache;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * In-memory LRU cache of decoded bitmaps keyed by URL, sized to 1/8 of the app's memory class.
 * LruCache is synchronized, so worker threads may share it.
 */
public class ImageMemoryCache {

    private final LruCache<String, Bitmap> mLruCache;

    public ImageMemoryCache(Context context) {
        int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        int cacheSize = 1024 * 1024 * memClass / 8;
        mLruCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
    }

    /**
     * The cached bitmap, or null on a miss.
     */
    public Bitmap getBitmapFromCache(String url) {
        return mLruCache.get(url);
    }

    /**
     * Null bitmaps are ignored (the worker passes one when its task was cancelled).
     */
    public void addBitmapToCache(String url, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        mLruCache.put(url, bitmap);
    }
}
