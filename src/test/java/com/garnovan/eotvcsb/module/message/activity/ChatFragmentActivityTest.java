/*
 * Opens ChatFragmentActivity the way the app does, through RongIM's private-chat intent, then
 * drives it with clicks and with IM traffic from ImServer. logIn registers a fresh user before
 * each test and parses its data config from the backend. openChat builds the activity from the
 * captured intent and keeps its controller for later focus changes. peer collects the texts that
 * reach a target, and receive delivers a text whose JSON extra sets off the chat's prompts. The
 * tests cover stamps, say-hello options, quick and date replies, presents, blocking and reporting,
 * plugin calls and the matchmaker's guide.
 */
package com.garnovan.eotvcsb.module.message.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garnovan.eotvcsb.AppTest;
import com.garnovan.eotvcsb.R;
import com.garnovan.eotvcsb.bean.User;
import com.garnovan.eotvcsb.module.message.message.OptionsMessage;
import com.garnovan.eotvcsb.module.pay.view.ConfirmDialog;
import com.garnovan.eotvcsb.parser.ResponseParser;
import com.garnovan.eotvcsb.utils.ChatCacheUtils;
import com.garnovan.eotvcsb.utils.MyApplication;
import com.garnovan.eotvcsb.view.ReportDialog;
import com.qihoo360.replugin.RePlugin;

import io.rong.imkit.RongIM;
import io.rong.imlib.ImServer;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import frame.prefs.PrefUtils;

public class ChatFragmentActivityTest extends AppTest {

    /**
     * me and uid are set by logIn before each test; controller is replaced on every openChat call.
     */
    private User me;
    private ActivityController<ChatFragmentActivity> controller;
    private String uid;

    @Before
    public void logIn() throws Exception {
        me = register(0);
        uid = String.valueOf(me.getUserId());
        // Parsing the config first means checks that read MyApplication.dataConfig, such as
        // ConversationStampUtils.needsStamp, see this user's settings once a chat opens.
        ResponseParser.parseDataConfig(post("refreshMyDataConfig.do", "userId=" + uid + "&token=" + me.getToken()), false);
    }

    /** RongIM's conversation intent opens the chat: title, target, the messages already there. */
    @Test
    public void opensChatThroughConversationIntent() {
        // The message is delivered before the chat exists, so it must come from history and be the
        // adapter's last item.
        ImServer.deliverAs("1001", uid, TextMessage.obtain("在吗"));
        idle();
        ChatFragmentActivity chat = openChat("1001", "小雨");
        ListView list = (ListView) chat.findViewById(R.id.conversation_message_lv);
        waitUntil(() -> list.getAdapter().getCount() > 0);
        Message last = (Message) list.getAdapter().getItem(list.getAdapter().getCount() - 1);
        assertEquals("在吗", ((TextMessage) last.getContent()).getContent());
        assertEquals("小雨", text(chat, R.id.chat_name));
        // Opening a chat records its target in MyApplication.curPrivateUserId.
        assertEquals("1001", MyApplication.curPrivateUserId);
    }

    /** A VIP's text costs a stamp and reaches the other user; without stamps the recharge dialog blocks it. */
    @Test
    public void sendsTextPayingAStamp() {
        // The local 5 stamps are overwritten by the balance the chat fetches: the screen shows 1,
        // and one paid text brings the user's stamp to 0.
        MyApplication.user.setVip(1);
        MyApplication.user.setStamp(5);
        List<String> got = peer("1001");
        ChatFragmentActivity chat = openChat("1001", "小雨");
        waitUntil(() -> "1".equals(text(chat, R.id.conversation_surplus_stamp)));
        // the chat asks for the balance twice (on create and with its bottom bar): the other answer lands too
        long settled = System.currentTimeMillis() + 500;
        waitUntil(() -> System.currentTimeMillis() > settled);
        send(chat, "你好");
        waitUntil(() -> got.size() == 1);
        assertEquals("你好", got.get(0));
        assertEquals(0, MyApplication.user.getStamp().intValue());

        // With no stamps left the second text opens a ConfirmDialog and never reaches the peer, so
        // got still holds one text.
        send(chat, "还在吗");
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        assertEquals(1, got.size());
    }

    /** A non-VIP gets the free-chat prompt; a say-hello with options shows them, an answer is sent. */
    @Test
    public void sayHelloOptionsAnswered() {
        List<String> got = peer("1002");
        ChatFragmentActivity chat = openChat("1002", "安琪");
        // setVip is not called here, so the user is not a VIP and the free-chat bar shows as soon
        // as the chat opens.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.yh_chat_free_chat_ll).getVisibility());
        assertEquals("3次免费聊天机会，立刻开启聊天", text(chat, R.id.yh_chat_free_chat_promt_tx));

        // The sayhello extra carries two options; tapping one sends its reply_content, not its
        // option_text.
        receive("1002", "你好", "{\"extratype\":\"sayhello\",\"source_type\":1,\"question_id\":\"q1\",\"next_step\":\"1\","
                + "\"options\":[{\"option_id\":\"o1\",\"option_text\":\"喜欢旅行\",\"reply_content\":\"我也喜欢旅行\"},"
                + "{\"option_id\":\"o2\",\"option_text\":\"喜欢电影\",\"reply_content\":\"一起看电影吧\"}]}");
        ViewGroup options = (ViewGroup) chat.findViewById(R.id.jm_conversation_option_llforlv);
        assertEquals(2, options.getChildCount());
        // Tapping the second option both sends its reply and records an answer with the backend,
        // so both are awaited together.
        options.getChildAt(1).performClick();
        waitUntil(() -> got.size() == 1 && backend.sayHelloAnswers.size() == 1);
        assertEquals("一起看电影吧", got.get(0));
        idle();
        // Once the answer is sent, the bottom cover shows over the input area.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.yh_chat_buttom_cover_rl).getVisibility());
    }

    /** A reply to my greeting shows the server's quick reply; a date invite shows the reply-date prompt. */
    @Test
    public void quickReplyAndDateReplyPromptsShow() {
        ChatFragmentActivity chat = openChat("1002", "安琪");
        // A replayhello extra with next_step 2 shows the quick-reply bar, whose text is built from
        // the sender's backend nickname.
        receive("1002", "你好", "{\"extratype\":\"replayhello\",\"next_step\":2}");
        View quickReply = chat.findViewById(R.id.yh_chat_quick_reply_rl);
        waitUntil(quickReply::isShown);
        assertEquals("你好，" + backend.users.get(1002L).nickname, text(chat, R.id.yh_chat_quick_reply_content_tx));

        // No wait is needed here because receive already idled the looper; the invitedate extra
        // shows the reply-date prompt and hides the quick reply.
        receive("1002", "一起吃饭吧", "{\"extratype\":\"invitedate\",\"date_id\":5}");
        assertTrue(chat.findViewById(R.id.yh_chat_replydate_prompt_ll).isShown());
        assertFalse(quickReply.isShown());
        assertEquals("应约", text(chat, R.id.yh_chat_replydate_prompt_tx));
    }

    /** Answering a theme invite keeps a contact the other side has already accepted. */
    @Test
    public void themeResponseKeepsAcceptedContact() {
        ChatFragmentActivity chat = openChat("1002", "安琪");
        // Contact state "2" is saved before the theme response arrives; the response must leave it
        // at "2" and keep the buy-VIP prompt hidden.
        ChatCacheUtils.saveContactInfo("1002", "2", null, null, null, null, null, null, null);
        receive("1002", "", "{\"extratype\":\"response_invitetheme\"}");
        assertEquals("2", ChatCacheUtils.getContactInfo("1002").get("contact_state"));
        assertEquals(View.GONE, chat.findViewById(R.id.yh_chat_buyvip_prompt_ll).getVisibility());
    }

    /** The present popup lists the server's presents; giving one is paid and told to the anchor. */
    @Test
    public void sendsPresentFromPopup() {
        // The peer listens on the same id the chat opens with, so the present notice sent to that
        // target is caught.
        List<String> got = peer("h2001");
        ChatFragmentActivity chat = openChat("h2001", "糖糖");
        chat.findViewById(R.id.yh_chat_bottom_gift_btn).performClick();
        waitUntil(() -> popup() != null);
        PopupWindow popup = popup();
        // The grid lists three presents from the server; give is clicked without picking a cell,
        // and one notice is still expected.
        assertEquals(3, ((GridView) popup.getContentView().findViewById(R.id.jm_conversation_presents_gv)).getCount());
        popup.getContentView().findViewById(R.id.jm_conversation_presents_give_btn).performClick();
        waitUntil(() -> got.size() == 1);
        // The backend balance and the app's user are checked separately because the local user is
        // updated after the server has charged.
        assertEquals(100.0, backend.users.get(me.getUserId()).fcoin, 0.01);
        waitUntil(() -> MyApplication.user.getFcoin() == 100.0);
    }

    /** The more menu blocks the target (kept in the local blacklist) and reports it. */
    @Test
    public void blocksAndReportsFromMoreMenu() {
        ChatFragmentActivity chat = openChat("1001", "小雨");
        chat.findViewById(R.id.user_others_home_top_main_more_img_rl1).performClick();
        popup().getContentView()
                .findViewById(R.id.user_othershome_pop_block_ll).performClick();
        // Blocking stores the target id under "blacklist" plus uid; after one block the value is
        // that id alone.
        assertEquals("1001", PrefUtils.getString("blacklist" + uid));

        // popup() returns the latest window, so opening the menu again gives a fresh popup to take
        // the report item from.
        chat.findViewById(R.id.user_others_home_top_main_more_img_rl1).performClick();
        popup().getContentView()
                .findViewById(R.id.user_othershome_pop_report_ll).performClick();
        ReportDialog report = (ReportDialog) ShadowDialog.getLatestDialog();
        ((RadioGroup) report.findViewById(R.id.report_dialog_reasons)).check(1);
        report.findViewById(R.id.report_dialog_confirm).performClick();
        assertFalse(report.isShowing());
    }

    /** The call button: under 500 coins the recharge dialog, otherwise the plugin's video chat. */
    @Test
    public void callButtonStartsPluginVideoChat() throws Exception {
        // Writing the properties file and installing it gives RePlugin the plugin that the call
        // button hands the call to.
        File plugin = new File(app.getFilesDir(), "plugin.properties");
        try (FileWriter w = new FileWriter(plugin)) {
            w.write("name=com.boblive.plugin\nversion=12\n");
        }
        RePlugin.install(plugin.getPath());
        ChatFragmentActivity chat = openChat("2001", "糖糖");
        // fcoin has not been set yet, so the user is under 500 coins and the first tap shows a
        // dialog instead of calling.
        chat.findViewById(R.id.yh_chat_bottom_voice_btn).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        // With 600 coins the tap starts the plugin; its intent carries the target as userId and
        // the target's room as roomId.
        MyApplication.user.setFcoin(600.0);
        chat.findViewById(R.id.yh_chat_bottom_voice_btn).performClick();
        waitUntil(() -> !RePlugin.getStartedActivities().isEmpty());
        Intent call = RePlugin.getStartedActivities().get(0);
        assertEquals("2001", call.getStringExtra("userId"));
        assertEquals("live2001", call.getStringExtra("roomId"));
    }

    /** The matchmaker chat gets the greeting, then the options message, whose options answer. */
    @Test
    public void matchmakerGuideOptionsAnswer() {
        ChatFragmentActivity chat = openChat("9000", "红娘小助手");
        // Window focus plus three seconds on the main looper let the timed guide messages arrive:
        // the greeting first and the options message third.
        controller.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        List<Message> messages = ImServer.getMessages(uid, Conversation.ConversationType.PRIVATE, "9000");
        assertEquals(3, messages.size());
        assertEquals("嗨你好，我想找合适的另一半，您能帮我介绍吗？", ((TextMessage) messages.get(0).getContent()).getContent());
        Message options = messages.get(2);
        assertTrue(options.getContent() instanceof OptionsMessage);

        ListView list = (ListView) chat.findViewById(R.id.conversation_message_lv);
        // The third row renders the OptionsMessage; tapping its text1 answers, and the reply
        // arrives as a fourth message whose sender is 9000.
        waitUntil(() -> list.getChildCount() == 3);
        View row = list.getChildAt(2);
        assertEquals("我想让红娘帮我看看", text(row, R.id.text3));
        row.findViewById(R.id.text1).performClick();
        waitUntil(() -> list.getAdapter().getCount() == 4);
        messages = ImServer.getMessages(uid, Conversation.ConversationType.PRIVATE, "9000");
        assertEquals("您好，请问您能对年龄和职业的要求是什么呢？",
                ((TextMessage) messages.get(3).getContent()).getContent());
        assertEquals("9000", messages.get(3).getSenderUserId());
    }

    /**
     * startPrivateChat only fires an intent, so the activity is built from that captured intent to
     * get the same conversation data the app would pass; idling lets its start-up requests finish.
     */
    private ChatFragmentActivity openChat(String targetId, String title) {
        RongIM.getInstance().startPrivateChat(app, targetId, title);
        Intent intent = shadowOf((Application) app).getNextStartedActivity();
        controller = Robolectric.buildActivity(ChatFragmentActivity.class, intent).setup();
        idle();
        return controller.get();
    }

    /** Plays the other user: the texts sent to them. */
    private static List<String> peer(String userId) {
        // The list can be read while the listener appends to it.
        List<String> got = new CopyOnWriteArrayList<>();
        ImServer.addPeerListener(userId, (m, left) -> {
            got.add(((TextMessage) m.getContent()).getContent());
            return false;
        });
        got.clear();
        return got;
    }

    /**
     * Sets the input, presses send, then idles so the send and any dialog have happened before the
     * caller asserts.
     */
    private static void send(ChatFragmentActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.conversation_input_et)).setText(text);
        chat.findViewById(R.id.conversation_send_btn).performClick();
        idle();
    }

    /** The other user sends a text carrying that extra through the IM server. */
    private void receive(String targetId, String text, String extraJson) {
        TextMessage message = TextMessage.obtain(text);
        message.setExtra(extraJson);
        ImServer.deliverAs(targetId, uid, message);
        idle();
    }

    /**
     * The latest popup window Robolectric saw for the app, null until one has been shown.
     */
    private PopupWindow popup() {
        return shadowOf((Application) app).getLatestPopupWindow();
    }

    /**
     * Takes either a View or an Activity, so one lookup serves list rows and whole screens; the
     * found view must be a TextView.
     */
    private static String text(Object root, int id) {
        View v = root instanceof View ? ((View) root).findViewById(id) : ((android.app.Activity) root).findViewById(id);
        return ((TextView) v).getText().toString();
    }
}
