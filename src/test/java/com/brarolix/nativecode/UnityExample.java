/*
 * Runs execute and one event through NativeManager against the server named by
 * eltetec.tracking.server, prints the saved pin key, then loads an image into an ImageView and
 * prints its size. Inputs come from example.* system properties, each with a default.
 */
package com.brarolix.nativecode;

import static com.eltetec.tracking.TestHost.captureStdout;
import static com.eltetec.tracking.TestHost.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.widget.ImageView;

import com.eltetec.tracking.image.loader.ImageCache;
import com.eltetec.tracking.image.loader.ImageLoader;
import com.eltetec.tracking.internal.network.request.RequestQueue;
import com.eltetec.tracking.prefs.TrackingPrefs;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.PlayServicesAdIdService;

@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    @Test
    public void run() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // Saved before ExecuteTracking, so the referrer goes with it.
        TrackingPrefs.getInstance().saveReferrer(application, System.getProperty("example.referrer", "utm_source=ad"));
        // Binding to this stub makes the ad id a fresh UUID.
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName("com.google.android.gms", "AdvertisingIdService"), new PlayServicesAdIdService());
        ByteArrayOutputStream printed = captureStdout();
        NativeManager unity = NativeManager.instance();
        unity.SetContext(application);
        unity.InitTracking(System.getProperty("example.apiKey", "api-key"));
        unity.ExecuteTracking();
        unity.EventTracking(System.getProperty("example.eventCode", "level_up"), System.getProperty("example.eventData", "2"));
        // Waits for two answers, one per call, which may come in either order.
        idleUntil(() -> printed.toString().split("UnitySendMessage", -1).length > 2);
        System.out.println("GetPinKey: \"" + unity.GetPinKey() + "\"");

        ImageView view = new ImageView(application);
        String image = System.getProperty("example.image", System.getProperty("eltetec.tracking.server") + "/image.png");
        // Bounds 0 x 0 leave the image at its decoded size; 8 << 20 gives the cache 8 MiB.
        new ImageLoader(new RequestQueue(), new ImageCache(8 << 20)).load(image, ImageLoader.createTarget(view, 0, 0));
        // The drawable appears once the bitmap is delivered on the main looper.
        idleUntil(() -> view.getDrawable() != null);
        System.out.println(image + ": " + view.getDrawable().getIntrinsicWidth() + " x " + view.getDrawable().getIntrinsicHeight());
    }
}
