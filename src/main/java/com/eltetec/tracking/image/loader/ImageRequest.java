/*
 * Decodes an image scaled down to the bounds above 0: covering them with CENTER_CROP, else
 * fitting inside.
 */
package com.eltetec.tracking.image.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView.ScaleType;

import com.eltetec.tracking.internal.network.request.LoadError;
import com.eltetec.tracking.internal.network.request.Request;

class ImageRequest extends Request<Bitmap> {

    private final ImageResponseListener listener;
    private final int maxWidth;
    private final int maxHeight;
    private final ScaleType scaleType;
    private final Bitmap.Config config;
    private final ImageErrorListener errorListener;

    ImageRequest(String url, ImageResponseListener listener, int maxWidth, int maxHeight,
                 ScaleType scaleType, Bitmap.Config config, ImageErrorListener errorListener) {
        // A null body makes RequestQueue issue a GET.
        super(url, null);
        this.listener = listener;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.scaleType = scaleType;
        this.config = config;
        this.errorListener = errorListener;
    }

    @Override
    protected Bitmap parse(byte[] data) throws LoadError {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = config;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        // Data that is not an image decodes to null and is delivered as a LoadError with -1.
        if (bitmap == null) {
            throw new LoadError(-1, null);
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // A bound of 0 takes the other bound's scale.
        double widthScale = (double) (maxWidth > 0 ? maxWidth : maxHeight * width / height) / width;
        double heightScale = (double) (maxHeight > 0 ? maxHeight : maxWidth * height / width) / height;
        // For 200 x 100 with bounds 50 x 50: width scale 0.25, height scale 0.5; CENTER_CROP takes
        // 0.5 to give 100 x 50, other types 0.25 to give 50 x 25.
        double scale = scaleType == ScaleType.CENTER_CROP
                ? Math.max(widthScale, heightScale) : Math.min(widthScale, heightScale);
        // Only shrinks: a scale of 1 or more keeps the decoded size, and 0, from both bounds being
        // 0, means no bound.
        if (scale > 0 && scale < 1) {
            // Math.max keeps each side at least one pixel after rounding.
            bitmap = Bitmap.createScaledBitmap(bitmap, (int) Math.max(1, Math.round(width * scale)),
                    (int) Math.max(1, Math.round(height * scale)), true);
        }
        return bitmap;
    }

    @Override
    protected void deliverResult(Bitmap bitmap) {
        // RequestQueue calls this on the main thread; the bitmap goes to the loader under this
        // request's cache key.
        listener.onResponse(bitmap);
    }

    @Override
    protected void deliverError(LoadError error) {
        errorListener.onErrorResponse(error);
    }
}
