/*
 * One network request for a cache key and the containers waiting on it.
 */
package com.eltetec.tracking.image.loader;

import android.graphics.Bitmap;

import com.eltetec.tracking.internal.network.request.LoadError;
import com.eltetec.tracking.internal.network.request.Request;

import java.util.ArrayList;

class BatchedImageRequest {

    private final Request request;
    final ArrayList<ImageContainer> containers = new ArrayList<ImageContainer>();
    Bitmap responseBitmap;
    private LoadError error;

    BatchedImageRequest(ImageLoader loader, Request request, ImageContainer container) {
        this.request = request;
        containers.add(container);
    }

    void setError(LoadError error) {
        this.error = error;
    }

    LoadError getError() {
        return error;
    }

    void addContainer(ImageContainer container) {
        containers.add(container);
    }

    /** @return true when no container is left, the request then canceled */
    boolean removeContainer(ImageContainer container) {
        containers.remove(container);
        if (containers.isEmpty()) {
            request.cancel();
        }
        return containers.isEmpty();
    }
}
