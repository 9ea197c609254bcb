/*
 * Checks the broadcast-driven parts of a tab screen, using HomeActivity. The news red dot, the
 * publish guide dialog and the phone-bound guide dialog each react to an app broadcast, and
 * pausing the screen leaves MyApplication.isBackstage unset. Broadcasts sent through the
 * application context are delivered only when the main looper runs, so every send is followed by
 * idle before the view or dialog is checked. Both tests register first so the screen opens with a
 * logged-in user.
 */
package com.garnovan.eotvcsb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.garnovan.eotvcsb.AppTest;
import com.garnovan.eotvcsb.R;
import com.garnovan.eotvcsb.module.base.activity.HomeActivity;
import com.garnovan.eotvcsb.module.base.view.PhoneBoundGuideDialog;
import com.garnovan.eotvcsb.module.user.activity.PhoneBoundActivity;
import com.garnovan.eotvcsb.utils.MyApplication;
import com.garnovan.eotvcsb.view.PublishGuideDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

public class BaseWithRedActivityTest extends AppTest {

    /** The red point, the publish guide and the phone-bound guide follow their broadcasts. */
    @Test
    public void tabScreenFollowsItsBroadcasts() throws Exception {
        // setVip changes the logged-in user itself, because register returns the same object it
        // stored in MyApplication.user.
        register(1).setVip(1);
        // With the tip marked read the dot starts GONE, so the comment count set after creation
        // only shows once the redPointNews broadcast is handled.
        MyApplication.redPointNews.setTipRead(true);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(View.GONE, activity.tabBarViews.newsRedDot.getVisibility());
        MyApplication.redPointNews.setCommentCount(1);
        app.sendBroadcast(new Intent("redPointNews"));
        idle();
        assertEquals(View.VISIBLE, activity.tabBarViews.newsRedDot.getVisibility());

        app.sendBroadcast(new Intent("showPublishDialog"));
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PublishGuideDialog);

        // The bind_guide value travels through the dialog into the mGuideType extra of the started
        // PhoneBoundActivity, which the assertion below checks as 2.
        app.sendBroadcast(new Intent("showPhoneBoundGuideDialog").putExtra("bind_phone_content", "请绑定手机")
                .putExtra("bind_guide", 2));
        idle();
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide instanceof PhoneBoundGuideDialog);
        guide.findViewById(R.id.phone_bound_guide_dialog_confirm).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhoneBoundActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("mGuideType", 0));
    }

    /** Pausing a tab screen is no stop: the app is not marked as gone to the background. */
    @Test
    public void pauseDoesNotMarkTheAppBackgrounded() throws Exception {
        register(1);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // With an empty process list, any check of running processes cannot find the app in the
        // foreground, so the assertion shows that pausing by itself does not set isBackstage.
        shadowOf(am).setProcesses(new ArrayList<>());
        // Cleared explicitly so the assertion measures only what pause does, whatever setup or
        // registration may have set.
        MyApplication.isBackstage = false;
        controller.pause();
        assertFalse(MyApplication.isBackstage);
    }
}
