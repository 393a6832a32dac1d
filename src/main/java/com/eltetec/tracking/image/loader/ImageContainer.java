/*
 * What a load hands its target: the bitmap once loaded, and cancelRequest.
 */
package com.eltetec.tracking.image.loader;

import android.graphics.Bitmap;

import java.util.HashMap;

public class ImageContainer {

    private final ImageLoader loader;
    /**
     * Package-visible so batch delivery can set the loaded bitmap.
     */
    Bitmap bitmap;
    private final String cacheKey;
    final ImageListener listener;

    public ImageContainer(ImageLoader loader, Bitmap bitmap, String requestUrl, String cacheKey,
                          ImageListener listener) {
        this.loader = loader;
        this.bitmap = bitmap;
        this.cacheKey = cacheKey;
        this.listener = listener;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * A finished batch waits in deliveredRequests until batch delivery runs, so both maps are
     * searched; removing this container keeps it from being delivered, and the last one out
     * cancels the request and drops the batch.
     */
    public void cancelRequest() {
        if (listener == null) {
            return;
        }
        HashMap<String, BatchedImageRequest> batches = loader.pendingRequests;
        if (!batches.containsKey(cacheKey)) {
            batches = loader.deliveredRequests;
        }
        BatchedImageRequest batch = batches.get(cacheKey);
        if (batch != null && batch.removeContainer(this)) {
            batches.remove(cacheKey);
        }
    }
}
