/*
 * Receives the device ids that DeviceIdTask read, on the main thread.
 */
package com.eltetec.tracking;

public interface TrackingCallback {

    void onDeviceIdsLoaded(String androidId, String advertisingId);
}
