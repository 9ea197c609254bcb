/*
 * Tests the HTTP client layer on its own against the stub server. Requests built by ApiClient go
 * out through HttpRequest, and the test reads back both the parsed reply and the records the stub
 * backend stored. It runs under a bare Application, so the app's own startup is skipped; setUp
 * therefore initialises HttpRequest and PrefUtils itself and clears MyApplication.user, which
 * tearDown clears again. sendAndWait turns the asynchronous callback into a return value by
 * polling the main looper, where the callback is delivered.
 */
package com.garnovan.eotvcsb.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.garnovan.eotvcsb.bean.User;
import com.garnovan.eotvcsb.parser.ResponseParser;
import com.garnovan.eotvcsb.utils.MyApplication;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.Backend;
import backend.StubServer;
import frame.net.http.HttpCallback;
import frame.net.http.HttpRequest;
import frame.net.http.HttpResponse;
import frame.prefs.PrefUtils;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApiClientServerTest {

    /**
     * The stub server's backend for the current test, fetched after reset and read after requests
     * to see what the server received.
     */
    private Backend backend;

    @Before
    public void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        StubServer.reset();
        backend = StubServer.backend();
        // Written with commit, which stores both keys synchronously before HttpRequest.init runs
        // below.
        app.getSharedPreferences("netconfig", Context.MODE_PRIVATE).edit()
                .putString("srv_ip", StubServer.address()).putString("srv_path", "").commit();
        HttpRequest.init(app);
        PrefUtils.init(app);
        // Starting logged out keeps a user left over from another test from being attached to the
        // registration request.
        MyApplication.user = null;
    }

    @After
    public void tearDown() {
        MyApplication.user = null;
    }

    /** Sends the request and waits for the reply on the main looper. */
    private static JSONObject sendAndWait(HttpRequest request) throws InterruptedException {
        // One-element arrays let the anonymous callback hand results back to this method, because
        // captured locals must be effectively final.
        final JSONObject[] reply = new JSONObject[1];
        final boolean[] done = new boolean[1];
        // The second argument 1 is the apiId passed back to the callbacks, and neither callback
        // uses it.
        request.send(new HttpCallback() {
            @Override
            public void onDataResult(HttpResponse response, int apiId) {
                reply[0] = response.getJson();
                done[0] = true;
            }

            @Override
            public void onRequestFailed(int apiId) {
                // A failed request only ends the wait; reply stays null, so the assertNotNull
                // below fails with its message.
                done[0] = true;
            }
        }, 1);
        // Polls at most 500 times with 10 ms sleeps, about 5 s, idling the main looper each time
        // because the callback is delivered there from the network thread.
        for (int i = 0; i < 500 && !done[0]; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no reply from the stub server", reply[0]);
        return reply[0];
    }

    /** One-key registration: the server creates the user it was sent, and its reply parses into that User. */
    @Test
    public void registrationReplyIsParsedIntoUser() throws Exception {
        // Only the nickname, sex and birthday given here are checked on the server side; the last
        // argument is null.
        JSONObject json = sendAndWait(ApiClient.oneKeyRegist("晚风123", 1, "1990-01-01", null));

        assertEquals(0, json.optInt("ret"));
        User user = ResponseParser.parseUser(json);
        Backend.UserRec stored = backend.user(user.getUserId());
        assertEquals("晚风123", stored.nickname);
        assertEquals(1, stored.sex);
        assertEquals("1990-01-01", stored.birthday);
        assertEquals("晚风123", user.getNickname());
        assertEquals(Integer.valueOf(1), user.getSex());
        // Age and balance are computed by the stub server, so the parsed user is compared with the
        // stored record rather than with constants.
        assertEquals(Integer.valueOf(stored.age), user.getAge());
        assertEquals(stored.fcoin, user.getBalance(), 0.001);
        assertEquals(stored.token, json.optString("token"));
        assertEquals(stored.rcToken, json.optString("rctoken"));
    }

    /** A logged-in request carries userId/token and its parameters; reportLocation sends the stored fix. */
    @Test
    public void apiClientSendsParametersTheServerReads() throws Exception {
        User user = ResponseParser.parseUser(sendAndWait(ApiClient.oneKeyRegist("青柠", 0, "1995-06-01", null)));
        // The token is not taken from parseUser, so the stored one is copied in to make the
        // following requests carry a valid userId/token pair.
        user.setToken(backend.user(user.getUserId()).token);
        MyApplication.user = user;
        // reportLocation takes no arguments and sends the fix held under these keys, so they must
        // be written before the request is built.
        PrefUtils.putString("jm_latitude", "22.5431");
        PrefUtils.putString("jm_longitude", "114.0579");
        PrefUtils.putString("jm_province", "广东省");
        PrefUtils.putString("jm_city", "深圳市");
        PrefUtils.putString("jm_district", "福田区");

        assertEquals(0, sendAndWait(ApiClient.reportLocation()).optInt("ret"));
        assertEquals(0, sendAndWait(ApiClient.feedback("很好用")).optInt("ret"));

        Backend.UserRec stored = backend.user(user.getUserId());
        // Coordinates are stored as doubles, so they are compared with a 1e-6 tolerance against
        // the strings written above.
        assertEquals(22.5431, stored.lat, 1e-6);
        assertEquals(114.0579, stored.lng, 1e-6);
        assertEquals("深圳市", stored.city);
        assertEquals("福田区", stored.district);
        // The stub records each feedback as userId:text, so the first entry shows both that the
        // user was identified and that the text arrived.
        assertEquals(user.getUserId() + ":很好用", backend.feedbacks.get(0));
    }
}
