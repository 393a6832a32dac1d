/*
 * The target of a load, called on the main thread; the container's bitmap is null while loading.
 */
package com.eltetec.tracking.image.loader;

import com.eltetec.tracking.internal.network.request.LoadError;

public interface ImageListener {

    void onResponse(ImageContainer container, boolean isImmediate);

    void onErrorResponse(LoadError error);
}
