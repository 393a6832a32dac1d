/*
 * Sends the app's execution and in-app events to the tracking server named by the system property
 * eltetec.tracking.server, and keeps the pin key that execute answers.
 */
package com.eltetec.tracking;

import android.content.Context;

import com.eltetec.tracking.device.DeviceIdTask;
import com.eltetec.tracking.internal.network.request.LoadError;
import com.eltetec.tracking.internal.network.request.Request;
import com.eltetec.tracking.internal.network.request.RequestQueue;
import com.eltetec.tracking.prefs.TrackingPrefs;

import java.net.URLEncoder;

/**
 * One shared instance holds the api key, server URL and queue that init sets; execute and
 * inappevent read them when their device ids arrive, so init must have run before either is
 * called.
 */
public class EltetecTracking {

    private static EltetecTracking instance;

    private String apiKey;
    private String server;
    private RequestQueue requestQueue;

    public static EltetecTracking getInstance() {
        if (instance == null) {
            instance = new EltetecTracking();
        }

        return instance;
    }

    public void init(Context context, String apiKey) {
        this.apiKey = apiKey;
        // The property is read only here, so a server set after init takes effect at the next
        // init.
        this.server = System.getProperty("eltetec.tracking.server");
        // A repeated init replaces the key and server but keeps the existing queue and its
        // threads.
        if (requestQueue == null) {
            requestQueue = new RequestQueue();
        }
    }

    public void execute(final Context context, final EltetecTrackingListener listener) {
        // The send waits for DeviceIdTask's callback, so the request carries whatever ids it read.
        new DeviceIdTask(context, new TrackingCallback() {
            @Override
            public void onDeviceIdsLoaded(String androidId, String advertisingId) {
                // Fields go as name/value pairs, e.g. the referrer utm_source=test is sent as
                // referrer=utm_source%3Dtest.
                send(context, "/execute", listener, "api_key", apiKey, "package", context.getPackageName(),
                        "android_id", androidId, "ad_id", advertisingId,
                        "referrer", TrackingPrefs.getInstance().getReferrer(context));
            }
        }).execute();
    }

    public void inappevent(final Context context, final String eventCode, final String eventData,
                           final EltetecTrackingListener listener) {
        new DeviceIdTask(context, new TrackingCallback() {
            @Override
            public void onDeviceIdsLoaded(String androidId, String advertisingId) {
                // Unlike /execute, an event sends no package or referrer.
                send(context, "/event", listener, "api_key", apiKey, "android_id", androidId,
                        "ad_id", advertisingId, "event_code", eventCode, "event_data", eventData);
            }
        }).execute();
    }

    public String getPinKey(Context context) {
        // Gives the key that the last successful /execute answer saved.
        return TrackingPrefs.getInstance().getPinKey(context);
    }

    /** POSTs the form fields (name, value, ...) to the server's path; a null value is sent empty. */
    private void send(final Context context, final String path, final EltetecTrackingListener listener,
                      String... fields) {
        StringBuilder body = new StringBuilder();
        // Fields come in pairs, read two at a time: ("a", "x y", "b", null) gives a=x+y&b=.
        for (int i = 0; i < fields.length; i += 2) {
            // URLEncoder takes Android's default charset, UTF-8.
            body.append(i == 0 ? "" : "&").append(fields[i]).append('=')
                    .append(fields[i + 1] == null ? "" : URLEncoder.encode(fields[i + 1]));
        }
        requestQueue.add(new Request<String>(server + path, body.toString()) {
            @Override
            protected String parse(byte[] data) throws Exception {
                return new String(data, "UTF-8");
            }

            @Override
            protected void deliverResult(String pinKey) {
                // Both paths share this request; only the /execute answer is kept as the pin key.
                if (path.equals("/execute")) {
                    TrackingPrefs.getInstance().savePinKey(context, pinKey);
                }
                // Called after the save, so getPinKey inside onSuccess already sees the new key.
                listener.onSuccess();
            }

            @Override
            protected void deliverError(LoadError error) {
                // The listener gets the HTTP status, or -1 when the request failed without one.
                listener.onError(error.getStatusCode());
            }
        });
    }
}
