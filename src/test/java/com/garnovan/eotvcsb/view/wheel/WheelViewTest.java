/*
 * Robolectric tests of WheelView picking an item by dragging. The wheel holds a 53-item age
 * adapter and is laid out at 300 by 500 px, and drag() feeds it a slow touch sequence. The tests
 * read getCurrentItem() after each release, both in non-cyclic mode, where the wheel stops at its
 * ends, and in cyclic mode, where it wraps.
 */
package com.garnovan.eotvcsb.view.wheel;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WheelViewTest {
    private WheelView wheel;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        wheel = new WheelView(activity);
        // The age adapter of LoadingActivity: 18岁 .. 70岁.
        wheel.setAdapter(new WheelAdapter() {
            @Override
            public int getItemsCount() {
                return 53;
            }

            @Override
            public String getItem(int index) {
                // Index 0 gives 18岁 and index 52 gives 70岁, so item i is age 18 + i.
                return (18 + index) + "岁";
            }

            @Override
            public int getMaxLength() {
                return 194;
            }
        });
        // Five rows of 100 px.
        wheel.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        wheel.layout(0, 0, 300, 500);
    }

    /** Drags the wheel slowly from y=fromY to y=toY and lets go after a pause (no fling). */
    private void drag(float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, fromY, 0));
        // Four equal moves one second apart; for example, drag(400, 180) moves by −55 px to 345,
        // 290, 235 and 180.
        float step = (toY - fromY) / 4;
        for (int i = 1; i <= 4; i++) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 1000, MotionEvent.ACTION_MOVE, 150, fromY + i * step, 0));
        }
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 10000, MotionEvent.ACTION_UP, 150, toY, 0));
    }

    @Test
    public void draggingUpPicksTheItemsBelow() {
        wheel.setCyclic(false);
        wheel.setCurrentItem(17);
        assertEquals("35岁", wheel.getAdapter().getItem(wheel.getCurrentItem()));

        drag(400, 180); // 2.2 rows up: the row nearest the middle is two rows on
        assertEquals(19, wheel.getCurrentItem());
        assertEquals("37岁", wheel.getAdapter().getItem(wheel.getCurrentItem()));

        drag(100, 440); // 3.4 rows down
        // 340 px is 3.4 rows, nearest 3, so 19 − 3 = 16.
        assertEquals(16, wheel.getCurrentItem());
    }

    @Test
    public void aNonCyclicWheelStopsAtItsEndsACyclicOneWraps() {
        wheel.setCyclic(false);
        wheel.setCurrentItem(1);
        drag(100, 480);
        // 380 px down is 3.8 rows back from index 1, past the first item, so the non-cyclic wheel
        // stops at 0.
        assertEquals(0, wheel.getCurrentItem());

        wheel.setCyclic(true);
        wheel.setCurrentItem(1);
        drag(100, 400); // three rows down from index 1
        // 1 − 3 = −2 wraps to 53 − 2 = 51, which the adapter shows as 18 + 51 = 69岁.
        assertEquals(51, wheel.getCurrentItem());
        assertEquals("69岁", wheel.getAdapter().getItem(wheel.getCurrentItem()));
    }
}
