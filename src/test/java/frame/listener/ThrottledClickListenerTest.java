/*
 * Checks, using Robolectric's settable clock, that a ThrottledClickListener set to 500 ms drops a
 * click 100 ms after an accepted one and passes a click 600 ms after it.
 */
package frame.listener;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThrottledClickListenerTest {

    @Test
    public void secondQuickClickIsDropped() {
        // A one-element array lets the anonymous listener change the count, since a captured local
        // must be effectively final.
        final int[] clicks = {0};
        ThrottledClickListener listener = new ThrottledClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks[0]++;
            }
        }, 500);
        View view = new View(RuntimeEnvironment.getApplication());
        listener.onClick(view);
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        listener.onClick(view);
        assertEquals(1, clicks[0]);
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        listener.onClick(view);
        assertEquals(2, clicks[0]);
    }
}
