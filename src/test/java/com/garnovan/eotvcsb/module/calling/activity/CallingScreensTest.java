/*
 * Exercises the calling module's screens under Robolectric: the album, the video player, the
 * anchor profile, the calling main screen and the video chat cards. Every test first calls
 * register(1), and most call loadAnchors() so the screens read the anchor list the app would load.
 * Screens started through the plugin framework are checked with RePlugin.getStartedActivities
 * after installPlugin, and ordinary screens through the shadow's next started intent. later()
 * advances 1100 ms of looper time between taps on the same screen, so each tap starts from a quiet
 * state.
 */
package com.garnovan.eotvcsb.module.calling.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.boblive.host.utils.ImageData;
import com.dueeeke.videoplayer.player.IjkVideoView;
import com.garnovan.eotvcsb.R;
import com.garnovan.eotvcsb.bean.User;
import com.garnovan.eotvcsb.module.base.activity.LoadingActivity;
import com.garnovan.eotvcsb.module.calling.CallingTest;
import com.garnovan.eotvcsb.module.calling.data.CallingData;
import com.garnovan.eotvcsb.module.calling.data.VideoData;
import com.garnovan.eotvcsb.utils.MyApplication;
import com.garnovan.eotvcsb.utils.PluginHostManager;
import com.qihoo360.replugin.RePlugin;
import frame.prefs.PrefUtils;
import io.rong.imlib.ImServer;
import io.rong.imlib.RongIMClient;
import io.rong.message.TextMessage;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CallingScreensTest extends CallingTest {

    /** A non-VIP user gets the VIP prompt for a private photo and the preview for a public one. */
    @Test
    public void privatePhotoIsVipGatedPublicOneOpensThePreview() throws Exception {
        register(1);
        installPlugin();
        ArrayList<ImageData> pics = new ArrayList<>(loadAnchors().get(0).getPictures());
        // The first seeded anchor's first picture has type "0" and its second type "2"; the tests
        // below expect index 1 to be VIP-gated and index 0 to open the preview.
        assertEquals("0", pics.get(0).getmImgType());
        assertEquals("2", pics.get(1).getmImgType());
        Intent intent = new Intent(app, AlbumActivity.class).putParcelableArrayListExtra("images", pics);
        AlbumActivity a = Robolectric.buildActivity(AlbumActivity.class, intent).setup().get();
        GridView grid = a.findViewById(R.id.album_grid_view);
        ListAdapter cells = grid.getAdapter();
        assertEquals(2, cells.getCount());

        // A null convertView makes the adapter build a fresh cell bound to position 1.
        cells.getView(1, null, grid).findViewById(R.id.simple_drawee_view).performClick();
        assertTrue(a.isVipPopupShowing());
        assertTrue(RePlugin.getStartedActivities().isEmpty());

        later();
        cells.getView(0, null, grid).findViewById(R.id.simple_drawee_view).performClick();
        // The preview goes through the plugin framework, and its "listphoto" list must start with
        // the tapped picture's large image.
        Intent preview = RePlugin.getStartedActivities().get(0);
        assertEquals(pics.get(0).getmBigImg(),
                preview.<ImageData>getParcelableArrayListExtra("listphoto").get(0).getmBigImg());
    }

    /** The player opens at the given video, titled "n/N"; swiping plays the next one. */
    @Test
    public void swipePlaysTheNextVideoAndUpdatesTheTitle() throws Exception {
        register(1);
        ArrayList<VideoData> videos = new ArrayList<>(loadAnchors().get(0).getVideos());
        Intent intent = new Intent(app, VideoPlayerActivity.class).putParcelableArrayListExtra("videos", videos);
        VideoPlayerActivity a = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        // One second of looper time lets the first page's player start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView title = a.findViewById(R.id.video_player_title);
        ViewPager pager = a.findViewById(R.id.video_player_view_pager);
        // The title is position plus one over the count, so with two videos the first page reads
        // "1/2".
        assertEquals("1/2", title.getText().toString());
        IjkVideoView first = pager.getChildAt(0).findViewById(R.id.video_view);
        assertTrue(first.isPlaying());
        assertEquals(videos.get(0).getUrl(), first.getUrl());

        // Changing the page must stop the first player and start the second.
        pager.setCurrentItem(1);
        assertEquals("2/2", title.getText().toString());
        assertFalse(first.isPlaying());
        assertTrue(((IjkVideoView) pager.getChildAt(1).findViewById(R.id.video_view)).isPlaying());
    }

    /** The profile loads; follow (no unfollow); chat opens the conversation; watch her starts the video chat. */
    @Test
    public void profileLoadsFollowChatAndCall() throws Exception {
        register(1);
        // meetLogin gives the session that the chat and the video call need.
        meetLogin();
        installPlugin();
        CallingData anchor = loadAnchors().get(0);
        AnchorInfoActivity a = open(anchor).get();
        TextView follow = a.findViewById(R.id.info_follow);
        // The follow label reads "关注" only once the profile has loaded.
        waitUntil(() -> "关注".equals(follow.getText().toString()));
        assertEquals("2.9km", ((TextView) a.findViewById(R.id.info_distance)).getText().toString());

        follow.performClick();
        waitUntil(() -> "已关注".equals(follow.getText().toString()));
        // The backend records a follow as "<follower>><followed>".
        assertTrue(backend.follows.contains(MyApplication.user.getUserId() + ">" + anchor.getId()));
        later();
        // A second tap must not unfollow; it only shows the toast.
        follow.performClick();
        assertEquals("您已关注，不能取消", ShadowToast.getTextOfLatestToast());

        later();
        a.findViewById(R.id.info_private_chat_layout).performClick();
        Intent chat = shadowOf(a).getNextStartedActivity();
        // The chat opens through a "rong"-scheme URI whose title parameter is the anchor's
        // nickname.
        assertEquals("rong", chat.getData().getScheme());
        assertEquals(anchor.getNickname(), chat.getData().getQueryParameter("title"));

        // 600 coins are enough to start the call; with no coins the call shows the recharge dialog
        // instead, as the card test checks.
        MyApplication.user.setFcoin(600.0);
        later();
        a.findViewById(R.id.info_watch_her_layout).performClick();
        Intent call = RePlugin.getStartedActivities().get(0);
        assertEquals(anchor.getLiveId(), call.getStringExtra("roomId"));
        assertTrue(call.getStringExtra("video").endsWith(".mp4"));
    }

    /** The local blacklist matches whole ids: an anchor whose id is part of a listed id is not on it. */
    @Test
    public void blacklistMatchesWholeIds() throws Exception {
        User me = register(1);
        CallingData anchor = loadAnchors().get(0);
        String key = "blacklist" + me.getUserId();
        // Appending "0" gives an id that contains the anchor's id: for anchor 123 the list holds
        // "1230", which a substring test would wrongly match.
        String other = anchor.getId() + "0";
        PrefUtils.putString(key, other);
        AnchorInfoActivity a = open(anchor).get();
        waitUntil(() -> "关注".equals(((TextView) a.findViewById(R.id.info_follow)).getText().toString()));

        tapBlacklist(a);
        // The first tap adds the anchor after the existing entry with ";" between them, e.g.
        // "1230;123".
        assertEquals(other + ";" + anchor.getId(), PrefUtils.getString(key));
        tapBlacklist(a);
        // The second tap removes only the anchor's own entry and leaves "1230".
        assertEquals(other, PrefUtils.getString(key));
    }

    /** The unread badge shows "99+" above 99, and an IM error afterwards keeps the screen alive. */
    @Test
    public void badgeShows99PlusAndSurvivesAnImError() throws Exception {
        User me = register(1);
        CallingData anchor = loadAnchors().get(0);
        for (int i = 0; i < 100; i++) {
            // 100 messages from the anchor's IM id to this user make the unread count 100, one
            // more than the largest number shown, so the badge reads "99+".
            ImServer.deliverAs(anchor.getRyId(), String.valueOf(me.getUserId()), TextMessage.obtain("hi" + i));
        }
        ActivityController<AnchorInfoActivity> c = open(anchor);
        TextView badge = c.get().findViewById(R.id.info_red_point_number);
        waitUntil(() -> "99+".equals(badge.getText().toString()));

        // Pausing and resuming after logout makes the screen ask for the unread count again while
        // the IM client is logged out; the badge must keep "99+".
        RongIMClient.getInstance().logout();
        c.pause().resume();
        idle();
        assertEquals("99+", badge.getText().toString());
    }

    private ActivityController<AnchorInfoActivity> open(CallingData anchor) {
        // The controller is returned rather than the activity so callers can drive its lifecycle,
        // as the badge test does.
        Intent intent = new Intent(app, AnchorInfoActivity.class).putExtra("anchor", anchor);
        return Robolectric.buildActivity(AnchorInfoActivity.class, intent).setup();
    }

    private void tapBlacklist(AnchorInfoActivity a) throws Exception {
        // Waits before tapping more, then reads the popup from the private blacklistPopup field by
        // reflection, taps its first item and waits again so the change to the preference has been
        // applied.
        later();
        a.findViewById(R.id.info_btn_more).performClick();
        Field f = AnchorInfoActivity.class.getDeclaredField("blacklistPopup");
        f.setAccessible(true);
        ((PopupWindow) f.get(a)).getContentView().findViewById(R.id.blacklist_report_pop_1).performClick();
        later();
    }

    /** 102 opens a private chat, back twice closes, 104 logs out. */
    @Test
    public void handlerOpensChatLogsOutAndDoubleBackExits() throws Exception {
        register(1);
        CallingMainActivity a = Robolectric.buildActivity(CallingMainActivity.class).setup().get();

        Bundle data = new Bundle();
        data.putString("title", "糖糖");
        // The call goes through the plugin host manager's handler, which reaches the main screen
        // only after idle().
        PluginHostManager.getInstance().openConversationWindow(data);
        idle();
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals("rong", chat.getData().getScheme());
        assertEquals("糖糖", chat.getData().getQueryParameter("title"));

        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // No time passes between the presses, so the second one finishes the activity.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());

        // The first instance is finishing, so a new one receives the error message; after 2 s the
        // loginOut flag is set and LoadingActivity is started.
        CallingMainActivity again = Robolectric.buildActivity(CallingMainActivity.class).setup().get();
        PluginHostManager.getInstance().sendErrorMsg();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(PrefUtils.getBoolean("loginOut"));
        Intent loading = shadowOf(again).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), loading.getComponent().getClassName());
    }

    /** The start card plays, paging plays the next and stops the last; the tip shows once; the call button. */
    @Test
    public void pagingPlaysTheCurrentCardTipOnceAndCallButton() throws Exception {
        register(1);
        installPlugin();
        List<CallingData> anchors = loadAnchors();
        // The detail screen opens at card 1, so that card's player is the one playing.
        VideoChatDetailActivity a = start(1);
        RecyclerView cards = a.findViewById(R.id.recycler_view);
        IjkVideoView first = video(cards, 1);
        assertTrue(first.isPlaying());

        cards.smoothScrollToPosition(2);
        // Three seconds of looper time let the smooth scroll settle before the play state is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(first.isPlaying());
        assertTrue(video(cards, 2).isPlaying());

        View tip = a.findViewById(R.id.video_chat_tip_layout);
        assertEquals(View.VISIBLE, tip.getVisibility());
        tip.performClick();
        assertEquals(View.GONE, tip.getVisibility());
        // A new screen at card 0 still hides the tip, so dismissing it is saved and the tip shows
        // only once.
        assertEquals(View.GONE, start(0).findViewById(R.id.video_chat_tip_layout).getVisibility());

        View call = cards.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.video_chat_calling_layout);
        call.performClick(); // no coins: the recharge dialog
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(RePlugin.getStartedActivities().isEmpty());
        MyApplication.user.setFcoin(600.0);
        later();
        call.performClick();
        Intent chat = RePlugin.getStartedActivities().get(0);
        // Card positions follow the anchor list order, so card 2 calls anchors.get(2) with its id
        // and live room.
        assertEquals(anchors.get(2).getId(), chat.getStringExtra("userId"));
        assertEquals(anchors.get(2).getLiveId(), chat.getStringExtra("roomId"));

        // The first child of the card's root view is the pager that receives the touches.
        View pager = ((ViewGroup) cards.findViewHolderForAdapterPosition(2).itemView).getChildAt(0);
        touch(pager, MotionEvent.ACTION_DOWN, 0);
        touch(pager, MotionEvent.ACTION_MOVE, 50); // vertical: the list may take it
        touch(pager, MotionEvent.ACTION_UP, 50);
        touch(pager, MotionEvent.ACTION_DOWN, 0);
        touch(pager, MotionEvent.ACTION_MOVE, 5); // a new gesture, not yet classified: the list may not
        // The flag is read on the pager's parent after the second gesture, so the first gesture's
        // vertical classification must not carry over.
        assertTrue(shadowOf((ViewGroup) pager.getParent()).getDisallowInterceptTouchEvent());
    }

    private static void touch(View v, int action, float dy) {
        // Every event is at x 100 with y moved by dy, so any movement is vertical; times and meta
        // state are 0.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100, 100 + dy, 0));
    }

    private VideoChatDetailActivity start(int position) {
        // position picks the starting card; idle() runs pending work so the start card is playing
        // when the screen is returned.
        Intent intent = new Intent(app, VideoChatDetailActivity.class).putExtra("position", position).putExtra("type", 0);
        VideoChatDetailActivity a = Robolectric.buildActivity(VideoChatDetailActivity.class, intent).setup().get();
        idle();
        return a;
    }

    private static IjkVideoView video(RecyclerView cards, int position) {
        // The card must be laid out, since the holder lookup works only for positions the list has
        // bound.
        return cards.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.video_view);
    }
}
