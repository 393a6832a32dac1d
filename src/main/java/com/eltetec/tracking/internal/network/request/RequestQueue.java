/*
 * Runs requests on background threads and hands each result or LoadError to its request on the
 * main thread, unless it was canceled.
 */
package com.eltetec.tracking.internal.network.request;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestQueue {

    /**
     * Four threads, so at most four requests fetch at once; the rest wait in the executor's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void add(final Request request) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Object outcome;
                try {
                    // Parsing runs here too, so image decoding stays off the main thread.
                    outcome = request.parse(fetch(request));
                } catch (LoadError e) {
                    // A LoadError from fetch or parse keeps its status; any other failure, such as
                    // a refused connection, becomes -1.
                    outcome = e;
                } catch (Exception e) {
                    outcome = new LoadError(-1, e);
                }
                final Object finalOutcome = outcome;
                // Delivery is posted to the main looper, so results and errors reach requests on
                // the main thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked at delivery, so a cancel made on the main thread before this
                        // runs drops the outcome, though the fetch already happened.
                        if (request.isCanceled()) {
                            return;
                        }
                        if (finalOutcome instanceof LoadError) {
                            request.deliverError((LoadError) finalOutcome);
                        } else {
                            request.deliverResult(finalOutcome);
                        }
                    }
                });
            }
        });
    }

    private static byte[] fetch(Request request) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
        try {
            if (request.body != null) {
                // Writing a body makes HttpURLConnection send a POST.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(request.body.getBytes("UTF-8"));
                out.close();
            }
            // Checked before reading, since getInputStream throws for an error status; the status
            // itself becomes the LoadError.
            if (connection.getResponseCode() >= 400) {
                throw new LoadError(connection.getResponseCode(), null);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toByteArray();
        } finally {
            // Disconnects after failures too.
            connection.disconnect();
        }
    }
}
