/*
 * Checks that PrefUtils is the only preference helper under the probed package names. It also
 * checks that values put through one of its methods read back through the others, including null
 * values and absent keys.
 */
package frame.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PrefUtilsTest {

    /**
     * LoadingActivity writes userRegistDate, BaseActivity reads it; NearbyActivity put()s a long that
     * OthersHomeActivity reads with getLong: all callers import this one class, so one store.
     */
    @Test
    public void keysWrittenThroughOneCallerAreReadThroughAnother() {
        // Loading any of these names succeeds only if a second class exists, which fails the test.
        for (String other : new String[]{"frame.util.PrefUtils", "frame.utils.PrefUtils", "frame.storage.PrefUtils"}) {
            try {
                Class.forName(other);
                fail(other + " is a second store");
            } catch (ClassNotFoundException expected) {
                // one class serves every caller
            }
        }
        PrefUtils.putString("userRegistDate", "2020-01-31");
        assertEquals("2020-01-31", PrefUtils.readString("userRegistDate", null));
        PrefUtils.put("othersHome_userId", 42L);
        assertEquals(Long.valueOf(42L), PrefUtils.getLong("othersHome_userId"));
        PrefUtils.put("fresh_isFirstLaunch", false);
        // false was stored, so the default of true is not used.
        assertFalse(PrefUtils.get("fresh_isFirstLaunch", true));
        PrefUtils.put("userRegistDate", null);
        assertNull(PrefUtils.getString("userRegistDate"));
        // getLong returns a Long, so a key that was never written gives null rather than 0.
        assertNull(PrefUtils.getLong("absent"));
    }
}
