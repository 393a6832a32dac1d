/*
 * A failed request: the HTTP status code of an answer of 400 or more, or -1 without one.
 */
package com.eltetec.tracking.internal.network.request;

public class LoadError extends Exception {

    private final int statusCode;

    public LoadError(int statusCode, Throwable cause) {
        super("status " + statusCode, cause);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
