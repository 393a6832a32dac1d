/*
 * Answer of one tracking call, on the main thread.
 */
package com.eltetec.tracking;

public interface EltetecTrackingListener {

    void onSuccess();

    /** @param code the server's HTTP status, or -1 without an answer */
    void onError(int code);
}
