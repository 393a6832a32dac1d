/*
 * Hands an ImageRequest's bitmap to its loader.
 */
package com.eltetec.tracking.image.loader;

import android.graphics.Bitmap;

class ImageResponseListener {

    private final ImageLoader loader;
    private final String cacheKey;

    ImageResponseListener(ImageLoader loader, String cacheKey) {
        this.loader = loader;
        this.cacheKey = cacheKey;
    }

    /**
     * Routes the bitmap to the loader by cache key, since one request serves all containers
     * batched under that key.
     */
    void onResponse(Bitmap bitmap) {
        loader.onBitmapLoaded(cacheKey, bitmap);
    }
}
