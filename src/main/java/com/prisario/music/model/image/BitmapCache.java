/*
 * Keeps decoded bitmaps in memory, keyed by the request string, within a budget of one eighth of
 * the per-process memory class reported by ActivityManager. The LRU cache measures entries in
 * bytes, so the least recently used bitmaps are evicted once the total passes that budget; clear
 * empties it.
 */
package com.prisario.music.model.image;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Bitmap缓存器
 */
public final class BitmapCache {
    /**
     * 缓存器
     */
    private LruCache cache;

    public BitmapCache(Context context) {
        ActivityManager am = (ActivityManager) (context
                .getSystemService(Context.ACTIVITY_SERVICE));
        //获取系统单个进程的可用VM
        final int memClass = am.getMemoryClass();
        // Example: a memory class of 64 MB gives round(0.125 * 64 * 1024 * 1024) = 8388608 bytes
        // of bitmap data.
        final float ratio = 0.125f;
        //设置缓存
        int cacheSize = Math.round(ratio * memClass * 1024 * 1024);
        cache = new BitmapLruCache(this, cacheSize);
    }

    /**
     * 获取专辑封面
     *
     * @param imageKey ImageRequest.toString()
     * @return Bitmap, 封面
     */
    public final Bitmap getBitmap(String imageKey) {
        Bitmap bitmap = null;
        if (imageKey != null) {
            if (cache != null)
                bitmap = (Bitmap) cache.get(imageKey);
        }
        return bitmap;
    }

    /**
     * 清空缓存, 并回收VM
     */
    public final void clear() {
        if (cache != null)
            cache.evictAll();
        System.gc();
    }

    /**
     * 将单个的bitmap封面成入缓存
     *
     * @param imageKey
     * @param bitmap
     */
    public final synchronized void putBitmap(String imageKey, Bitmap bitmap) {
        // LruCache rejects null keys and values, and the load tasks pass a null bitmap when
        // decoding fails, so both are filtered out here.
        if (imageKey != null && bitmap != null)
            cache.put(imageKey, bitmap);
    }
}
