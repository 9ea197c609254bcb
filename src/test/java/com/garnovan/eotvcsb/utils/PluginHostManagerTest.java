/*
 * Checks how PluginHostManager links the app with a plugin run through RePlugin and HostCommUtils.
 * The plugin is installed from a download or from a local file, and plugin screens are opened with
 * intents. The plugin in turn calls back into the host for IM messages, payments, account data,
 * Agora call signalling, profile uploads and the calling list. The class extends AppTest, which
 * supplies app, backend, register, post, idle and waitUntil; backend serves the plugin file and
 * the user records. The manager is one shared instance, so freshPluginState clears RePlugin, the
 * Agora records and the manager's install fields before each test.
 */
package com.garnovan.eotvcsb.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.boblive.host.utils.HostCommUtils;
import com.boblive.host.utils.ImageData;
import com.boblive.host.utils.UserInfoData;
import com.boblive.host.utils.UserMode;
import com.garnovan.eotvcsb.AppTest;
import com.garnovan.eotvcsb.bean.CallConfig;
import com.garnovan.eotvcsb.bean.DataConfig;
import com.garnovan.eotvcsb.bean.User;
import com.garnovan.eotvcsb.module.base.activity.EmbedHtmlActivity;
import com.garnovan.eotvcsb.module.base.activity.LoadingActivity;
import com.garnovan.eotvcsb.module.calling.activity.CallingMainActivity;
import com.garnovan.eotvcsb.module.calling.data.CallingData;
import com.garnovan.eotvcsb.module.calling.model.VideoChatModelImpl;
import com.garnovan.eotvcsb.module.pay.activity.RechargeVoiceActivity;
import com.garnovan.eotvcsb.module.pay.activity.VipActivity;
import com.garnovan.eotvcsb.module.user.activity.LoginActivity;
import com.garnovan.eotvcsb.parser.ResponseParser;
import com.google.gson.Gson;
import com.qihoo360.replugin.RePlugin;

import frame.prefs.PrefUtils;

import io.agora.AgoraAPIOnlySignal;
import io.rong.imlib.ImServer;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.Backend;

public class PluginHostManagerTest extends AppTest {

    /**
     * getInstance returns the one shared manager. Anything left in it by one test is seen by the
     * next unless freshPluginState clears it.
     */
    private final PluginHostManager host = PluginHostManager.getInstance();

    @Before
    public void freshPluginState() throws Exception {
        // Gives RePlugin the app as host context, then empties its installed plugins and its list
        // of started activities, so each test sees only its own.
        RePlugin.setHostContext(app);
        RePlugin.uninstallAll();
        RePlugin.clearStartedActivities();
        AgoraAPIOnlySignal.reset();
        // The manager is a process-wide singleton: let an install of an earlier test end, and forget it.
        if (host.installThread != null) {
            // Waits up to ten seconds for a background install started by an earlier test, so it
            // cannot finish in the middle of this one.
            host.installThread.join(10000);
        }
        host.installThread = null;
        // These private fields are reset by reflection: an int to 0, a boolean to false and
        // anything else to null. No half-finished download, dialog or handler is left behind.
        for (String name : new String[]{"installState", "downloading", "downloadHandler", "progressDialog"}) {
            Field f = PluginHostManager.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(host, f.getType() == int.class ? (Object) 0 : f.getType() == boolean.class ? (Object) false : null);
        }
    }

    /** A plugin file as RePlugin reads it: version "1.0." + version. */
    private static byte[] pluginFile(int version) {
        // The version written here is the number getPluginInfo().getVersion() later reports, and
        // getPluginVersion shows it as 1.0.n.
        return ("name=com.boblive.plugin\nversion=" + version + "\nlowInterfaceApi=0\nhighInterfaceApi=1\n").getBytes();
    }

    private File write(String name, byte[] bytes) throws Exception {
        // Files go into the app's cache directory. Tests pass the returned path on to the install
        // calls.
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    private List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        // Collects the action of every broadcast the app has sent so far, in order. The list is
        // not cleared within a test, so earlier broadcasts stay in it.
        for (Intent i : shadowOf((Application) app).getBroadcastIntents()) {
            actions.add(i.getAction());
        }
        return actions;
    }

    @Test
    public void init2AtStartInitialisesTheHostLibrary() throws Exception {
        // No call is made in this test. Starting the app must already have run init2, which
        // registers the app and the manager with HostCommUtils. It must also have written
        // host_config with host version 1.0.0, plugin version 2 and a key.
        assertSame(app, HostCommUtils.getInstance().getContext());
        assertSame(host, HostCommUtils.getInstance().getHostCallback());
        SharedPreferences config = app.getSharedPreferences("host_config", Context.MODE_PRIVATE);
        assertEquals("1.0.0", config.getString("host_version", null));
        assertEquals(2, config.getInt("boblive_version", 0));
        assertTrue(config.contains("boblive_key"));
        assertTrue(HostCommUtils.getInstance().getEnable());
    }

    /** An update found by checkUpdate is downloaded and installed, with broadcasts; a later one runs too. */
    @Test
    public void updateDownloadsAndInstallsThePlugin() throws Exception {
        Activity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Versions 3 and then 4 check that a second update is also downloaded and installed after
        // the first one has completed.
        for (int version = 3; version <= 4; version++) {
            backend.pluginFile = pluginFile(version);
            backend.pluginFileVersion = "1.0." + version;
            host.installPlugin(screen, true);
            String done = "插件版本已更新到：1.0." + version;
            // installPlugin works in the background. The toast naming the new version is the
            // signal that the install has finished and RePlugin can be queried.
            waitUntil(() -> done.equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(version, RePlugin.getPluginInfo("com.boblive.plugin").getVersion());
        }
        // beginDownload and pluginInstalled must be among the broadcasts sent during the two
        // rounds.
        assertTrue(broadcasts().containsAll(Arrays.asList("beginDownload", "pluginInstalled")));
    }

    /** Install from a local file; the file is used up. */
    @Test
    public void installFromFileInstallsThePlugin() throws Exception {
        File source = write("boblive-download.apk", pluginFile(5));
        // installFromFile returns the info of the installed plugin. getPluginVersion then reports
        // version 5 as 1.0.5.
        assertEquals(5, host.installFromFile(app, source.getPath(), "boblive.apk").getVersion());
        assertEquals("1.0.5", host.getPluginVersion());
        assertFalse(source.exists());
    }

    @Test
    public void videoChatPhotoDetailAndWelcomeOpenInThePlugin() throws Exception {
        Activity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With no plugin installed, opening the welcome screen shows a not-installed toast instead
        // of starting anything.
        host.openPluginWelcome(screen);
        assertEquals("com.boblive.plugin 未安装", ShadowToast.getTextOfLatestToast());
        // Installing version 1 lets the calls below start plugin activities. RePlugin records them
        // in order, so index 0 is the video chat, 1 the photo detail and 2 the welcome screen.
        RePlugin.install(write("p.apk", pluginFile(1)).getPath());

        // startVideoChat maps the JSON fields to intent extras: user_id becomes userId, call_id
        // becomes callId and policyId stays policyId. The room argument travels as roomId.
        host.startVideoChat(app, "room7", new JSONObject().put("user_id", "77").put("nickname", "Ann")
                .put("call_id", "c1").put("video", "1").put("isServer", "1").put("policyId", "p9"));
        host.openPhotoDetail(screen, new ArrayList<>(Arrays.asList(new ImageData(), new ImageData())), 1);
        host.openPluginWelcome(screen);

        List<Intent> started = RePlugin.getStartedActivities();
        assertEquals("com.boblive.plugin.body.ui.video1to1.VideoChatViewActivity", started.get(0).getComponent().getClassName());
        Intent chat = started.get(0);
        assertEquals(Arrays.asList("77", "Ann", "room7", "c1", "p9"), Arrays.asList(chat.getStringExtra("userId"),
                chat.getStringExtra("nickname"), chat.getStringExtra("roomId"), chat.getStringExtra("callId"),
                chat.getStringExtra("policyId")));
        // With video "1" and isServer "1" the intent carries type 2; only this pair of inputs is
        // checked.
        assertEquals(2, chat.getIntExtra("type", -1));
        assertEquals("com.boblive.plugin.body.ui.mine.PhotoDetailActivity", started.get(1).getComponent().getClassName());
        // Both images reach the photo screen as a parcelable list under listphoto.
        assertEquals(2, started.get(1).getParcelableArrayListExtra("listphoto").size());
        assertEquals("com.boblive.plugin.body.ui.welcome.WelcomeActivity", started.get(2).getComponent().getClassName());
    }

    /** A conversation opened for the plugin, chat-room messages, an inserted private message. */
    @Test
    public void pluginOpensConversationsAndSendsImMessages() throws Exception {
        // register(0) signs up a user whose id serves below as the IM identity for the chat-room
        // and private-message checks.
        String me = String.valueOf(register(0).getUserId());
        CallingMainActivity screen = Robolectric.buildActivity(CallingMainActivity.class).setup().get();
        Bundle data = new Bundle();
        data.putString("id", "88");
        data.putString("title", "Ann");
        // openConversationWindow starts the conversation from the current screen. The loop skips
        // any other activities that screen started until the rong-scheme intent turns up.
        host.openConversationWindow(data);
        idle();
        Intent chat;
        do {
            chat = shadowOf(screen).getNextStartedActivity();
        } while (!"rong".equals(chat.getScheme()));
        // The target is read with a hidden key (getString("")): only the title and the bundle arrive.
        assertEquals("Ann", chat.getData().getQueryParameter("title"));
        assertEquals("88", chat.getStringExtra("id"));

        // Joining the room completes asynchronously. The test waits until the server lists the
        // user in room1 before sending, so the text message goes to that room.
        host.joinChatRoom("room1", 0, null);
        waitUntil(() -> ImServer.getChatRoomMembers("room1").contains(me));
        host.sendMessage(TextMessage.obtain("hello"));
        waitUntil(() -> !ImServer.getMessages(me, Conversation.ConversationType.CHATROOM, "room1").isEmpty());
        // insertRongMessage stores the message in the private conversation with 88. It puts its
        // first argument into the message extra as extracall JSON.
        host.insertRongMessage("ended", TextMessage.obtain("通话结束"), "88", "88");
        List<io.rong.imlib.model.Message> inserted = ImServer.getMessages(me, Conversation.ConversationType.PRIVATE, "88");
        assertEquals("{\"extracall\":\"ended\"}", ((TextMessage) inserted.get(0).getContent()).getExtra());
    }

    /** Alipay and WeChat answer unpaid; the H5 pay page opens. */
    @Test
    public void pluginPaymentsAnswerUnpaid() throws Exception {
        Activity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        List<Object> answers = new ArrayList<>();
        // This handler plays the plugin's side: each answer the host posts to it is stored as
        // what:obj.
        Handler plugin = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                answers.add(msg.what + ":" + msg.obj);
            }
        };
        // Type 1 hands the order string to Alipay's PayTask. Its result comes back to the handler
        // as message 106 with the UNPAID result.
        host.doPay("out_trade_no=1&total_fee=6", 1, plugin, screen);
        waitUntil(() -> !answers.isEmpty());
        assertEquals("106:" + PayTask.UNPAID, answers.get(0));

        // Type 2 with type app starts a WeChat app payment. Type 2 with an empty type opens the
        // url in EmbedHtmlActivity, passed as the html extra.
        host.doPay(new JSONObject().put("type", "app").put("appid", "wx1").put("prepayid", "p1").toString(), 2, plugin, screen);
        host.doPay(new JSONObject().put("type", "").put("url", "http://pay.example/h5").toString(), 2, plugin, screen);
        Intent h5 = shadowOf(screen).getNextStartedActivity();
        assertEquals(EmbedHtmlActivity.class.getName(), h5.getComponent().getClassName());
        assertEquals("http://pay.example/h5", h5.getStringExtra("html"));
        // Neither type-2 call has posted to the handler, so the list still holds only the Alipay
        // answer.
        assertEquals(1, answers.size());
    }

    /** Coins, VIP, token, recharge flag, recharge and VIP screens, login results, log out. */
    @Test
    public void pluginUsesTheAccountAndHostScreens() throws Exception {
        User user = register(1);
        // The token the plugin gets is the signed-in user's. A user from register(1) is not VIP,
        // and coins set through the host come back unchanged.
        assertEquals(user.getToken(), host.getToken());
        assertFalse(host.isVip());
        host.setUserCoins(42.5);
        assertEquals(42.5, host.getUserCoins(), 0);
        PrefUtils.putBoolean("TalkBuyCoinSuccess", true);
        // isRechargeSuccess reads the TalkBuyCoinSuccess flag and clears it, so a second call
        // answers false.
        assertTrue(host.isRechargeSuccess());
        assertFalse(host.isRechargeSuccess());

        Activity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        host.openRechargeActivity(screen, 2);
        Intent recharge = shadowOf(screen).getNextStartedActivity();
        assertEquals(RechargeVoiceActivity.class.getName(), recharge.getComponent().getClassName());
        // Argument 2 arrives as 3 in the extra naming the screen to return to after a successful
        // coin purchase.
        assertEquals(3, recharge.getIntExtra("int_jump_class_after_buy_coin_success", 0));
        host.openVipActivity(screen);
        assertEquals(VipActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // Result 19 broadcasts pluginLoginSuccess with 1234 as endTime, and 20 broadcasts
        // pluginLoginFail.
        host.sendPluginLoginResult(19, 1234L);
        host.sendPluginLoginResult(20, 0L);
        List<Intent> sent = shadowOf((Application) app).getBroadcastIntents();
        // The same index is valid in both lists because broadcasts() builds its actions from the
        // same intents in the same order.
        assertEquals(1234L, sent.get(broadcasts().indexOf("pluginLoginSuccess")).getLongExtra("endTime", 0));
        assertTrue(broadcasts().contains("pluginLoginFail"));

        // LogOut sets the loginOut preference, finishes the current screen and starts
        // LoadingActivity from it.
        host.LogOut();
        assertTrue(PrefUtils.getBoolean("loginOut", false));
        assertTrue(screen.isFinishing());
        assertEquals(LoadingActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** Call signalling goes out through Agora. */
    @Test
    public void pluginSignalsCallsThroughAgora() throws Exception {
        User user = register(0);
        // Loads the signed-in user's data config from the backend before any signalling is sent.
        ResponseParser.parseDataConfig(post("refreshMyDataConfig.do",
                "userId=" + user.getUserId() + "&token=" + user.getToken()), false);
        Map<String, Object> p = new HashMap<>();
        p.put("callId", "c1");
        p.put("channel", "ch1");
        p.put("userId", "88");
        p.put("strategyId", "s1");
        p.put("city", "杭州");
        p.put("isBusy", "1");
        p.put("message", "hi");
        // Types 0 to 4 map in order to invite, accept, refuse, end and message, each addressed to
        // userId 88.
        for (int type = 0; type <= 4; type++) {
            host.sendSignature(type, p);
        }
        List<AgoraAPIOnlySignal.Record> records = AgoraAPIOnlySignal.getRecords();
        List<String> types = new ArrayList<>();
        for (AgoraAPIOnlySignal.Record r : records) {
            types.add(r.type + ">" + r.to);
        }
        assertEquals(Arrays.asList("invite>88", "accept>88", "refuse>88", "end>88", "message>88"), types);
        // The invite's extra is JSON holding the caller's own id together with call_id,
        // strategyId, city and needWait 1. The channel travels separately on the record.
        JSONObject invite = new JSONObject(records.get(0).extra);
        assertEquals(String.valueOf(user.getUserId()), invite.getString("user_id"));
        assertEquals("c1 s1 1 杭州", invite.getString("call_id") + " " + invite.getString("strategyId") + " "
                + invite.getString("needWait") + " " + invite.getString("city"));
        assertEquals("ch1", records.get(0).channel);
        // refuse carries only isBusy as JSON, while message sends the raw text hi as its extra.
        assertEquals("{\"isBusy\":\"1\"}", records.get(2).extra);
        assertEquals("hi", records.get(4).extra);
    }

    @Test
    public void profileChangesAndThumbReachTheServer() throws Exception {
        User user = register(1);
        // Clearing the plugin's user mode and then auto-logging in with the registered id and
        // token makes the host fetch a new user mode in the background. The test waits until one
        // is set.
        HostCommUtils.getInstance().setmUserMode(null);
        HostCommUtils.getInstance().autoLogin(new Intent().putExtra("userid", String.valueOf(user.getUserId()))
                .putExtra("token", user.getToken()).putExtra("imei", "imei1"));
        waitUntil(() -> HostCommUtils.getInstance().getmUserMode() != null);

        Gson gson = new Gson();
        // Gson accepts the unquoted names and single quotes here. The two profiles differ in
        // nickname, sign and height and share the same avatar.
        UserInfoData current = gson.fromJson("{nickName:'A',sign:'s',height:160,avatar:{mBigImg:'x'}}", UserInfoData.class);
        UserInfoData changed = gson.fromJson("{nickName:'B',sign:'s2',height:170,avatar:{mBigImg:'x'}}", UserInfoData.class);
        // The changed fields reach the server's user record, and the new profile is kept as
        // user_info_json in host_config.
        host.pushUserInfoChanges(current, changed);
        Backend.UserRec rec = backend.user(user.getUserId());
        waitUntil(() -> "B".equals(rec.nickname));
        assertEquals("s2", rec.signature);
        assertEquals(170, rec.height, 0);
        assertEquals("B", new JSONObject(app.getSharedPreferences("host_config", Context.MODE_PRIVATE)
                .getString("user_info_json", "{}")).getString("nickName"));

        byte[] png = {(byte) 0x89, 'P', 'N', 'G'};
        // uploadThumb sends the file. The server record's avatar becomes a path under img/thumb
        // that holds the same four bytes.
        host.uploadThumb(write("thumb.png", png).getPath());
        waitUntil(() -> rec.avatar != null && rec.avatar.startsWith("img/thumb"));
        assertArrayEquals(png, backend.files.get(rec.avatar));
    }

    @Test
    public void callingListIsSortedAndCallsNeedPluginAndHostUser() throws Exception {
        // Starts from an empty list, so only what loadVideoTalkPage fetches ends up in it.
        host.setCallingList(new ArrayList<CallingData>());
        new VideoChatModelImpl().loadVideoTalkPage(1, "");
        waitUntil(() -> !host.getCallingList(0).isEmpty());
        // getCallingList(1) holds every entry of getCallingList(0), in ascending randomKey order.
        List<CallingData> sorted = host.getCallingList(1);
        assertTrue(sorted.size() > 1 && sorted.containsAll(host.getCallingList(0)));
        for (int i = 1; i < sorted.size(); i++) {
            assertTrue(sorted.get(i - 1).getRandomKey() <= sorted.get(i).getRandomKey());
        }

        CallConfig call = new CallConfig();
        call.setEnabled(true);
        MyApplication.dataConfig = new DataConfig();
        MyApplication.dataConfig.setCallConfig(call);
        HostCommUtils.getInstance().setmUserMode(new UserMode());
        // Calls are enabled in the data config and a plugin user mode is set. A call is still
        // unavailable until the plugin is installed, and clearing the user mode makes it
        // unavailable again.
        assertFalse(host.isCallAvailable());
        RePlugin.install(write("p.apk", pluginFile(1)).getPath());
        assertTrue(host.isCallAvailable());
        HostCommUtils.getInstance().setmUserMode(null);
        assertFalse(host.isCallAvailable());
    }
}
