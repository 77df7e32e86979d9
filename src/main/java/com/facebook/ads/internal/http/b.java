/*
 * Runs one HTTP request on whichever thread executes it and reports to a c callback either the
 * status code with the body read as a string (null when the response has no entity), or the
 * IOException. If the running thread has been interrupted by the time the answer is ready, the
 * callback is skipped, so a cancelled request hands nothing on.
 */
package com.facebook.ads.internal.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

class b implements Runnable {

    private final DefaultHttpClient a;
    private final HttpContext b;
    private final HttpUriRequest c;
    private final c d;

    b(DefaultHttpClient client, HttpContext context, HttpUriRequest request, c callback) {
        a = client;
        b = context;
        c = request;
        d = callback;
    }

    public void run() {
        try {
            HttpResponse r = a.execute(c, b);
            String s = r.getEntity() == null ? null : EntityUtils.toString(r.getEntity());
            if (!Thread.currentThread().isInterrupted()) {
                d.a(r.getStatusLine().getStatusCode(), s);
            }
        } catch (IOException e) {
            if (!Thread.currentThread().isInterrupted()) {
                d.a(e);
            }
        }
    }

}
