/*
 * Bounds the LRU cache by the total bytes of its bitmaps rather than by entry count, matching
 * BitmapCache's byte budget.
 */
package com.prisario.music.model.image;

import android.graphics.Bitmap;
import android.util.LruCache;

final class BitmapLruCache extends LruCache {

    BitmapLruCache(BitmapCache bitmapCache, int cacheSize) {
        super(cacheSize);
    }

    @Override
    protected final int sizeOf(Object key, Object value) {
        return ((Bitmap) value).getByteCount();
    }
}
