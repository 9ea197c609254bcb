/*
 * Runs an in-process HTTP server on a loopback port chosen by the system, so the app's networking
 * code talks to a real socket. For each request, the form body is decoded, the path and form are
 * appended to the public lists, and the Replier's string is sent back as a 200 reply.
 * pointAppHere() must run before the app sends anything, and stop() ends the server. waitFor()
 * lets a test wait for replies that the app delivers through the main looper.
 */
package frame;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** A tiny JSON server on 127.0.0.1 (free port) for the framework tests; the app is pointed at it. */
public class TestServer {

    /** Answers one request: its path (after the leading "/") and form fields, the reply body. */
    public interface Replier {
        String reply(String path, Map<String, String> form);
    }

    /**
     * Entry i of paths and entry i of forms come from the same request; both are appended together
     * under the TestServer lock, in arrival order.
     */
    public final List<String> paths = new ArrayList<String>();
    public final List<Map<String, String>> forms = new ArrayList<Map<String, String>>();
    private final HttpServer server;

    public TestServer(final Replier replier) throws Exception {
        // Port 0 lets the system pick a free port; a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) {
                try {
                    Map<String, String> form = parse(read(ex.getRequestBody()));
                    // Drops the leading slash, so a request for /first.do is recorded as first.do.
                    String path = ex.getRequestURI().getPath().substring(1);
                    synchronized (TestServer.this) {
                        paths.add(path);
                        forms.add(form);
                    }
                    byte[] body = replier.reply(path, form).getBytes("UTF-8");
                    // An empty reply body gives length 0, which HttpServer treats as a chunked
                    // body of unknown length.
                    ex.sendResponseHeaders(200, body.length);
                    OutputStream out = ex.getResponseBody();
                    out.write(body);
                    out.close();
                } catch (Exception e) {
                    // Any failure, such as the Replier throwing, closes the exchange without a
                    // complete response.
                    ex.close();
                }
            }
        });
        server.start();
    }

    /** Writes netconfig/srv_ip (and an empty srv_path) so the app's requests come here. */
    public TestServer pointAppHere() {
        pointAppAt("127.0.0.1:" + server.getAddress().getPort());
        return this;
    }

    public static void pointAppAt(String hostPort) {
        // commit() writes synchronously, so the address is in place before the test's next
        // request.
        RuntimeEnvironment.getApplication().getSharedPreferences("netconfig", Context.MODE_PRIVATE).edit()
                .putString("srv_ip", hostPort).putString("srv_path", "").commit();
    }

    public void stop() {
        server.stop(0);
    }

    /** Runs the main looper until the condition holds (the background thread has answered). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 1000 rounds with a 10 ms sleep each, so a condition that never holds fails after
        // roughly ten seconds or more.
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) != -1) {
            buf.write(b, 0, n);
        }
        return buf.toString("UTF-8");
    }

    private static Map<String, String> parse(String body) throws Exception {
        Map<String, String> form = new LinkedHashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            // eq > 0 skips parts without '=' and parts with an empty name. For example,
            // "a=1&b&=x&a=2" gives {a=2}, because a repeated name keeps its last value. An empty
            // body gives an empty map.
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}
