package com.garnovan.eotvcsb;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.view.animation.AnimationUtils;

import com.garnovan.eotvcsb.bean.RedPointNews;
import com.garnovan.eotvcsb.bean.User;
import com.garnovan.eotvcsb.parser.ResponseParser;
import com.garnovan.eotvcsb.utils.MyApplication;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.function.BooleanSupplier;

import backend.Backend;
import backend.StubServer;
import io.rong.imlib.ImServer;

/**
 * Base of the tests that run the app as a user does: MyApplication from the manifest, the stub backend on
 * 127.0.0.1 (fresh state per test) set through the app's own "netconfig" / "srv_ip" setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Context app;
    protected Backend backend;

    @Before
    public void pointAppAtStubServer() {
        StubServer.reset();
        backend = StubServer.backend();
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("netconfig", Context.MODE_PRIVATE).edit()
                .putString("srv_ip", StubServer.address()).putString("srv_path", "").commit();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Robolectric restarts the clock each test but keeps the main thread's animation clock, whose last time
        // (from the previous test) then freezes frame animations such as smooth scrolls: read it once to reset it.
        AnimationUtils.currentAnimationTimeMillis();
    }

    @After
    public void logOut() {
        MyApplication.user = null;
        MyApplication.dataConfig = null;
        MyApplication.redPointNews = new RedPointNews();
        MyApplication.isBackstage = MyApplication.isReset = MyApplication.isAppBackstage = false;
        ImServer.reset();
    }

    /** Registers a new user in one tap as LoadingActivity does, and logs the app in as that user. */
    protected User register(int sex) throws Exception {
        JSONObject json = post("oneKeyRegist.do", "nickName=" + URLEncoder.encode("测试", "UTF-8") + "&sex=" + sex
                + "&birthday=1990-01-01");
        User user = ResponseParser.parseUser(json);
        user.setToken(json.optString("token"));
        user.setRcToken(json.optString("rctoken"));
        MyApplication.user = user;
        MyApplication.save();
        MyApplication.connectIm();
        idle();
        return user;
    }

    /** A form POST to the stub server, as the app sends it. */
    protected JSONObject post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + StubServer.address() + "/" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
        }
        return new JSONObject(body.toString("UTF-8"));
    }

    /** Runs the main looper's due tasks. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (replies come from background threads); fails after 10 s. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 10 s");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
