/*
 * Hands an ImageRequest's LoadError to its loader.
 */
package com.eltetec.tracking.image.loader;

import com.eltetec.tracking.internal.network.request.LoadError;

class ImageErrorListener {

    private final ImageLoader loader;
    private final String cacheKey;

    ImageErrorListener(ImageLoader loader, String cacheKey) {
        this.loader = loader;
        this.cacheKey = cacheKey;
    }

    /**
     * Routes the failure to the loader by cache key, since one request serves all containers
     * batched under that key.
     */
    void onErrorResponse(LoadError error) {
        loader.onLoadFailed(cacheKey, error);
    }
}
