/*
 * Delivers on the main thread every batch that finished during the loader's batch delay.
 */
package com.eltetec.tracking.image.loader;

import java.util.ArrayList;

class BatchDeliveryRunnable implements Runnable {

    private final ImageLoader loader;

    BatchDeliveryRunnable(ImageLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        // Copies, since a listener may cancel a container while it is delivered.
        for (BatchedImageRequest batch : new ArrayList<>(loader.deliveredRequests.values())) {
            for (ImageContainer container : new ArrayList<>(batch.containers)) {
                if (batch.getError() == null) {
                    container.bitmap = batch.responseBitmap;
                    container.listener.onResponse(container, false);
                } else {
                    container.listener.onErrorResponse(batch.getError());
                }
            }
        }
        loader.deliveredRequests.clear();
        loader.notifyTask = null;
    }
}
