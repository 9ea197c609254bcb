/*
 * Drives the home screen after registering a user. The two-page pager follows the top title tabs,
 * and an update check against the stub's raised appVersion ends in the update dialog. The publish
 * button starts the dynamic-publishing screen with its mode extra. The tab and publish clicks act
 * synchronously, but the version reply comes from a background thread, so the dialog is awaited
 * with waitUntil.
 */
package com.garnovan.eotvcsb.module.base.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.garnovan.eotvcsb.AppTest;
import com.garnovan.eotvcsb.R;
import com.garnovan.eotvcsb.module.base.view.UpdateDialog;
import com.garnovan.eotvcsb.module.dynamic.activity.PublishDynamicActivity;

import frame.prefs.PrefUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class HomeActivityTest extends AppTest {

    /** Two pages switched by the top tabs, the publish button, and a newer version offered in the update dialog. */
    @Test
    public void pagerPublishAndUpdateCheck() throws Exception {
        register(1);
        // Set before the activity is built, because no later step in this test triggers the update
        // check; a version this high makes the server offer an update.
        backend.appVersion = "999999";
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.newhome_viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        activity.findViewById(R.id.yh_dynamic_title_private).performClick();
        assertEquals(1, pager.getCurrentItem());
        // Alpha 1.0 marks the selected tab title after the click.
        assertEquals(1.0f, activity.findViewById(R.id.yh_dynamic_title_private).getAlpha(), 0.01);
        activity.findViewById(R.id.yh_dynamic_title_motivation).performClick();
        assertEquals(0, pager.getCurrentItem());

        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        UpdateDialog dialog = (UpdateDialog) ShadowDialog.getLatestDialog();
        assertEquals("版本更新", dialog.titleView.getText().toString());
        // The update reply also leaves the stub's message in the versionInfo preference, alongside
        // the dialog.
        assertEquals("有最新版本", PrefUtils.getString("versionInfo"));

        activity.findViewById(R.id.yh_dynamic_main_top_right_public_btn).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PublishDynamicActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Dynamic", next.getStringExtra("PublishDynamic"));
    }
}
