/*
 * Checks BottomBar, the tab bar that fills a given RelativeLayout. It covers selecting a tab,
 * opening each tab's screen on a tap, and the red dots and counts that start hidden. A plain
 * Activity hosts the bar, so no tab matches the host and nothing is selected at first.
 */
package com.garnovan.eotvcsb.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.garnovan.eotvcsb.module.base.view.BottomBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BottomBarTest {
    private Activity activity;
    private BottomBar bar;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The tab screens' layouts give an empty RelativeLayout yh_bottom; the bar fills it.
        RelativeLayout root = new RelativeLayout(activity);
        activity.setContentView(root);
        // The bar adds its tabs, dots and counts to root and exposes them as fields, which the
        // tests inspect directly.
        bar = new BottomBar(activity, root);
    }

    @Test
    public void selectingATabMarksOnlyThatTab() {
        // This host is no tab screen, so nothing is selected at first.
        assertNull(bar.currentTab);
        // selectTab keeps a single selection: the new tab is selected, the previous one is
        // deselected, and selectedItem follows.
        bar.selectTab(bar.nearbyTab);
        assertTrue(bar.nearbyTab.isSelected());
        assertFalse(bar.discoverTab.isSelected());
        assertSame(bar.nearbyTab, bar.selectedItem);

        bar.selectTab(bar.discoverTab);
        assertTrue(bar.discoverTab.isSelected());
        assertFalse(bar.nearbyTab.isSelected());
        assertSame(bar.discoverTab, bar.selectedItem);
    }

    @Test
    public void tappingATabOpensItsScreen() {
        // A tap starts DateListActivity with REORDER_TO_FRONT, which brings an existing instance
        // forward instead of stacking a new one. The tapped tab is also marked selected.
        bar.dateTab.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.garnovan.eotvcsb.module.date.activity.DateListActivity",
                started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        assertTrue(bar.dateTab.isSelected());

        // The news tab opens NewsActivity in the same way.
        bar.newsTab.performClick();
        assertEquals("com.garnovan.eotvcsb.module.message.activity.NewsActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void redPointsStartHiddenOnTheirTabs() {
        // No counts have been given yet, so the tab dot, the news dot, the unread count and the
        // badge are all GONE.
        assertEquals(View.GONE, bar.tabRedDot.getVisibility());
        assertEquals(View.GONE, bar.newsRedDot.getVisibility());
        assertEquals(View.GONE, bar.unreadCountView.getVisibility());
        assertEquals(View.GONE, bar.badgeView.getVisibility());
        // The news dot and the unread count sit on the news tab.
        assertSame(bar.newsTab.getParent(), bar.newsRedDot.getParent());
        assertSame(bar.newsTab.getParent(), bar.unreadCountView.getParent());
    }
}
