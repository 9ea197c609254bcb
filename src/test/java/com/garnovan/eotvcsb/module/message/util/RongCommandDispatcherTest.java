/*
 * Logs in a fresh user, loads its config, and delivers CommandMessage objects through ImServer as
 * user 1001. It then checks what each command name leads to: started activities, notifications,
 * stored messages, coupon state and backend calls. logIn clears the current activity, enables
 * HostCommUtils and drains intents started so far, so each test reads only the intents its
 * commands cause. GetUserInfoModel is checked on its own, through the Message it posts to a
 * main-looper handler.
 */
package com.garnovan.eotvcsb.module.message.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.boblive.host.utils.HostCommUtils;
import com.garnovan.eotvcsb.AppTest;
import com.garnovan.eotvcsb.activity.BaseActivity;
import com.garnovan.eotvcsb.bean.User;
import com.garnovan.eotvcsb.module.agoracall.activity.ChatSingleCallActivity;
import com.garnovan.eotvcsb.module.pay.activity.GainCouponActivity;
import com.garnovan.eotvcsb.parser.ResponseParser;
import com.garnovan.eotvcsb.utils.MyApplication;

import io.rong.imlib.ImServer;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.CommandMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

public class RongCommandDispatcherTest extends AppTest {

    private String uid;
    private ShadowApplication shadowApp;

    @Before
    public void logIn() throws Exception {
        User me = register(0);
        uid = String.valueOf(me.getUserId());
        ResponseParser.parseDataConfig(post("refreshMyDataConfig.do", "userId=" + uid + "&token=" + me.getToken()), false);
        BaseActivity.currentActivity = null;
        HostCommUtils.getInstance().setEnable();
        shadowApp = shadowOf((Application) app);
        // Discards intents started during login, so started() later returns only those caused by
        // commands.
        started();
    }

    /** Commands received over the IM reach their screens, notifications and stores. */
    @Test
    public void commandsAreDispatched() {
        command("AtQAVideo", "{\"user_id\":1001,\"nickname\":\"小雨\",\"headimg\":\"\"}");
        // AtQAVideo stores a rich message from the caller and starts two intents: the conversation
        // link first, then the call screen.
        assertTrue(last(1001) instanceof RichContentMessage);
        List<Intent> started = started();
        // The nickname travels percent-encoded as UTF-8 in the title query parameter.
        assertEquals("rong://com.garnovan.eotvcsb/conversation/private?targetId=1001&title=%E5%B0%8F%E9%9B%A8",
                started.get(0).getData().toString());
        assertEquals(ChatSingleCallActivity.class.getName(), started.get(1).getComponent().getClassName());

        command("AtBaobaoPush", "{\"content\":\"直播开始了\"}");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The push command posts exactly one notification.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());

        // user_id is a JSON string here and a number in the first AtQAVideo; the dispatcher must
        // accept both forms.
        command("AtMessageShake", "{\"user_id\":\"1002\",\"nickname\":\"安琪\"}");
        assertEquals("1002", started().get(0).getData().getQueryParameter("targetId"));

        command("AtRecallMessage", "{\"user_id\":\"1001\",\"content\":\"撤回了一条消息\"}");
        // The newest message from 1001 becomes a text holding the recall's content.
        assertEquals("撤回了一条消息", ((TextMessage) last(1001)).getContent());

        command("PushUserCashCoupon", "{\"amount\":10}");
        assertTrue(GainCouponActivity.hasCoupon());

        command("video_talk_delay", "{\"liveId\":\"live2001\",\"anchorId\":\"2001\",\"strategyId\":\"s1\"}");
        // The delay command reaches the backend later, so the test waits until the strategy id has
        // been logged.
        waitUntil(() -> backend.closedPolicyCalls.size() == 1);
        assertEquals("s1", backend.closedPolicyCalls.get(0));
    }

    /** A QA video call (no virtual call) opens the call screen with the video's address. */
    @Test
    public void qaVideoCallCarriesVideoUrl() {
        // With virtual calls off, call_type and video_url reach the call intent as extras, and
        // user_id is passed on as a string.
        MyApplication.dataConfig.setVirtualCallEnabled(false);
        command("AtQAVideo", "{\"user_id\":\"1001\",\"nickname\":\"小雨\",\"call_type\":1,\"video_url\":\"http://v.example/1.mp4\"}");
        Intent call = started().get(1);
        assertEquals("http://v.example/1.mp4", call.getStringExtra("video_url"));
        assertEquals("1001", call.getStringExtra("user_id"));
    }

    /** GetUserInfoModel hands the host user's info (live id, nickname, id, IM id, avatar) to its handler. */
    @Test
    public void fetchesUserInfoForImCache() {
        List<android.os.Message> got = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                // Message.obtain(msg) copies the message because the looper recycles the original
                // once handleMessage returns.
                got.add(android.os.Message.obtain(msg));
            }
        };
        new GetUserInfoModel(handler).requestUserInfo("2001");
        waitUntil(() -> got.size() == 1);
        // A known host yields what 1000001 and a list whose slots 0, 1 and 3 hold the live id, the
        // nickname and the user id.
        assertEquals(1000001, got.get(0).what);
        List<?> info = (List<?>) got.get(0).obj;
        assertEquals("live2001", info.get(0));
        assertEquals("糖糖", info.get(1));
        assertEquals("2001", info.get(3));

        // An id the backend does not know yields what 1000002 instead.
        new GetUserInfoModel(handler).requestUserInfo("424242");
        waitUntil(() -> got.size() == 2);
        assertEquals(1000002, got.get(1).what);
    }

    /**
     * Every command is sent as if from 1001; idling runs the dispatch before the caller asserts.
     */
    private void command(String name, String data) {
        ImServer.deliverAs("1001", uid, CommandMessage.obtain(name, data));
        idle();
    }

    /**
     * Content of the newest stored message in the private conversation with that user; an empty
     * conversation throws.
     */
    private Object last(long from) {
        List<Message> list = ImServer.getMessages(uid, Conversation.ConversationType.PRIVATE, String.valueOf(from));
        return list.get(list.size() - 1).getContent();
    }

    /** The activities started since the last call, oldest first. */
    private List<Intent> started() {
        List<Intent> list = new ArrayList<>();
        // Each call takes the most recent intent, so inserting at index 0 rebuilds oldest-first
        // order until none are left.
        for (Intent i; (i = shadowApp.getNextStartedActivity()) != null; ) {
            list.add(0, i);
        }
        return list;
    }
}
