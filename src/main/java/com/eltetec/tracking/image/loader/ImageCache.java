/*
 * Memory cache of bitmaps by cache key, bounded by their byte counts.
 */
package com.eltetec.tracking.image.loader;

import android.graphics.Bitmap;
import android.util.LruCache;

public class ImageCache {

    private final LruCache<String, Bitmap> cache;

    public ImageCache(int maxBytes) {
        // LruCache weighs each entry by sizeOf, so maxBytes is a byte budget: a 200 x 100
        // ARGB_8888 bitmap costs 80,000 of the 8 << 20 bytes UnityExample gives.
        cache = new LruCache<String, Bitmap>(maxBytes) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
    }

    public Bitmap getBitmap(String key) {
        return cache.get(key);
    }

    public void putBitmap(String key, Bitmap bitmap) {
        cache.put(key, bitmap);
    }
}
