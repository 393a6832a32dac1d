/*
 * Shows each loaded bitmap in its ImageView, no larger than maxWidth x maxHeight (0: no bound); on
 * an error the view keeps what it shows.
 */
package com.eltetec.tracking.image.loader;

import android.widget.ImageView;

import com.eltetec.tracking.internal.network.request.LoadError;

public class ImageViewListener implements ImageListener {

    private final int maxHeight;
    private final ImageView imageView;
    private final int maxWidth;

    public ImageViewListener(int maxHeight, ImageView imageView, int maxWidth) {
        this.maxHeight = maxHeight;
        this.imageView = imageView;
        this.maxWidth = maxWidth;
    }

    @Override
    public void onResponse(ImageContainer container, boolean isImmediate) {
        if (container.getBitmap() == null) {
            return;
        }
        imageView.setAdjustViewBounds(true);
        imageView.setMaxWidth(maxWidth > 0 ? maxWidth : Integer.MAX_VALUE);
        imageView.setMaxHeight(maxHeight > 0 ? maxHeight : Integer.MAX_VALUE);
        imageView.setImageBitmap(container.getBitmap());
    }

    @Override
    public void onErrorResponse(LoadError error) {
    }
}
