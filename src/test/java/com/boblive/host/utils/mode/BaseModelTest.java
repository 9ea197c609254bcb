/*
 * Runs BaseModel end to end against real HTTP servers on 127.0.0.1. Each test starts a server with
 * a fixed JSON reply, points HostCommUtils at its port with initServerInfo, sends one request and
 * checks which IModelCallback method the Recorder saw. Replies reach the callback through a
 * Handler on the main looper, which Robolectric does not run by itself, so send pumps that looper
 * until an outcome arrives or ten seconds pass. Servers are collected so that tearDown stops them
 * even when an assertion fails.
 */
package com.boblive.host.utils.mode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.boblive.host.utils.HostCommUtils;
import com.boblive.host.utils.mvp.model.BaseApiParams;
import com.boblive.host.utils.mvp.model.IModelCallback;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseModelTest {

    private final List<HttpServer> servers = new ArrayList<>();

    @Before
    public void setUp() {
        // Every test replaces the host given here with initServerInfo before sending anything.
        HostCommUtils.getInstance().init((Application) RuntimeEnvironment.getApplication(), "unused.example", "1.1", "");
    }

    @After
    public void tearDown() {
        for (HttpServer s : servers) {
            s.stop(0);
        }
    }

    /** A server on 127.0.0.1 that answers every POST with reply and records "path body". */
    private HttpServer startServer(final String reply, final List<String> seen) throws Exception {
        // Port 0 lets the OS pick a free port, which is read back through getAddress; the second 0
        // asks for the default backlog.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
            // Only the URI path is recorded, with the raw body, so a test sees for example "POST
            // /noss/meetLogin.do userId=42".
            seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + bos.toString("UTF-8"));
            byte[] out = reply.getBytes("UTF-8");
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(200, out.length);
            OutputStream os = exchange.getResponseBody();
            os.write(out);
            os.close();
        });
        server.start();
        servers.add(server);
        return server;
    }

    /** Records which callback came, with its code and JSON. */
    private static class Recorder implements IModelCallback<BaseApiParams> {
        String outcome;
        int code;
        JSONObject json;

        @Override
        public void callbackError(BaseApiParams params, int code) {
            outcome = "error";
            this.code = code;
        }

        @Override
        public void callbackResolveError(BaseApiParams params, int code) {
            outcome = "resolve";
            this.code = code;
        }

        @Override
        public void callbackHttpSystemError(BaseApiParams params, int code) {
            outcome = "http";
            this.code = code;
        }

        @Override
        public void callbackOk(BaseApiParams params, int code, JSONObject json) {
            outcome = "ok";
            this.code = code;
            this.json = json;
        }
    }

    private Recorder send(String path, String key, String value) throws Exception {
        Recorder recorder = new Recorder();
        // The Handler given to BaseModel is bound to the main looper, which is why the loop below
        // must idle it.
        new BaseModel(new Handler(Looper.getMainLooper()))
                .request(new BaseApiParams().setUrl(path).put(key, value), recorder);
        long end = System.currentTimeMillis() + 10000;
        // idle runs whatever has been posted so far, and the short sleep gives the background
        // request time to progress. On timeout outcome stays null, and the caller's assertEquals
        // fails.
        while (recorder.outcome == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return recorder;
    }

    @Test
    public void okReplyComesBackToCallbackOkWithTheJson() throws Exception {
        List<String> seen = Collections.synchronizedList(new ArrayList<String>());
        // ret 0 is a success reply; result carries the payload that is later read back from
        // r.json.
        HttpServer server = startServer("{\"ret\":0,\"msg\":\"\",\"result\":{\"nickname\":\"Ann\"}}", seen);
        HostCommUtils.getInstance().initServerInfo("127.0.0.1:" + server.getAddress().getPort(), "1.1", "");

        Recorder r = send("noss/meetLogin.do", "userId", "42");

        assertEquals("ok", r.outcome);
        assertEquals("Ann", r.json.getJSONObject("result").getString("nickname"));
        // Exactly one POST reached the server, with the request path right after the port because
        // the server path argument is empty.
        assertEquals(Collections.singletonList("POST /noss/meetLogin.do userId=42"), seen);
    }

    @Test
    public void errorReplyGoesToCallbackErrorWithItsRet() throws Exception {
        HttpServer server = startServer("{\"ret\":9900,\"msg\":\"no more\"}", new ArrayList<String>());
        HostCommUtils.getInstance().initServerInfo("127.0.0.1:" + server.getAddress().getPort(), "1.1", "");

        Recorder r = send("spectator/bubbles/chooseTalk.do", "pagenum", "1");

        // A well-formed reply with a non-zero ret goes to callbackError, and its code is that ret,
        // 9900.
        assertEquals("error", r.outcome);
        assertEquals(9900, r.code);
    }

    @Test
    public void unreachableServerGoesToCallbackHttpSystemError() throws Exception {
        // Binding a socket and then closing it leaves a port with nothing listening, so the
        // request cannot connect and must end in callbackHttpSystemError.
        ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        int closedPort = socket.getLocalPort();
        socket.close();
        HostCommUtils.getInstance().initServerInfo("127.0.0.1:" + closedPort, "1.1", "");

        Recorder r = send("noss/meetLogin.do", "userId", "42");

        assertEquals("http", r.outcome);
    }

    @Test
    public void initServerInfoChangesWhereTheNextRequestGoes() throws Exception {
        List<String> first = Collections.synchronizedList(new ArrayList<String>());
        List<String> second = Collections.synchronizedList(new ArrayList<String>());
        HttpServer a = startServer("{\"ret\":0,\"msg\":\"\"}", first);
        HttpServer b = startServer("{\"ret\":0,\"msg\":\"\"}", second);

        HostCommUtils.getInstance().initServerInfo("127.0.0.1:" + a.getAddress().getPort(), "1.1", "");
        assertEquals("ok", send("x.do", "n", "1").outcome);
        // The third argument "yuehui" becomes a path segment between the host and the request
        // path, as the second server's record shows.
        HostCommUtils.getInstance().initServerInfo("127.0.0.1:" + b.getAddress().getPort(), "1.1", "yuehui");
        assertEquals("ok", send("x.do", "n", "2").outcome);

        assertEquals(Collections.singletonList("POST /x.do n=1"), first);
        // Each server saw only its own request, so initServerInfo takes effect from the very next
        // request.
        assertEquals(Collections.singletonList("POST /yuehui/x.do n=2"), second);
    }
}
