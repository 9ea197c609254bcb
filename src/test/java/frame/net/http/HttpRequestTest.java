/*
 * Tests that an HttpRequest sent from a FrameActivity comes back to that same activity. A reply
 * reaches onDataResult on the main thread with the apiId given at send time, and a refused
 * connection reaches onRequestFailed. Replies come from a TestServer that echoes the path and the
 * 'who' field, so each result names the request it answers.
 */
package frame.net.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import frame.TestServer;
import frame.base.FrameActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpRequestTest {

    /** A screen that records what reaches it, and on which thread. */
    public static class RecordingActivity extends FrameActivity {
        final List<String> results = new ArrayList<String>();
        final List<Integer> failures = new ArrayList<Integer>();
        Looper resultLooper;

        @Override
        public void onDataResult(HttpResponse response, int apiId) {
            // Kept so the test can check that the callback ran on the main looper.
            resultLooper = Looper.myLooper();
            results.add(apiId + ":" + response.getJson().optString("echo"));
        }

        @Override
        public void onRequestFailed(int apiId) {
            failures.add(apiId);
        }
    }

    @Test
    public void replyReachesTheSendersOnDataResultWithItsApiIdOnTheMainThread() throws Exception {
        TestServer server = new TestServer(new TestServer.Replier() {
            @Override
            public String reply(String path, Map<String, String> form) {
                return "{\"ret\":0,\"msg\":\"ok\",\"echo\":\"" + path + "/" + form.get("who") + "\"}";
            }
        }).pointAppHere();
        try {
            final RecordingActivity a = Robolectric.buildActivity(RecordingActivity.class).setup().get();
            final RecordingActivity b = Robolectric.buildActivity(RecordingActivity.class).setup().get();
            // The test checks below that the null value for 'skipped' does not reach the server as
            // a form field.
            new HttpRequest("first.do").put("who", "a").put("skipped", null).send(a, 11);
            new HttpRequest("second.do").put("who", "b").sendWithTag(b, 22, "tagB");
            TestServer.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // Waiting for the combined count lets the two replies arrive in either order.
                    return a.results.size() + b.results.size() == 2;
                }
            });
            // Each activity gets only its own reply, tagged with its own apiId: 11 with
            // first.do/a, and 22 with second.do/b.
            assertEquals("[11:first.do/a]", a.results.toString());
            assertEquals("[22:second.do/b]", b.results.toString());
            assertSame(Looper.getMainLooper(), a.resultLooper);
            assertNull(server.forms.get(0).get("skipped"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void failedRequestReachesOnRequestFailed() throws Exception {
        // Binding port 0 and then closing the socket leaves a loopback port with no listener, so
        // the request's connection is refused.
        ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        int port = closed.getLocalPort();
        closed.close();
        TestServer.pointAppAt("127.0.0.1:" + port);
        final RecordingActivity a = Robolectric.buildActivity(RecordingActivity.class).setup().get();
        new HttpRequest("nobody.do").send(a, 33);
        TestServer.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !a.failures.isEmpty();
            }
        });
        assertEquals("[33]", a.failures.toString());
        // The failure reaches onRequestFailed only, with no call to onDataResult.
        assertEquals(0, a.results.size());
    }
}
