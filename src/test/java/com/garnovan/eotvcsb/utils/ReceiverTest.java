/*
 * Checks the actions Receiver handles by passing it intents directly: red-point news polling that
 * repeats until stopped, a data-config refresh, and a publish-dialog broadcast sent after a delay.
 * A local HttpServer on a free port answers every request and records its path, and the netconfig
 * preferences point the app at it. The main looper is paused, so tests advance it themselves with
 * idle or idleFor. awaitBroadcast also waits for answers arriving on other threads.
 */
package com.garnovan.eotvcsb.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.garnovan.eotvcsb.bean.User;
import com.garnovan.eotvcsb.recevier.Receiver;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import frame.prefs.PrefUtils;

/** Each action of the Receiver starts what it names (against a tiny local server). */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ReceiverTest {

    private HttpServer server;
    /**
     * The server's threads append paths while the test reads them, hence a thread-safe list.
     */
    private final List<String> paths = new CopyOnWriteArrayList<>();
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below for srv_ip.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            paths.add(path);
            String body;
            // getRedPointNews.do answers with 2 comments, 1 praise, 3 notices and a new tip.
            // refreshMyDataConfig.do answers with bindPhoneFlag 1, and every other path gets a
            // bare ret 0.
            if (path.endsWith("getRedPointNews.do")) {
                body = "{\"ret\":0,\"msg\":\"\",\"commentCount\":2,\"praiseCount\":1,\"noticeCount\":3,"
                        + "\"newTip\":true,\"tipRead\":false,\"stampNum\":4}";
            } else if (path.endsWith("refreshMyDataConfig.do")) {
                body = "{\"ret\":0,\"msg\":\"\",\"config\":{\"publishSwitch\":1,\"bindPhoneFlag\":1}}";
            } else {
                body = "{\"ret\":0,\"msg\":\"\"}";
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            // sendResponseHeaders needs the body's byte count before the body is written.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("netconfig", Context.MODE_PRIVATE).edit()
                .putString("srv_ip", "127.0.0.1:" + server.getAddress().getPort())
                .putString("srv_path", "").commit();
        User user = new User();
        user.setId(77L);
        user.setToken("t77");
        MyApplication.user = user;
        // Requests are made for user 77. dataConfig starts out null, so the config test sees it
        // filled only by the refresh.
        MyApplication.dataConfig = null;
    }

    @After
    public void tearDown() {
        // Stops the news polling so that no scheduled poll runs on into the next test after the
        // server is gone.
        new Receiver().onReceive(app, new Intent(Receiver.ACTION_STOP_NEWS));
        server.stop(0);
        MyApplication.user = null;
    }

    private boolean broadcastSent(String action) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper until the broadcast was sent (requests answer on other threads). */
    private void awaitBroadcast(String action) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!broadcastSent(action) && System.currentTimeMillis() < end) {
            // Each pass runs the queued main-looper work, then sleeps 20 ms so the server can
            // answer. After 10 seconds the method gives up silently and leaves the failure to the
            // assertions.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void startNewsServicePollsTheNewsIntoRedPointNews() throws Exception {
        new Receiver().onReceive(app, new Intent(Receiver.ACTION_START_NEWS));
        awaitBroadcast("redPointNews");

        assertTrue(paths.contains("/getRedPointNews.do"));
        assertTrue(broadcastSent("redPointNews"));
        // These values come from the server body: commentCount 2, noticeCount 3 and newTip true.
        assertEquals(2, MyApplication.redPointNews.getCommentCount());
        assertEquals(3, MyApplication.redPointNews.getNoticeCount());
        assertTrue(MyApplication.redPointNews.hasNewTip());
        assertTrue(Receiver.isNewsRunning());
    }

    @Test
    public void newsPollingRepeatsUntilStopNewsService() throws Exception {
        new Receiver().onReceive(app, new Intent(Receiver.ACTION_START_NEWS));
        awaitBroadcast("redPointNews");
        // The number of requests after the first poll; no more may arrive once polling is stopped.
        int first = paths.size();

        new Receiver().onReceive(app, new Intent(Receiver.ACTION_STOP_NEWS));
        // Advancing the paused looper by two intervals would run any poll still scheduled. The
        // sleep gives a stray request time to reach the server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Receiver.NEWS_INTERVAL_MS * 2));
        Thread.sleep(300);

        assertFalse(Receiver.isNewsRunning());
        assertEquals(first, paths.size());
    }

    @Test
    public void startDataConfigServiceRefreshesTheDataConfig() throws Exception {
        new Receiver().onReceive(app, new Intent(Receiver.ACTION_START_DATA_CONFIG));
        awaitBroadcast("refreshDataConfigSuccess");

        assertTrue(paths.contains("/refreshMyDataConfig.do"));
        assertTrue(broadcastSent("refreshDataConfigSuccess"));
        // bindPhoneFlag 1 from the refreshMyDataConfig.do body is now on MyApplication.dataConfig.
        assertEquals(1, MyApplication.dataConfig.getBindPhoneFlag());
    }

    @Test
    public void startShowDialogTimerAsksForThePublishGuideLater() {
        new Receiver().onReceive(app, new Intent(Receiver.ACTION_START_SHOW_DIALOG_TIMER));
        // Running only the work that is due now must not send the broadcast, which is scheduled
        // DIALOG_DELAY_MS later.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(broadcastSent("showPublishDialog"));

        // Advancing the paused clock by exactly the delay fires the broadcast and also sets the
        // show_publish_dialog preference.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Receiver.DIALOG_DELAY_MS));

        assertTrue(broadcastSent("showPublishDialog"));
        assertTrue(PrefUtils.getBoolean("show_publish_dialog", false));
    }
}
