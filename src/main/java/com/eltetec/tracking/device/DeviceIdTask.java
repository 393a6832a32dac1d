/*
 * Reads the ANDROID_ID setting and the advertising ID on a background thread, then passes both to
 * the listener's onDeviceIdsLoaded on the main thread through onPostExecute. Any exception while
 * reading the advertising ID is caught and leaves it null, and the listener is still called.
 */
package com.eltetec.tracking.device;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;

import com.eltetec.tracking.TrackingCallback;
import com.eltetec.tracking.log.TrackingLog;

/**
 * DeviceIds에 대한 정보를 보유하고있는 클래스
 */
public class DeviceIdTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = "DeviceIdTask";

    private Context context;
    private TrackingCallback listener;
    private String androidId;
    private String advertisingId;

    public DeviceIdTask(Context context, TrackingCallback listener) {
        this.context = context;
        this.listener = listener;
        this.androidId = null;
        this.advertisingId = null;
    }

    @Override
    protected Void doInBackground(Void... voids) {

        androidId = fetchAndroidId();
        advertisingId = fetchAdvertisingId();

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // onPostExecute runs on the main thread after doInBackground returns, so both fields are
        // set by the time deliverResult reads them.
        deliverResult(aVoid);
    }

    protected void deliverResult(Void aVoid) {
        listener.onDeviceIdsLoaded(androidId, advertisingId);
    }

    private String fetchAdvertisingId() {
        String advertisingId = null;
        try {
            AdvertisingIdInfo info = AdIdReader.read(this.context);
            advertisingId = info.getId();
            // TrackingLog methods are empty, so this line builds a string but nothing is emitted.
            TrackingLog.error(TAG, "limited=" + info.isLimitAdTrackingEnabled());
        } catch (Exception e) {
            // The listener still gets called afterwards, with a null advertising ID.
            e.printStackTrace();
        }
        return advertisingId;
    }

    private String fetchAndroidId() {
        return Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
