/*
 * Exercises the calling screens under Robolectric: the three-slot choice screen, the anchor list
 * with its empty view and pull to refresh, the video previews, and the private-zone grid inside
 * HomeActivity. Each test registers a user, hosts or builds the screen, and then drives it through
 * view clicks. It checks visibility, toasts and the Intents that were started. Several tests flip
 * the isHost flag on the records returned by anchors() between loads, so each reload has to
 * reflect the new backend state. The pull helper is shared by two tests and fires a refresh
 * without a drag gesture.
 */
package com.garnovan.eotvcsb.module.calling.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import backend.Backend;
import com.dueeeke.videoplayer.player.IjkVideoView;
import com.garnovan.eotvcsb.R;
import com.garnovan.eotvcsb.module.base.activity.HomeActivity;
import com.garnovan.eotvcsb.module.calling.CallingTest;
import com.garnovan.eotvcsb.module.calling.activity.VideoChatDetailActivity;
import com.garnovan.eotvcsb.utils.MyApplication;
import com.qihoo360.replugin.RePlugin;
import java.lang.reflect.Field;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class CallingFragmentsTest extends CallingTest {

    /** Three slots, exchange, the 9900 end of the list, delete one, tap a slot -> video chat. */
    @Test
    public void slotsExchangeEndOfListDeleteAndStartAChat() throws Exception {
        register(1);
        installPlugin();
        // The balance is set before the fragment is hosted, so every step of the test, including
        // the final slot tap that starts a chat, sees 600.
        MyApplication.user.setFcoin(600.0);
        FragmentActivity host = host(new ChoiceCallFragment());
        TextView name1 = host.findViewById(R.id.anchor_item_name1);
        TextView name2 = host.findViewById(R.id.anchor_item_name2);
        // Only slot 1 is waited on; slots 2 and 3 are asserted right away, so the test relies on
        // all three names being filled by the same load.
        waitUntil(() -> "糖糖".equals(name1.getText().toString()));
        assertEquals("可可", name2.getText().toString());
        assertEquals("小鹿", ((TextView) host.findViewById(R.id.anchor_item_name3)).getText().toString());
        host.findViewById(R.id.fgt_choice_start).performClick();

        later();
        host.findViewById(R.id.fgt_choice_exchange).performClick(); // the one left
        // After one exchange slot 1 shows a new anchor and slot 2 shows its busy marker, so only
        // one anchor came back for the three slots.
        waitUntil(() -> "阿紫".equals(name1.getText().toString()));
        assertEquals(View.VISIBLE, host.findViewById(R.id.anchor_item_busy2).getVisibility());

        later();
        host.findViewById(R.id.fgt_choice_exchange).performClick(); // 9900: all seen, no error toast
        // This exchange reaches the end of the list: slot 1 turns busy, and the latest toast must
        // not be the request-failure text, so the end is handled as a normal result rather than an
        // error.
        waitUntil(() -> host.findViewById(R.id.anchor_item_busy1).getVisibility() == View.VISIBLE);
        assertNotEquals("请求失败，请稍后重试", ShadowToast.getTextOfLatestToast());

        later();
        host.findViewById(R.id.fgt_choice_exchange).performClick(); // starts over
        // The next exchange starts again from the first anchor, so the busy marker hides and slot
        // 1 is back to the first name seen.
        waitUntil(() -> host.findViewById(R.id.anchor_item_busy1).getVisibility() == View.GONE);
        assertEquals("糖糖", name1.getText().toString());

        later();
        host.findViewById(R.id.anchor_item_del2).performClick();
        // These are checked with no wait, so deleting a slot must update the busy marker and the
        // name at once, without a server round trip.
        assertEquals(View.VISIBLE, host.findViewById(R.id.anchor_item_busy2).getVisibility());
        assertEquals(View.GONE, name2.getVisibility());

        later();
        host.findViewById(R.id.anchor_item_video1).performClick();
        // The plugin launch is read from RePlugin's record of started activities, and index 0
        // assumes the chat is the first one started in this test. The Intent carries slot 1's
        // nickname and an .mp4 video address.
        Intent chat = RePlugin.getStartedActivities().get(0);
        assertEquals("com.boblive.plugin.body.ui.video1to1.VideoChatViewActivity", chat.getComponent().getClassName());
        assertEquals("糖糖", chat.getStringExtra("nickname"));
        assertTrue(chat.getStringExtra("video").endsWith(".mp4"));
    }

    /** No anchors -> empty view; tapping it retries; pull to refresh reloads; a tap opens that card. */
    @Test
    public void emptyViewRetriesRefreshReloadsAndATapOpensThatCard() throws Exception {
        register(1);
        List<Backend.UserRec> anchors = anchors();
        // Every anchor is marked not a host before the fragment loads, so the first load returns
        // nothing and the empty view has to appear.
        anchors.forEach(a -> a.isHost = false);
        FragmentActivity host = host(new VideoChatListFgt());
        View empty = host.findViewById(R.id.plugin_fgt_no_data_layout);
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);

        anchors.forEach(a -> a.isHost = true);
        empty.performClick();
        ListView list = host.findViewById(R.id.plugin_fgt_refresh_lv);
        // Tapping the empty view retries with the hosts restored, giving 7 rows: 1 spacer, 5
        // anchors and 1 footer.
        waitUntil(() -> list.getCount() == 1 + 5 + 1); // spacer row, 5 anchors, footer
        assertEquals(View.GONE, empty.getVisibility());

        anchors.get(4).isHost = false;
        SwipeRefreshLayout refresh = host.findViewById(R.id.plugin_fgt_refresh_layout);
        pull(refresh);
        // With anchor 4 no longer a host, a pull gives 1 + 4 + 1 = 6 rows, so a refresh replaces
        // the rows instead of appending to them.
        waitUntil(() -> list.getCount() == 1 + 4 + 1);

        list.performItemClick(null, 0, 0); // the spacer row opens nothing
        // Because position 0 started nothing, the next started activity belongs to this tap. List
        // position 2 becomes position 1 in the Intent because the spacer row shifts every anchor
        // down by one.
        list.performItemClick(null, 2, 0);
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(VideoChatDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("position", -1));
        // This list sends type 0; the private-zone grid in the last test sends type 1 for the same
        // detail screen.
        assertEquals(0, next.getIntExtra("type", -1));

        // With no active network, the next pull fails offline. The spinner has to stop, the
        // refresh layout is hidden and only the empty view stays shown.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        pull(refresh); // offline: the spinner stops and only the empty view shows
        later();
        assertFalse(refresh.isRefreshing());
        assertFalse(refresh.isShown());
        assertTrue(empty.isShown());
    }

    /** Pulls the list down: the spinner shows and the listener runs. */
    private static void pull(SwipeRefreshLayout refresh) throws Exception {
        // The refresh listener has no getter, so it is read from the private mListener field of
        // the support SwipeRefreshLayout.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The spinner is turned on before the listener is called, which matches the state after a
        // real drag, so the test can then check that the screen turns it off again.
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
    }

    /** Closing the screen while the slots play releases their players. */
    @Test
    public void closingTheScreenReleasesTheSlotVideos() throws Exception {
        register(1);
        ChoiceCallFragment fragment = new ChoiceCallFragment();
        // The visible hint is set before the fragment is attached, so it treats itself as on
        // screen and starts the slot videos.
        fragment.setUserVisibleHint(true);
        ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class).setup();
        // commitNow adds the fragment synchronously, so its views exist for the lookup on the next
        // line.
        c.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        IjkVideoView video = c.get().findViewById(R.id.anchor_item_video1);
        waitUntil(video::isPlaying);
        // The full pause, stop and destroy sequence runs, and after it the slot 1 player must no
        // longer be playing.
        c.pause().stop().destroy();
        assertFalse(video.isPlaying());
    }

    /** A preview that goes away releases its own player, not the one registered last. */
    @Test
    public void aClosedPreviewReleasesItsOwnPlayer() {
        // The first preview's player is captured before a second preview is added. Removing only
        // the first must return that captured player to STATE_IDLE, which shows that teardown is
        // tied to each fragment and not to whichever player was created last.
        VideoPreviewFragment first = VideoPreviewFragment.newInstance("http://v/1.mp4", "");
        FragmentActivity host = host(first);
        first.startPlayback();
        IjkVideoView video = first.getView().findViewById(R.id.video_view);
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, VideoPreviewFragment.newInstance("http://v/2.mp4", "")).commitNow();
        host.getSupportFragmentManager().beginTransaction().remove(first).commitNow();
        assertEquals(IjkVideoView.STATE_IDLE, video.getCurrentPlayState());
    }

    /** HomeActivity's private zone fills its grid; a non-VIP tap is VIP-gated, a VIP tap opens the card. */
    @Test
    public void gridLoadsAndTapsAreVipGated() throws Exception {
        register(1);
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = c.get();
        VideoPrivateZoneFragment zone = null;
        // The loop keeps the last VideoPrivateZoneFragment among the home screen's fragments.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof VideoPrivateZoneFragment) {
                zone = (VideoPrivateZoneFragment) f;
            }
        }
        GridView grid = zone.getView().findViewById(R.id.private_zone_gv);
        waitUntil(() -> grid.getAdapter().getCount() == 5);
        anchors().get(0).isHost = false;
        zone.reload();
        // After anchor 0 stops being a host, reload() has to drop it, taking the grid from 5 cells
        // to 4.
        waitUntil(() -> grid.getAdapter().getCount() == 4);

        ListAdapter cells = grid.getAdapter();
        // getView with a null convertView inflates a fresh cell, so the click reaches the cell's
        // own mask listener. For a non-VIP user it shows the VIP popup and starts nothing.
        cells.getView(1, null, grid).findViewById(R.id.item_private_mask).performClick();
        assertTrue(home.isVipPopupShowing());
        assertNull(shadowOf(home).getNextStartedActivity());

        MyApplication.user.setVip(1);
        // The VIP flag is changed on the client user and then a pause and resume runs before the
        // same cell is tapped again, so the screen picks up the new state. The tap then opens the
        // detail screen.
        c.pause().resume();
        cells.getView(1, null, grid).findViewById(R.id.item_private_mask).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoChatDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("position", -1));
        // The grid has no spacer row, so cell 1 maps straight to position 1, and this screen sends
        // type 1.
        assertEquals(1, next.getIntExtra("type", -1));

        // Pointing the stored server address at a local port that the test expects to refuse makes
        // the next refresh request fail. The test then waits for the load-failure toast and checks
        // that the spinner has stopped.
        app.getSharedPreferences("netconfig", Context.MODE_PRIVATE).edit().putString("srv_ip", "127.0.0.1:1").commit();
        SwipeRefreshLayout refresh = zone.getView().findViewById(R.id.private_zone_refresh);
        pull(refresh); // the request fails: the spinner stops
        waitUntil(() -> "获取数据失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(refresh.isRefreshing());
    }
}
