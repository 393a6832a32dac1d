/*
 * A GET of its URL, or a form POST where it has a body, run by RequestQueue.
 */
package com.eltetec.tracking.internal.network.request;

public abstract class Request<T> {

    final String url;
    /** The form body of a POST, or null for a GET. */
    final String body;
    private volatile boolean canceled;

    protected Request(String url, String body) {
        this.url = url;
        this.body = body;
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    /** Runs on the background thread; what it throws is delivered as a LoadError. */
    protected abstract T parse(byte[] data) throws Exception;

    protected abstract void deliverResult(T result);

    protected abstract void deliverError(LoadError error);
}
