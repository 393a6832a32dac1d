/*
 * Drives NativeManager against a TrackingServer on a loopback port and checks the console, where
 * the server prints each request with its answer and the test expects a UnitySendMessage line
 * after it. Three calls run in turn: an event with an empty code rejected with 400, an execute
 * with Play services that succeeds with the pin key, and an event after the server stops that
 * fails with -1.
 */
package com.brarolix.nativecode;

import static com.eltetec.tracking.TestHost.captureStdout;
import static com.eltetec.tracking.TestHost.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.provider.Settings;

import com.eltetec.tracking.prefs.TrackingPrefs;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.PlayServicesAdIdService;
import stubs.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class NativeManagerTest {

    private final Application application = RuntimeEnvironment.getApplication();
    private final NativeManager unity = NativeManager.instance();
    private final ByteArrayOutputStream printed = captureStdout();

    private String awaitAnswers(int count) throws InterruptedException {
        // Splitting on the marker with limit -1 gives count + 1 pieces once count answers are
        // printed, e.g. 2 pieces after the first.
        idleUntil(() -> printed.toString().split("UnitySendMessage", -1).length > count);
        return printed.toString();
    }

    @Test
    public void callsReachTheServerAndAnswerUnity() throws Exception {
        HttpServer server = TrackingServer.start(0, new File("target"));
        // Set before InitTracking, since init reads the server only then.
        System.setProperty("eltetec.tracking.server", "http://127.0.0.1:" + server.getAddress().getPort());
        unity.SetContext(application);
        unity.InitTracking("key-1");
        assertEquals("", unity.GetPinKey());
        Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        TrackingPrefs.getInstance().saveReferrer(application, "utm_source=test");
        // An empty event code makes the server answer 400.
        unity.EventTracking("", "level=3");
        // Without Play services the event still goes, with an empty advertising id.
        assertTrue(awaitAnswers(1).endsWith("ad_id=, event_code=, event_data=level=3} -> 400 0 bytes\n"
                + "UnitySendMessage NativeManager OnErrorTrackingMsg \"400\"\n"));

        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName("com.google.android.gms", "AdvertisingIdService"), new PlayServicesAdIdService());
        unity.ExecuteTracking();
        // GetPinKey runs after the wait, as Java evaluates the argument after the receiver, so it
        // must equal the key the server printed.
        assertTrue(awaitAnswers(2).matches("(?s).*android_id=a1b2c3, ad_id=[-0-9a-f]{36}, referrer=utm_source=test} -> 200 "
                + unity.GetPinKey() + "\nUnitySendMessage NativeManager OnSucessTrackingMsg \"\"\n"));

        // With the server gone no status comes back, so the error code is -1.
        server.stop(0);
        unity.EventTracking("level_up", "level=3");
        assertTrue(awaitAnswers(3).endsWith("OnErrorTrackingMsg \"-1\"\n"));
    }
}
