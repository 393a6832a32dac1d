/*
 * Loads one 200 x 100 PNG from a local TrackingServer through an ImageLoader with a 4 MiB cache,
 * checking scaling, batching, cache hits, a 404, cancelling and loads off the main thread. The
 * test expects each load to call onResponse at once with a null bitmap, since Target.bitmap reads
 * the container that call sets.
 */
package com.eltetec.tracking.image.loader;

import static com.eltetec.tracking.TestHost.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.eltetec.tracking.internal.network.request.LoadError;
import com.eltetec.tracking.internal.network.request.RequestQueue;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    private final ImageLoader loader = new ImageLoader(new RequestQueue(), new ImageCache(4 << 20));

    static class Target implements ImageListener {
        ImageContainer container;
        LoadError error;

        Bitmap bitmap() {
            return container.getBitmap();
        }

        @Override
        public void onResponse(ImageContainer container, boolean isImmediate) {
            this.container = container;
        }

        @Override
        public void onErrorResponse(LoadError error) {
            this.error = error;
        }
    }

    @Test
    public void loadsShowShareAndCacheImagesAndFailuresGetNothing() throws Exception {
        // Written under target, where the server serves GET /wide.png.
        Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("target/wide.png"));
        String image = "http://127.0.0.1:" + TrackingServer.start(0, new File("target")).getAddress().getPort() + "/wide.png";
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        Target crop = new Target();
        Target inside = new Target();
        Target twin = new Target();
        loader.load(image, ImageLoader.createTarget(view, 50, 50));
        loader.load(image, crop, 50, 50, ScaleType.CENTER_CROP);
        loader.load(image, inside, 50, 50);
        loader.load(image, twin, 50, 50);
        // Four loads, three batches: twin repeats inside's URL, bounds and scale type, so the test
        // expects it to join that batch.
        assertEquals(3, loader.pendingRequests.size());
        idleUntil(() -> view.getDrawable() != null && crop.bitmap() != null && twin.bitmap() != null);
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The 50 x 50 bound scales 200 x 100 by 0.25 to 50 x 25.
        assertEquals(50, view.getMeasuredWidth());
        assertEquals(25, view.getMeasuredHeight());
        // CENTER_CROP covers 50 x 50 with scale 0.5, giving 100 x 50.
        assertEquals(100, crop.bitmap().getWidth());
        assertEquals(25, inside.bitmap().getHeight());
        // Containers of one batch get the same Bitmap object.
        assertSame(inside.bitmap(), twin.bitmap());
        // Once cached, load returns a container already holding the bitmap.
        assertSame(inside.bitmap(), loader.load(image, new Target(), 50, 50).getBitmap());
        assertTrue(loader.isCached(image, 0, 0) && loader.pendingRequests.isEmpty());

        // Failed, cancelled and off-main-thread loads get nothing.
        Target missing = new Target();
        loader.load(image + ".404", missing);
        idleUntil(() -> missing.error != null);
        // There is no file wide.png.404, so the server answers 404, and nothing is cached.
        assertEquals(404, missing.error.getStatusCode());
        assertFalse(loader.isCached(image + ".404", 0, 0));

        Target cancelled = new Target();
        Target other = new Target();
        ImageContainer container = loader.load(image, cancelled, 10, 10);
        loader.load(image, other, 10, 10);
        // Cancelling one of two containers leaves the batch running for the other.
        container.cancelRequest();
        idleUntil(() -> other.bitmap() != null);
        assertNull(cancelled.bitmap());

        loader.load(image, new Target(), 20, 20).cancelRequest();
        // Cancelling the only container empties the batch, which cancels its request and removes
        // it at once.
        assertTrue(loader.pendingRequests.isEmpty());

        Throwable[] thrown = new Throwable[1];
        Thread offMainThread = new Thread(() -> loader.load(image, new Target()));
        offMainThread.setUncaughtExceptionHandler((thread, e) -> thrown[0] = e);
        offMainThread.start();
        offMainThread.join();
        // The exception reaches the thread's handler; join makes sure it was recorded before the
        // check.
        assertTrue(thrown[0] instanceof IllegalStateException);
    }
}
