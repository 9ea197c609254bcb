/*
 * Calls the calling models directly instead of through a screen. CallingModelImpl.meetLogin is
 * checked to store the login info and the host user, loadCallingPage to keep every host anchor,
 * and VideoChatModelImpl.checkBlackCity to broadcast its verdict. The shared handler records each
 * reply's what code, so the tests wait for 4 after the login and 0 after the page.
 */
package com.garnovan.eotvcsb.module.calling.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.boblive.host.utils.HostCommUtils;
import com.garnovan.eotvcsb.bean.User;
import com.garnovan.eotvcsb.module.calling.CallingTest;
import com.garnovan.eotvcsb.utils.PluginHostManager;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import frame.prefs.PrefUtils;

public class CallingModelsTest extends CallingTest {

    private final List<Integer> replies = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            replies.add(msg.what);
        }
    };

    /** meetLogin after registration stores the login info and the host user; the city check broadcasts. */
    @Test
    public void meetLoginAndCityCheck() throws Exception {
        User me = register(1);
        new CallingModelImpl(handler).meetLogin();
        waitUntil(() -> replies.contains(4));
        // The login JSON is kept in the plugin host's config under login_info_json, and its id
        // must be this user's id.
        String info = PluginHostManager.getInstance().getConfig().getString("login_info_json", "");
        assertEquals(String.valueOf(me.getUserId()), new JSONObject(info).getString("id"));
        assertEquals(String.valueOf(me.getUserId()), HostCommUtils.getInstance().getmUserMode().getId());

        // With the seeded data Shanghai is not blocked and Beijing is.
        assertEquals(Boolean.FALSE, cityBlocked("上海市"));
        assertEquals(Boolean.TRUE, cityBlocked("北京市"));
    }

    /** The hot-anchor page keeps every anchor the server sent. */
    @Test
    public void hotAnchorPageKeepsTheLastAnchor() throws Exception {
        register(1);
        CallingModelImpl model = new CallingModelImpl(handler);
        model.loadCallingPage(1, "");
        waitUntil(() -> replies.contains(0));
        // The page must hold as many anchors as the backend has host users, including the last
        // one.
        assertEquals(anchors().size(), model.getCallingList().size());
    }

    private Boolean cityBlocked(String city) {
        PrefUtils.putString("jm_city", city);
        // Earlier broadcasts are cleared so that a city_block_finish left from a previous call
        // cannot be taken for this one.
        shadowOf((Application) app).clearBroadcastIntents();
        new VideoChatModelImpl(handler).checkBlackCity();
        List<Intent> sent = new ArrayList<>();
        waitUntil(() -> {
            for (Intent i : shadowOf((Application) app).getBroadcastIntents()) {
                if ("city_block_finish".equals(i.getAction())) {
                    sent.add(i);
                    return true;
                }
            }
            return false;
        });
        // isBlock must be present, so the false default of getBooleanExtra can never stand in for
        // a missing extra.
        assertTrue(sent.get(0).hasExtra("isBlock"));
        return sent.get(0).getBooleanExtra("isBlock", false);
    }
}
