/*
 * Exercises OthersHomeActivity, the profile of another user, and the screens it leads to: photo
 * wall, image viewer, chat, voice call, VIP and the unread badge. open() first sets up the state
 * the screen needs: a registered user, the data config loaded through a broadcast to Receiver, and
 * target id 1001 in PrefUtils. It then waits for the nickname, so tests start from a loaded
 * profile. The me field holds the registered user, whose id forms backend keys of the form
 * myId>1001. Popup menus are reached through the application shadow's latest PopupWindow.
 */
package com.garnovan.eotvcsb.module.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.boblive.host.utils.common.DpSpPxSwitch;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garnovan.eotvcsb.AppTest;
import com.garnovan.eotvcsb.R;
import com.garnovan.eotvcsb.bean.User;
import com.garnovan.eotvcsb.module.agoracall.activity.ChatSingleCallActivity;
import com.garnovan.eotvcsb.module.base.activity.ImagesDetailActivity;
import com.garnovan.eotvcsb.module.pay.activity.VipActivity;
import com.garnovan.eotvcsb.recevier.Receiver;
import com.garnovan.eotvcsb.utils.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import frame.prefs.PrefUtils;
import io.rong.imlib.ImServer;
import io.rong.message.TextMessage;

public class OthersHomeActivityTest extends AppTest {

    /**
     * Set by open() or by the test itself. Follows, blocks, reports and greetings are looked up in
     * the backend as me.getId() + ">1001".
     */
    private User me;

    /** A logged-in man with the server's data config, opening user 1001's profile as NearbyFragment does. */
    private OthersHomeActivity open() throws Exception {
        me = register(1);
        // This broadcast loads the data config. open() waits for its call config before building
        // the screen.
        app.sendBroadcast(new Intent(app, Receiver.class).setAction("startDataConfigService"));
        waitUntil(() -> MyApplication.dataConfig.getCallConfig() != null);
        // The screen is built with no Intent extras, so the target id reaches it only through this
        // preference.
        PrefUtils.put("othersHome_userId", 1001L);
        OthersHomeActivity activity = Robolectric.buildActivity(OthersHomeActivity.class).setup().get();
        // The nickname is filled in from the server's profile for 1001, so it marks the point
        // where the profile has loaded.
        waitUntil(() -> "小雨".equals(text(activity, R.id.user_others_home_nickname_tx1)));
        return activity;
    }

    private static String text(OthersHomeActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Polls the latest toast text, because toasts after server replies appear some time after the
     * click.
     */
    private static void waitForToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * getLatestPopupWindow returns the last popup shown, so this must be called after the click
     * that opens the menu.
     */
    private static void tapMenu(int id) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(id).performClick();
    }

    /** The profile, its photos, dynamics, date and want-go places are shown for the stored id. */
    @Test
    public void profileIsLoadedForTheStoredUserId() throws Exception {
        OthersHomeActivity activity = open();
        LinearLayout wantGo = (LinearLayout) activity.findViewById(R.id.user_others_home_want_go_ll);
        // Want-go places may still be loading after open() returns, so this waits for both of them
        // before the other checks.
        waitUntil(() -> wantGo.getChildCount() == 2);
        assertEquals("1001", text(activity, R.id.user_others_home_user_id_tx));
        assertEquals("设计师", text(activity, R.id.user_others_home_occupation_text));
        // Photo slots beyond the user's photos are hidden: slot 2 is visible and slot 3 is gone.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.user_others_home_pic_img2).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.user_others_home_pic_img3).getVisibility());
        LinearLayout dates = (LinearLayout) activity.findViewById(R.id.user_others_home_date_ly);
        assertEquals("看电影", ((TextView) dates.getChildAt(0).findViewById(R.id.user_others_home_theme_tx)).getText());
        LinearLayout dynamics = (LinearLayout) activity.findViewById(R.id.user_others_home_dynamic_ly);
        assertEquals("今天的晚霞真美", ((TextView) dynamics.getChildAt(0)
                .findViewById(R.id.user_me_home_situation_content_tx)).getText());
    }

    /** The wall from the profile: cells of a real height; a public photo opens the viewer on it, a private one is blurred. */
    @Test
    public void photoWallFromTheProfile() throws Exception {
        OthersHomeActivity activity = open();
        // The wall is not started by the test. It is built from the Intent that the profile's wall
        // row started.
        activity.findViewById(R.id.user_others_home_personal_picture_wall_ll).performClick();
        PhotoWallActivity wall = Robolectric.buildActivity(PhotoWallActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        GridView grid = (GridView) wall.findViewById(R.id.yh_user_photo_wall_grid);
        waitUntil(() -> grid.getChildCount() == 2);
        // Each cell must reach a real height of at least 120 dp in pixels, not collapse to zero.
        assertTrue(grid.getChildAt(0).getHeight() >= DpSpPxSwitch.dp2px(wall, 120));
        String blurred = String.valueOf(((SimpleDraweeView) grid.getChildAt(1)).getController());
        // For the private second photo the image request names blur.png and not p502, so the
        // private picture is not the one loaded.
        assertTrue(blurred.contains("/img/blur.png") && !blurred.contains("p502"));
        grid.getChildAt(1).performClick();
        // Clicking a private photo shows a dialog instead of opening the viewer.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        grid.getChildAt(0).performClick();
        ImagesDetailActivity viewer = Robolectric.buildActivity(ImagesDetailActivity.class,
                shadowOf(wall).getNextStartedActivity()).setup().get();
        // The viewer's pager is taken as the first child of the content view, not found by id.
        ViewPager pager = (ViewPager) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        waitUntil(() -> pager.getChildCount() > 0);
        assertTrue(String.valueOf(((SimpleDraweeView) pager.getChildAt(0)).getController()).contains("/img/p501.png"));
    }

    /** One's own id opens one's own home, no login opens the login screen; neither screen loads. */
    @Test
    public void ownIdOrNoLoginLeavesAtOnce() throws Exception {
        me = register(1);
        PrefUtils.put("othersHome_userId", me.getId());
        // Opening one's own id finishes at once and starts MeHomeActivity.
        OthersHomeActivity own = Robolectric.buildActivity(OthersHomeActivity.class).setup().get();
        assertTrue(own.isFinishing());
        assertEquals(MeHomeActivity.class.getName(), shadowOf(own).getNextStartedActivity().getComponent().getClassName());
        // With no logged-in user, the same screen finishes and starts LoginActivity instead.
        MyApplication.user = null;
        OthersHomeActivity anonymous = Robolectric.buildActivity(OthersHomeActivity.class).setup().get();
        assertTrue(anonymous.isFinishing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(anonymous).getNextStartedActivity().getComponent().getClassName());
    }

    /** Follow, then block, unblock and report from the more popup, each kept by the server. */
    @Test
    public void followBlockUnblockAndReport() throws Exception {
        OthersHomeActivity activity = open();
        activity.findViewById(R.id.user_others_home_attend_img).performClick();
        waitForToast("关注成功");
        assertEquals("已关注", text(activity, R.id.user_others_home_attend_img));
        // The follow is checked on the server record as well as on the button label.
        assertTrue(backend.follows.contains(me.getId() + ">1001"));

        View more = activity.findViewById(R.id.user_others_home_top_main_more_img_rl2);
        more.performClick();
        tapMenu(R.id.user_othershome_pop_block_ll);
        waitForToast("拉黑成功");
        assertTrue(backend.blacks.contains(me.getId() + ">1001"));
        // Reopening the menu after a block shows the unblock label. The same row then undoes the
        // block, which leaves backend.blacks empty.
        more.performClick();
        TextView label = (TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.user_othershome_pop_block_tx);
        assertEquals("取消拉黑", label.getText().toString());
        tapMenu(R.id.user_othershome_pop_block_ll);
        waitForToast("取消成功");
        assertTrue(backend.blacks.isEmpty());

        more.performClick();
        // Report is a separate row in the same popup, recorded once in backend.reports.
        tapMenu(R.id.user_othershome_pop_report_ll);
        waitForToast("举报成功");
        assertEquals(me.getId() + ">1001", backend.reports.get(0));
    }

    /** Say hello sends the greeting over IM, then the same button and "send message" open the chat. */
    @Test
    public void sayHelloThenOpenTheChat() throws Exception {
        OthersHomeActivity activity = open();
        View hello = activity.findViewById(R.id.user_others_home_chat_say_hello_ly);
        // The tag "say_hello" marks the button as a greeting button. After the greeting, the same
        // button opens the chat instead.
        waitUntil(() -> "say_hello".equals(hello.getTag()));
        hello.performClick();
        waitUntil(() -> "已打招呼".equals(text(activity, R.id.user_others_home_chat_say_hello_tv)));
        assertTrue(backend.greetings.contains(me.getId() + ">1001"));
        // Messages are looked up in ImServer by the sender's id as a string. The greeting is a
        // TextMessage whose extra contains "sayhello".
        TextMessage sent = (TextMessage) ImServer.getSentMessages(String.valueOf(me.getId())).get(0).getContent();
        assertTrue(sent.getExtra().contains("sayhello"));

        // Advances the main looper clock by 2 s before the second click, which must then open the
        // chat.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        hello.performClick();
        // Both the hello button and send-message open a private conversation whose URI names
        // targetId 1001.
        String chat = "rong://com.garnovan.eotvcsb/conversation/private?targetId=1001";
        assertTrue(shadowOf(activity).getNextStartedActivity().getData().toString().startsWith(chat));
        activity.findViewById(R.id.user_others_home_chat_send_message_ly).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getData().toString().startsWith(chat));
    }

    /** A voice call is asked for and opens the call screen; a private photo asks for VIP; unread badge. */
    @Test
    public void voiceCallVipGateAndUnreadBadge() throws Exception {
        OthersHomeActivity activity = open();
        // Both balances are set, the server record and the in-memory User, so each one the screen
        // might read holds 1000.
        backend.users.get(me.getId()).fcoin = 1000;
        me.setFcoin(1000.0);
        activity.findViewById(R.id.user_others_home_chat_voice_call_ll).performClick();
        // The voice call asks for confirmation first. The call screen starts only after the
        // confirm button and the server reply.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_pay_confirm_confirm_btn).performClick();
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatSingleCallActivity.class.getName(), call.getComponent().getClassName());
        // The call screen receives key_signaling 1002. If the extra were missing, getIntExtra
        // would return the default 0 and fail the check.
        assertEquals(1002, call.getIntExtra("key_signaling", 0));

        // Slot 2 is a private photo. Its dialog's right button opens VipActivity, with
        // OthersHomeActivity passed as the screen to go to after VIP opens.
        activity.findViewById(R.id.user_others_home_pic_img2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.simple_dialog_right_btn).performClick();
        Intent vip = shadowOf(activity).getNextStartedActivity();
        assertEquals(VipActivity.class.getName(), vip.getComponent().getClassName());
        assertEquals(OthersHomeActivity.class, vip.getSerializableExtra("jump_class_after_openvip_success"));

        // A message from 1001 to me is delivered through ImServer. The news service started next
        // turns it into the unread count.
        ImServer.deliverAs("1001", String.valueOf(me.getId()), TextMessage.obtain("你好"));
        app.sendBroadcast(new Intent(app, Receiver.class).setAction("startNewsService"));
        TextView badge = (TextView) activity.findViewById(R.id.user_others_home_unread_num);
        waitUntil(() -> badge.getVisibility() == View.VISIBLE);
        // The news service is stopped once the badge shows, so it runs only around this wait.
        app.sendBroadcast(new Intent(app, Receiver.class).setAction("stopNewsService"));
        assertEquals("1", badge.getText().toString());
    }
}
