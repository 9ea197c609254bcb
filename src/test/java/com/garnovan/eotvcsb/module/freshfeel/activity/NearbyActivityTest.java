/*
 * Opens NearbyActivity through NearbyAppTest's login and open helpers. A location fix, or a city
 * picked by hand when there is none or the city is unknown, is stored, reported to the server and
 * followed by building the pager tabs. Other tests cover tab switching by touch and by swipe, the
 * sign-in on resume, the stored bound phone number, the appointment card and the hidden ranking
 * tab. Backend seed config has to be changed before login, because login reads the data config.
 */
package com.garnovan.eotvcsb.module.freshfeel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;

import com.boblive.host.utils.common.DpSpPxSwitch;
import com.garnovan.eotvcsb.R;
import com.garnovan.eotvcsb.bean.User;
import com.garnovan.eotvcsb.module.date.activity.DetailTestActivitiy;
import com.garnovan.eotvcsb.module.find.dialog.SignDialog;
import com.garnovan.eotvcsb.module.freshfeel.NearbyAppTest;
import com.garnovan.eotvcsb.module.freshfeel.view.CardHolderDialog;
import com.garnovan.eotvcsb.module.pay.view.CallPayDialog;
import com.garnovan.eotvcsb.module.user.view.CityPickerDialog;
import com.tencent.map.geolocation.TencentLocationManager;

import frame.prefs.PrefUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NearbyActivityTest extends NearbyAppTest {

    /** Located -> location reported -> city check -> four tabs; with no bound phone the phone guide is sent. */
    @Test
    public void opensLocatedAndBuildsTheTabs() throws Exception {
        NearbyActivity activity = openWithTabs(1);
        assertEquals(4, pager().getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.yh_nearby_main_layout_Rl).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.no_location_permission_layout).getVisibility());
        // After the four tabs are built, the located city shows up on the backend user, and a
        // newly registered user with no phone gets the phone-guide broadcast with bind_guide 1.
        waitUntil(() -> "广州市".equals(backend.users.get(me.getUserId()).city));
        waitUntil(() -> shadowOf((Application) app).getBroadcastIntents().stream()
                .anyMatch(i -> "showPhoneBoundGuideDialog".equals(i.getAction()) && i.getIntExtra("bind_guide", 0) == 1));
    }

    /** A tap at a radio's place on screen turns the pager, a swipe checks the radio, the indicator follows. */
    @Test
    public void switchesTabsByRadioAndBySwipe() throws Exception {
        NearbyActivity activity = openWithTabs(1);
        int[] at = new int[2];
        View select = activity.findViewById(R.id.nearby_main_select_rb);
        select.getLocationInWindow(at);
        View window = activity.getWindow().getDecorView();
        // The tap goes to the centre of the select radio, in window coordinates, and is dispatched
        // through the decor view, so it takes the same touch path as a real finger and selects
        // pager item 2.
        float x = at[0] + select.getWidth() / 2f, y = at[1] + select.getHeight() / 2f;
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        assertEquals(2, pager().getCurrentItem());
        // Turning the pager directly has to check the fourth radio. The indicator then moves 3 tab
        // widths of 76 dp, within half a pixel.
        pager().setCurrentItem(3);
        assertTrue(((RadioButton) activity.findViewById(R.id.nearby_main_weeklist_rb)).isChecked());
        View indicator = ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.nearby_title_layout)).getChildAt(2)).getChildAt(0);
        assertEquals(DpSpPxSwitch.dp2px(activity, 76) * 3, indicator.getTranslationX(), 0.5);
    }

    /** A man signs in on resume, the reward dialog shows; the next resume's "already signed" (ret 2) keeps the day. */
    @Test
    public void signsInOnResume() throws Exception {
        openWithTabs(1);
        // The expected day key is today's yyyy-MM-dd date followed by the user id, the same format
        // DateListActivityTest checks.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + me.getUserId();
        waitUntil(() -> today.equals(PrefUtils.getString("sign_day")));
        SignDialog dialog = shown(SignDialog.class);
        assertTrue(dialog.isShowing());
        assertEquals("10银币", dialog.addedText.getText().toString());

        PrefUtils.remove("sign_day");
        // With the stored day removed, a resume signs in again and the server answers already
        // signed. The day is stored again, and the backend still holds one sign-in.
        controller.pause().resume();
        waitUntil(() -> today.equals(PrefUtils.getString("sign_day")));
        assertEquals(1, backend.signDays.get(me.getUserId()).size());
    }

    /** A bound phone number is stored. */
    @Test
    public void storesTheBoundPhoneNumber() throws Exception {
        login(1);
        // The phone number is put on the backend user before the activity opens, so the number
        // read while the screen loads is the bound one.
        backend.users.get(me.getUserId()).phone = "13800138000";
        open(true);
        waitUntil(() -> "13800138000".equals(PrefUtils.getString("bound_phone_number")));
    }

    /** The card of appointment 801 fills from the server, its reply button replies (and offers no call), its body opens the detail. */
    @Test
    public void appointmentCardRepliesAndOpensTheDetail() throws Exception {
        NearbyActivity activity = openWithTabs(1);
        User sponsor = new User();
        sponsor.setAppointmentId(801L);
        ((Handler) ReflectionHelpers.getField(activity, "eventHandler")).obtainMessage(32, sponsor).sendToTarget();
        idle();
        CardHolderDialog card = shown(CardHolderDialog.class);
        // The reply button's text is filled in after the server answers, so waiting for it shows
        // that the card has loaded. The name shown is the sponsor's, user 1001.
        waitUntil(() -> "应约约会".contentEquals(card.replyButton.getText()));
        assertEquals(backend.users.get(1001L).nickname, card.nameText.getText().toString());

        card.replyButton.performClick();
        waitUntil(() -> "应约成功，请耐心等待回复！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(me.getUserId().longValue(), backend.appointments.get(801L).replies.get(0).userId);
        // Replying records the current user as the first reply to appointment 801, and no
        // call-payment dialog opens.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof CallPayDialog));

        card.findViewById(R.id.card_holder_content_ll).performClick();
        idle();
        boolean detail = false;
        // Every started Intent is drained because earlier steps may have started other activities.
        // The test only needs the detail screen to be among them.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            detail |= DetailTestActivitiy.class.getName().equals(i.getComponent().getClassName());
        }
        assertTrue(detail);
        assertEquals(801L, PrefUtils.getLong("appointmentID").longValue());
        assertEquals(1001L, PrefUtils.getLong("issueID").longValue());
    }

    /** No fix -> city picker; 上海 -> prefs, location reported, tabs built. */
    @Test
    public void picksACityByHandWhenLocatingFails() throws Exception {
        login(1);
        NearbyActivity activity = open(false);
        idle();
        // open(false) clears the fix, so the picker appears. City row 1 picks Shanghai, which is
        // stored, reported to the server and followed by building the tabs.
        CityPickerDialog picker = shown(CityPickerDialog.class);
        ((ListView) picker.findViewById(R.id.dialog_city_picker_city_lv)).performItemClick(null, 1, 1);
        assertEquals("上海市", PrefUtils.getString("jm_city"));
        waitUntil(() -> pager().getAdapter() != null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.yh_nearby_main_layout_Rl).getVisibility());
        waitUntil(() -> "上海市".equals(backend.users.get(me.getUserId()).city));
    }

    /** A fix whose city is unknown also asks for the city by hand. */
    @Test
    public void unknownCityAsksForTheCity() throws Exception {
        login(1);
        TencentLocationManager.setLocation(app, 23.13, 113.26, "广东省", "Unknown", "天河区");
        // The activity is built here instead of through open(true), which would overwrite this fix
        // with Guangzhou, so the unknown city reaches the activity.
        controller = Robolectric.buildActivity(NearbyActivity.class).setup();
        idle();
        assertTrue(shown(CityPickerDialog.class).isShowing());
    }

    /** A hidden ranking keeps its radio hidden after the tabs are built. */
    @Test
    public void hiddenRankingKeepsItsRadioHidden() throws Exception {
        // The ranking flag goes into the seed config before login reads it. The pager then has 3
        // tabs, and the ranking radio stays INVISIBLE.
        backend.seed.getAsJsonObject("config").addProperty("rankingHidden", true);
        login(1);
        NearbyActivity activity = open(true);
        waitUntil(() -> pager().getAdapter() != null);
        assertEquals(3, pager().getAdapter().getCount());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.nearby_main_weeklist_rb).getVisibility());
    }
}
