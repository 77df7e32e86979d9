/*
 * Exercises the http package's client a against a real local HttpServer. Each test sends a request
 * and then waits on the answers queue, which the c callback fills with either a "status body"
 * string or the Throwable. The serve handler fills the requests queue, and tests poll it back in
 * the order it was filled. The tests cover form posting and headers, gzip answers, connection
 * failure and cancellation.
 */
package com.facebook.ads.internal.http;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.webkit.WebSettings;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    private final BlockingQueue<Object> answers = new LinkedBlockingQueue<Object>();
    private final BlockingQueue<String> requests = new LinkedBlockingQueue<String>();
    private final c callback = new c() {
        public void a(int status, String body) {
            answers.add(status + " " + body);
        }

        public void a(Throwable error) {
            answers.add(error);
        }
    };
    private HttpServer server;
    private a client;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the OS pick a free port, and url() reads it back from server.getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
        // Passing true matches the first test's expectation that the User-Agent begins with
        // WebSettings' default agent.
        client = new a(RuntimeEnvironment.getApplication(), new com.facebook.ads.internal.e(true));
    }

    @After
    public void tearDown() {
        // Stopping with no delay clears the server and its contexts before the next test's setUp
        // creates a fresh one.
        server.stop(0);
    }

    @Test
    public void postsParametersAndUserAgentAndHandsOnTheAnswer() throws Exception {
        client.a(serve(null, "ok".getBytes()), new d(Collections.singletonMap("placement", "a b")), callback);
        // The timed poll waits for the callback thread; a null result means no answer arrived
        // within 10 seconds, and the equality fails.
        assertEquals("200 ok", answers.poll(10, SECONDS));
        // The requests queue yields the method and body line first, then User-Agent, then
        // Accept-Encoding, in the order serve adds them.
        assertEquals("POST placement=a+b", requests.poll());
        // The expected agent is the WebView default followed by the SDK tag with the package,
        // version values and the default Locale.
        assertEquals(WebSettings.getDefaultUserAgent(RuntimeEnvironment.getApplication())
                + " FacebookADsSDK/4.2.0 (AB/com.rensaZo.flashoncallmessage;AV/1.0;BV/1;LC/" + Locale.getDefault() + ")",
                requests.poll());
        assertEquals("gzip", requests.poll());
    }

    @Test
    public void unpacksAGzipAnswer() throws Exception {
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(packed);
        gzip.write("unpacked".getBytes());
        gzip.close();
        // Null parameters; the server marks the body as gzip through Content-Encoding, and the
        // callback must see the unpacked text.
        client.a(serve("gzip", packed.toByteArray()), null, callback);
        assertEquals("200 unpacked", answers.poll(10, SECONDS));
    }

    @Test
    public void aFailedRequestReachesTheCallbackAsAnError() throws Exception {
        // Binding port 0 and then closing the socket gives a local port that was just freed, so
        // connecting there is expected to fail with an IOException that reaches the callback's
        // error method.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        client.a("http://127.0.0.1:" + closed.getLocalPort() + "/", null, callback);
        assertTrue(answers.poll(10, SECONDS) instanceof IOException);
    }

    @Test
    public void aCancelledRequestHandsNothingOn() throws Exception {
        // arrived proves the request reached the handler before the cancel; cancelled holds the
        // handler's reply until after it.
        final CountDownLatch arrived = new CountDownLatch(1);
        final CountDownLatch cancelled = new CountDownLatch(1);
        server.createContext("/slow", new HttpHandler() {
            public void handle(HttpExchange x) throws IOException {
                arrived.countDown();
                try {
                    cancelled.await();
                } catch (InterruptedException e) {
                }
                reply(x, "late".getBytes());
            }
        });
        client.a(url("/slow"), null, callback);
        assertTrue(arrived.await(10, SECONDS));
        // The handler still sends "late" after this call, yet the test expects no answer at all.
        client.a(true);
        cancelled.countDown();
        // assertNull passes only if the queue stays empty for the whole 2 seconds.
        assertNull(answers.poll(2, SECONDS));
    }

    /** Serves the body at /ad, noting each request's method and body, user agent and Accept-Encoding. */
    private String serve(final String encoding, final byte[] body) {
        // createContext rejects a path that is already registered, so each test can call serve at
        // most once.
        server.createContext("/ad", new HttpHandler() {
            public void handle(HttpExchange x) throws IOException {
                requests.add(x.getRequestMethod() + " " + new String(x.getRequestBody().readAllBytes()));
                requests.add(x.getRequestHeaders().getFirst("User-Agent"));
                requests.add(x.getRequestHeaders().getFirst("Accept-Encoding"));
                // Content-Encoding is set only when asked for, so the plain test gets an
                // uncompressed body.
                if (encoding != null) {
                    x.getResponseHeaders().add("Content-Encoding", encoding);
                }
                reply(x, body);
            }
        });
        return url("/ad");
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private static void reply(HttpExchange x, byte[] body) throws IOException {
        // Sending the exact length avoids chunked encoding; a length of 0 would make HttpExchange
        // send a chunked response.
        x.sendResponseHeaders(200, body.length);
        x.getResponseBody().write(body);
        // Closing the exchange ends the response, so the client's read completes.
        x.close();
    }
}
