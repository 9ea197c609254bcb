/*
 * Drives the nearby grid through NearbyAppTest's helpers against the backend's user records. It
 * checks paging and refresh, greeting and inviting from row buttons, whole-id matching of greeted
 * hosts kept in preferences, and which screen a row tap starts. Rows are told apart by the Integer
 * stored under R.id.tag_first on each row's status view. So statusOf and countOf only see rows the
 * RecyclerView currently holds as children, and the grid is laid out again before tags are read
 * after a click.
 */
package com.garnovan.eotvcsb.module.freshfeel.nearby2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garnovan.eotvcsb.R;
import com.garnovan.eotvcsb.module.calling.activity.AnchorInfoActivity;
import com.garnovan.eotvcsb.module.freshfeel.NearbyAppTest;
import com.garnovan.eotvcsb.module.freshfeel.activity.NearbyActivity;
import com.garnovan.eotvcsb.module.user.activity.OthersHomeActivity;

import frame.prefs.PrefUtils;
import io.rong.imlib.ImServer;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.Backend;

public class NearbyFragmentTest extends NearbyAppTest {

    /** The status button of the first row whose button carries that message code. */
    private static View statusOf(RecyclerView grid, int code) {
        // Walks attached children, not adapter positions, so a row scrolled out of the grid is
        // never found, and the first matching child wins.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View status = grid.getChildAt(i).findViewById(R.id.yh_nearby_item_connection_status_Ll);
            // Comparing from Integer.valueOf(code) gives false for a null or non-Integer tag, so
            // untagged rows are skipped instead of throwing.
            if (Integer.valueOf(code).equals(status.getTag(R.id.tag_first))) {
                return status;
            }
        }
        // An AssertionError fails the test with the missing code in its message rather than
        // returning null to the caller.
        throw new AssertionError("no row with button " + code);
    }

    /**
     * Counts attached rows whose status tag equals code, 0 when none, so a test can compare the
     * count before and after a click.
     */
    private static int countOf(RecyclerView grid, int code) {
        int n = 0;
        for (int i = 0; i < grid.getChildCount(); i++) {
            n += Integer.valueOf(code).equals(grid.getChildAt(i)
                    .findViewById(R.id.yh_nearby_item_connection_status_Ll).getTag(R.id.tag_first)) ? 1 : 0;
        }
        return n;
    }

    /**
     * Assumes the activity's first fragment in the support manager is the NearbyFragment; the cast
     * throws otherwise.
     */
    private NearbyFragment fragment() {
        return (NearbyFragment) controller.get().getSupportFragmentManager().getFragments().get(0);
    }

    /** Page 1 (20 rows), the end of the list loads page 2 (the 15 left), pull to refresh loads page 1 again. */
    @Test
    public void loadsPagesAndRefreshes() throws Exception {
        // The 25 added users, ids 60000 to 60024, copy user 1003's avatar and coordinates and are
        // put into the same map the grid loads from.
        Backend.UserRec model = backend.users.get(1003L);
        for (int i = 0; i < 25; i++) {
            Backend.UserRec u = new Backend.UserRec();
            u.id = 60000 + i;
            u.nickname = "w" + i;
            u.age = 22;
            u.avatar = model.avatar;
            u.lat = model.lat;
            u.lng = model.lng;
            backend.users.put(u.id, u);
        }
        openWithTabs(1);
        RecyclerView grid = grid();
        // The first page holds 20 rows; 35 after the second load means 15 more arrive, the rest of
        // the list.
        assertEquals(20, grid.getAdapter().getItemCount());
        // Flinging down and stopping moves the grid to its end, which starts the next page;
        // waitUntil polls because the rows arrive later.
        grid.fling(0, 8000);
        grid.stopScroll();
        waitUntil(() -> grid.getAdapter().getItemCount() == 35);

        // Refresh replaces the rows with page 1, so the count drops back to 20 instead of growing
        // past 35.
        fragment().onRefresh();
        waitUntil(() -> grid.getAdapter().getItemCount() == 20);
    }

    /** Greeting a user sends it to the server and over IM; inviting a host turns its button into chat. */
    @Test
    public void greetsAUserAndInvitesAHost() throws Exception {
        openWithTabs(1);
        RecyclerView grid = grid();
        String myId = me.getUserId() + "";
        int sent = ImServer.getSentMessages(myId).size(); // the IM stand-in keeps earlier tests' messages
        // The baseline in sent makes the IM checks relative: the greeting must be message sent and
        // the invite message sent + 1.
        statusOf(grid, 34).performClick();
        waitUntil(() -> "打招呼成功".equals(ShadowToast.getTextOfLatestToast()));
        // Greetings are recorded as "senderId>targetId", so the text after '>' is the greeted user
        // and must match the IM message's target.
        assertTrue(backend.greetings.get(0).startsWith(me.getUserId() + ">"));
        String userId = backend.greetings.get(0).substring(backend.greetings.get(0).indexOf('>') + 1);
        waitUntil(() -> ImServer.getSentMessages(myId).size() == sent + 1);
        assertEquals(userId, ImServer.getSentMessages(myId).get(sent).getTargetId());
        assertTrue(android.text.TextUtils.isEmpty(PrefUtils.getString("fresh_feel_click_list_position")));

        // The grid is laid out again so the button tags counted reflect the state before the
        // invite click.
        layout(grid);
        int invites = countOf(grid, 52);
        statusOf(grid, 52).performClick();
        waitUntil(() -> ImServer.getSentMessages(myId).size() == sent + 2);
        Message invite = ImServer.getSentMessages(myId).get(sent + 1);
        assertEquals("嗨美女~我对你感兴趣，有空视频吗", ((TextMessage) invite.getContent()).getContent());
        // The invited host's id is kept under "alreadyHello" plus the user id, the same key
        // greetedHostsMatchWholeIds seeds by hand.
        assertEquals(invite.getTargetId(), PrefUtils.getString("alreadyHello" + me.getUserId()));
        layout(grid);
        // Exactly one row leaves code 52 and one row shows 53, so only the invited host's button
        // changes.
        assertEquals(invites - 1, countOf(grid, 52));
        assertEquals(1, countOf(grid, 53));
    }

    /** A greeted host id matches whole ids only: "20010" does not mark host 2001. */
    @Test
    public void greetedHostsMatchWholeIds() throws Exception {
        login(1);
        // The ids are ';'-separated; 20010 must not mark 2001 by prefix, so only 2003 counts and
        // exactly one row shows 53.
        PrefUtils.putString("alreadyHello" + me.getUserId(), "20010;2003");
        // The preference is written before opening so the fragment reads it when it first binds
        // rows.
        open(true);
        waitUntil(() -> pager().getAdapter() != null);
        RecyclerView grid = grid();
        assertEquals(1, countOf(grid, 53));
    }

    /** A user row opens that user's home, a host row the host's page. */
    @Test
    public void rowTapsOpenTheUserOrTheHost() throws Exception {
        NearbyActivity activity = openWithTabs(1);
        RecyclerView grid = grid();
        // Drains the intents started while opening, so the next intent read belongs to the tap.
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
        ((View) statusOf(grid, 34).getParent()).performClick();
        idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OthersHomeActivity.class.getName(), next.getComponent().getClassName());
        // The tapped user's id reaches the home screen through the othersHome_userId preference
        // and must be a known backend user.
        assertTrue(backend.users.containsKey(PrefUtils.getLong("othersHome_userId")));

        ((View) statusOf(grid, 52).getParent()).performClick();
        idle();
        assertEquals(AnchorInfoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
