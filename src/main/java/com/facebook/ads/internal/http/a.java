/*
 * Builds one shared Apache HTTP client for ad requests and runs each POST on a static thread pool,
 * recording the resulting futures per context so they can be cancelled together. The constructor
 * sets the user agent, timeouts, connection limits and the http and https schemes. It then adds a
 * request interceptor that asks for gzip and adds the headers held in e, and a response
 * interceptor that unwraps gzip bodies. The public a(url, ...) overloads build a POST and pass it
 * to the protected a(client, request, ...), which submits the work and records its future under f;
 * a(boolean) later cancels and forgets everything recorded for f.
 */
package com.facebook.ads.internal.http;

import android.content.Context;

import com.facebook.ads.internal.util.g;
import com.facebook.ads.internal.util.h;
import com.facebook.ads.internal.util.p;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.SyncBasicHttpContext;

public class a {

    /**
     * Futures of submitted requests, keyed by context; the weak keys and WeakReference values let
     * a dropped context, or a future nothing else holds, be garbage collected without an explicit
     * cancel.
     */
    private final Map<Context, List<WeakReference<Future<?>>>> d;
    /**
     * Extra headers the request interceptor adds to every outgoing request.
     */
    private final Map<String, String> e;
    private static final p a = new p();
    /**
     * Static, so every instance shares one pool; a cached pool starts threads as needed for
     * concurrent requests.
     */
    private static final ThreadPoolExecutor b = (ThreadPoolExecutor) Executors.newCachedThreadPool(a);
    /**
     * Context under which every request made through this instance is recorded in d and later
     * cancelled.
     */
    private Context f;
    private final DefaultHttpClient c;

    public a(Context context, com.facebook.ads.internal.e config) {
        this.f = context;
        // Runs before the user agent is built, which reads fields d, f and g of the same class.
        com.facebook.ads.internal.dto.e.a(context);
        BasicHttpParams params = new BasicHttpParams();
        // User agent is the value from h.a, then an SDK tag, the three dto.e fields and the
        // default locale; a locale of en_US, for example, ends the string with ";LC/en_US)".
        HttpProtocolParams.setUserAgent(params, h.a(context, config)
                + " FacebookADsSDK/4.2.0 (AB/" + com.facebook.ads.internal.dto.e.d
                + ";AV/" + com.facebook.ads.internal.dto.e.f + ";BV/" + com.facebook.ads.internal.dto.e.g
                + ";LC/" + Locale.getDefault().toString() + ")");
        params.setParameter("http.protocol.cookie-policy", "compatibility");
        // Waits up to 10 s for a pooled connection; with 100 per route and 100 in total, a single
        // host may use the whole pool.
        ConnManagerParams.setTimeout(params, 10000L);
        ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(100));
        ConnManagerParams.setMaxTotalConnections(params, 100);
        // 10 s for both reading and connecting; Nagle is turned off so small request bodies are
        // sent at once.
        HttpConnectionParams.setSoTimeout(params, 10000);
        HttpConnectionParams.setConnectionTimeout(params, 10000);
        HttpConnectionParams.setTcpNoDelay(params, true);
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

        // Both branches register https on port 443 with the default SSL factory; only the g.a()
        // branch also sets the content charset to UTF-8.
        if (g.a()) {
            a(params, schemeRegistry);
        } else {
            schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        }

        // A thread-safe manager is needed because requests from the pool threads all share this
        // one client.
        ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
        c = new DefaultHttpClient(cm, params);

        c.addRequestInterceptor(new HttpRequestInterceptor() {
            public void process(HttpRequest request, HttpContext context) {
                // Asks for gzip only when the caller has not set its own Accept-Encoding.
                if (!request.containsHeader("Accept-Encoding")) {
                    request.addHeader("Accept-Encoding", "gzip");
                }

                for (String header : e.keySet()) {
                    request.addHeader(header, e.get(header));
                }
            }
        });
        c.addResponseInterceptor(new HttpResponseInterceptor() {
            public void process(HttpResponse response, HttpContext context) {
                HttpEntity entity = response.getEntity();
                if (entity == null) {
                    return;
                }
                Header contentEncoding = entity.getContentEncoding();
                if (contentEncoding == null) {
                    return;
                }
                // Content-Encoding may list several codings; the first gzip element, matched
                // case-insensitively, swaps in a decompressing wrapper and ends the scan.
                for (HeaderElement element : contentEncoding.getElements()) {
                    if (element.getName().equalsIgnoreCase("gzip")) {
                        response.setEntity(new GzipEntity(response.getEntity()));
                        return;
                    }
                }
            }
        });

        // Created after the interceptors are added, which works because the interceptors read e
        // only when a request runs, after the constructor returns.
        d = new WeakHashMap<Context, List<WeakReference<Future<?>>>>();
        e = new HashMap<String, String>();
    }

    /**
     * A null body yields a POST with no entity and no explicit Content-Type header.
     */
    public void a(String url, d requestBody, c callback) {
        a(
                url,
                a(requestBody),
                /* contentType */ null,
                callback);
    }

    public void a(String url, HttpEntity entity, String contentType, c callback) {
        a(
                c,
                a(new HttpPost(url), entity),
                contentType,
                callback);
    }

    /**
     * Returns at once; the request runs on pool b and its outcome reaches responseCallback through
     * the submitted task, not through this method.
     */
    protected void a(final DefaultHttpClient client,
                     final HttpUriRequest request, String contentType, c responseCallback) {
        if (contentType != null) {
            request.addHeader("Content-Type", contentType);
        }

        // A fresh context per request; the Sync wrapper guards its attributes against access from
        // more than one thread.
        SyncBasicHttpContext httpContext = new SyncBasicHttpContext(new BasicHttpContext());
        Future<?> future = b.submit(new b(client,
                httpContext, request,
                responseCallback));

        // The future is recorded after submission, so a request that has already completed is
        // still added; cancelling a completed future has no effect.
        List<WeakReference<Future<?>>> requestList = d.get(f);
        if (requestList == null) {
            requestList = new LinkedList<WeakReference<Future<?>>>();
            d.put(f, requestList);
        }

        requestList.add(new WeakReference<Future<?>>(future));
    }

    /**
     * Decompresses the wrapped body on each getContent call.
     */
    private static class GzipEntity extends HttpEntityWrapper {

        public GzipEntity(HttpEntity wrapped) {
            super(wrapped);
        }

        @Override
        public InputStream getContent() throws IOException {
            return new GZIPInputStream(wrappedEntity.getContent());
        }

        /**
         * -1 means unknown length, because the compressed length from the response does not
         * describe the decompressed stream.
         */
        @Override
        public long getContentLength() {
            return -1;
        }
    }

    /**
     * Returns the same request so the call can be nested; a null entity leaves the request body
     * unset.
     */
    private HttpEntityEnclosingRequestBase a(HttpEntityEnclosingRequestBase request, HttpEntity entity) {
        if (entity != null) {
            request.setEntity(entity);
        }

        return request;
    }

    private HttpEntity a(d body) {
        return body != null ? body.a() : null;
    }

    /**
     * An exception here is caught and ignored, so the constructor carries on with whatever was
     * registered before it was thrown.
     */
    private void a(BasicHttpParams params, SchemeRegistry schemeRegistry) {
        try {
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

            HttpProtocolParams.setContentCharset(params, "UTF-8");

            schemeRegistry.register(new Scheme("https", sf, 443));
        } catch (Exception e) {
        }
    }

    /**
     * Cancels each still-referenced future recorded for f; true also interrupts requests already
     * running, false only stops ones not yet started. The list is then removed, so a second call
     * finds nothing.
     */
    public void a(boolean cancelIfRunning) {
        List<WeakReference<Future<?>>> requestList = d.get(f);
        if (requestList != null) {
            for (WeakReference<Future<?>> requestRef : requestList) {
                // A null referent means the future was already collected, so there is nothing to
                // cancel.
                Future<?> request = requestRef.get();
                if (request != null) {
                    request.cancel(cancelIfRunning);
                }
            }
        }
        d.remove(f);
    }

}
