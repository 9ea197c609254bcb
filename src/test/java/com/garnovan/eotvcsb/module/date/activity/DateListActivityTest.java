/*
 * Drives DateListActivity from its location state through its pages. When the city prefs are
 * already there, the pager is built at once with a date list page and a topic page. When they are
 * missing, a city picker writes the prefs and reports the city to the server first. The other
 * tests cover the type bar, the publish flow, tab re-taps with the red point, and the VIP daily
 * sign-in with the face-date swap. Prefs are written with PrefUtils before the activity is built
 * because setup reads them. page reads a page's list by pager child index, and loadedPage waits
 * until that child exists and has rows.
 */
package com.garnovan.eotvcsb.module.date.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garnovan.eotvcsb.AppTest;
import com.garnovan.eotvcsb.R;
import com.garnovan.eotvcsb.bean.DataConfig;
import com.garnovan.eotvcsb.bean.User;
import com.garnovan.eotvcsb.module.date.fragment.DateFragment;
import com.garnovan.eotvcsb.module.date.fragment.FaceDateFragment;
import com.garnovan.eotvcsb.module.user.activity.WantGoActivity;
import com.garnovan.eotvcsb.utils.MyApplication;

import frame.prefs.PrefUtils;
import frame.view.RefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import backend.Backend;

public class DateListActivityTest extends AppTest {

    /** A man located in 广州 (the prefs the location step writes). */
    private User locatedMan() throws Exception {
        // The man's account is registered first, and then the four prefs the location step writes
        // are filled in. This lets the activity skip the city picker and load Guangzhou dates
        // straight away.
        User me = register(1);
        PrefUtils.put("jm_city", "广州市");
        PrefUtils.put("jm_filter_city", "广州市");
        PrefUtils.put("jm_latitude", "23.13");
        PrefUtils.put("jm_longitude", "113.26");
        return me;
    }

    private static ListView page(DateListActivity activity, int index) {
        // The page is looked up by the pager's child index, not by adapter position. A missing
        // child makes getChildAt return null and the lookup throw, which is why loadedPage checks
        // the child count first.
        ViewPager pager = (ViewPager) activity.findViewById(R.id.datelist_center_content_pager);
        return (ListView) pager.getChildAt(index).findViewById(R.id.date_page_lv);
    }

    private static ListView loadedPage(DateListActivity activity, int index) {
        waitUntil(() -> {
            ViewPager pager = (ViewPager) activity.findViewById(R.id.datelist_center_content_pager);
            // The child count is checked before page() is called, so the wait keeps polling
            // instead of throwing while the pager is still adding its pages.
            return pager.getChildCount() > index && page(activity, index).getCount() > 0;
        });
        return page(activity, index);
    }

    /** Located -> dates of the city and the topics; a type tap reloads the dates of that type. */
    @Test
    public void openTabShowsDatesTopicsAndFiltersByType() throws Exception {
        locatedMan();
        DateListActivity activity = Robolectric.buildActivity(DateListActivity.class).setup().get();
        // The seeded city holds 2 dates, and the topic page shows one row for each backend theme.
        assertEquals(2, loadedPage(activity, 0).getCount());
        assertEquals(backend.themes.size(), loadedPage(activity, 1).getCount());
        // For the man registered with 1, the prompt names the city and the other sex.
        assertEquals("广州·女", ((TextView) activity.findViewById(R.id.top_segment_view_prompt_tv)).getText());

        activity.findViewById(R.id.date_list_type_food).performClick();
        // The main looper clock is moved 300 ms ahead so that work the tap posts with a delay can
        // run before the page is checked.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitUntil(() -> page(activity, 0).getCount() == 1);
        // The food type is stored as 1 under date_type_local, and only the food button stays
        // selected.
        assertEquals(1, PrefUtils.getInt("date_type_local", 0));
        assertTrue(activity.findViewById(R.id.date_list_type_food).isSelected());
        assertFalse(activity.findViewById(R.id.date_list_type_all).isSelected());
    }

    /** Not located -> the city picker; a city writes the location prefs, tells the server, builds the pages. */
    @Test
    public void notLocatedPicksACity() throws Exception {
        User me = register(1);
        DateListActivity activity = Robolectric.buildActivity(DateListActivity.class).setup().get();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        ((ListView) picker.findViewById(R.id.dialog_city_picker_province_lv)).performItemClick(null, 2, 2);
        ((ListView) picker.findViewById(R.id.dialog_city_picker_city_lv)).performItemClick(null, 0, 0);

        assertEquals("广州市", PrefUtils.getString("jm_city"));
        assertEquals("广东", PrefUtils.getString("jm_province"));
        // The stored latitude is element 1 of the province's entry in lngAndLatMap.
        assertEquals(MyApplication.lngAndLatMap.get("广东")[1], PrefUtils.getString("jm_latitude"));
        // Picking a city also sends it to the server, and the test sees it in the backend user's
        // record before it checks that the pages were built.
        waitUntil(() -> "广州市".equals(backend.users.get(me.getUserId()).city));
        assertEquals(2, loadedPage(activity, 0).getCount());
    }

    /** Publish -> type picker -> CreateDateActivity with the type, the previous theme cleared. */
    @Test
    public void publishOpensCreateDateWithTheType() throws Exception {
        locatedMan();
        // A theme id left over from earlier is seeded so the test can show that publishing clears
        // it.
        PrefUtils.put("date_theme_id", "3");
        DateListActivity activity = Robolectric.buildActivity(DateListActivity.class).setup().get();
        activity.findViewById(R.id.datelist_publish_date_yue_rl).performClick();
        Dialog types = ShadowDialog.getLatestDialog();
        ((ListView) types.findViewById(R.id.dialog_type_picker_lv)).performItemClick(null, 0, 0);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateDateActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("美食", started.getStringExtra("topicType"));
        assertEquals(1, started.getIntExtra("topicTypeId", 0));
        // Type row 0 gives the name used for food and id 1, the same id stored by the type-bar
        // test, and the earlier theme id is removed.
        assertNull(PrefUtils.getString("date_theme_id"));
    }

    /** Scrolling down hides the publish button; a re-tap of the date tab goes back to the top and shows it,
     *  one at the top reloads; the topic tab clears the date red point (also on a red-point broadcast there)
     *  and offers the want-go list. */
    @Test
    public void wantGoRetapRefreshPublishButtonAndRedPoint() throws Exception {
        locatedMan();
        // Thirty extra food dates with ids from 9000 to 9029 make the list long enough to scroll.
        // Each one borrows the sponsor of an existing appointment, so it points at a real user.
        for (int i = 0; i < 30; i++) {
            Backend.Appointment a = new Backend.Appointment();
            a.id = 9000 + i;
            a.sponsor = backend.appointments.values().iterator().next().sponsor;
            a.dateType = 1;
            a.theme = "约" + i;
            backend.appointments.put(a.id, a);
        }
        DateListActivity activity = Robolectric.buildActivity(DateListActivity.class).setup().get();
        ListView list = loadedPage(activity, 0);
        View publish = activity.findViewById(R.id.datelist_publish_date_yue_rl);
        // The list scrolls down in five steps, to rows 2, 4, 6, 8 and 10, with 50 ms of looper
        // time after each. A further 600 ms then lets the publish button finish hiding.
        for (int i = 1; i <= 5; i++) {
            list.setSelection(i * 2);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.GONE, publish.getVisibility());

        activity.tabBarViews.dateTab.performClick();
        idle();
        // A re-tap while scrolled down goes back to row 0 and shows the publish button again, and
        // it does not refresh.
        assertEquals(0, list.getFirstVisiblePosition());
        assertEquals(View.VISIBLE, publish.getVisibility());
        // The taps are spaced by a real 550 ms sleep instead of moved looper time. The second tap,
        // made with the list already at the top, is expected to start a refresh.
        Thread.sleep(550);
        activity.tabBarViews.dateTab.performClick();
        idle();
        assertTrue(((RefreshListView) list).isRefreshing());
        waitUntil(() -> !((RefreshListView) list).isRefreshing());

        MyApplication.redPointNews.setDateRedPoint(true);
        ((RadioButton) activity.findViewById(R.id.top_segment_view_two_rb)).performClick();
        // Switching to the topic tab clears the date red point.
        assertFalse(MyApplication.redPointNews.isDateRedPoint());
        assertTrue(((RadioButton) activity.findViewById(R.id.top_segment_view_two_rb)).isChecked());
        MyApplication.redPointNews.setDateRedPoint(true);
        // The red point is set again and the red-point broadcast is sent while the topic tab is
        // showing; after idling it has to be clear again.
        activity.sendBroadcast(new Intent("redPointNews"));
        idle();
        assertFalse(MyApplication.redPointNews.isDateRedPoint());

        activity.findViewById(R.id.top_segment_view_want_go_tx).performClick();
        assertEquals(WantGoActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** A VIP is signed in once a day; after a VIP purchase page 0 becomes the face-date page. */
    @Test
    public void vipDailySignAndFaceDatePageAfterPurchase() throws Exception {
        User me = locatedMan();
        // VIP is set both on the client user and on the backend record, so the client and the
        // server agree that this user gets the daily sign-in.
        me.setVip(1);
        backend.users.get(me.getUserId()).vip = 1;
        ActivityController<DateListActivity> controller = Robolectric.buildActivity(DateListActivity.class).setup();
        waitUntil(() -> PrefUtils.getString("sign_day") != null);
        // The stored sign day is today's yyyy-MM-dd date followed by the user id, so it is tied to
        // both the day and the account.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + me.getUserId(),
                PrefUtils.getString("sign_day"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("10银币", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.find_signdialog_added_tx))
                .getText().toString());
        // Only one sign-in is recorded on the server for the day.
        assertEquals(1, backend.signDays.get(me.getUserId()).size());

        MyApplication.dataConfig = new DataConfig();
        MyApplication.dataConfig.setFaceDate(true);
        PrefUtils.put("BuyVipSuccessOfDate", true);
        // The face-date config and the purchase flag are in place before a pause and resume, which
        // swaps page 0 from DateFragment to FaceDateFragment. The test then checks that the tab is
        // renamed, the publish button is hidden and the purchase flag is reset to false.
        controller.pause().resume();
        DateListActivity activity = controller.get();
        idle();
        assertTrue(activity.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof FaceDateFragment && f.isAdded()));
        assertFalse(activity.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof DateFragment && f.isAdded()));
        assertEquals("约见面", ((RadioButton) activity.findViewById(R.id.top_segment_view_one_rb)).getText());
        assertEquals(View.GONE, activity.findViewById(R.id.datelist_publish_date_yue_rl).getVisibility());
        assertFalse(PrefUtils.getBoolean("BuyVipSuccessOfDate"));
    }
}
