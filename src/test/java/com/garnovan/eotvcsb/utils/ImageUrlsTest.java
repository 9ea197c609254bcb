/*
 * Checks the static helpers of ImageUrls. Relative image paths are turned into http addresses
 * built from the srv_ip and srv_path values in the netconfig preferences, and full addresses are
 * left unchanged. The phone-number, password, day-difference, tap-interval and number-formatting
 * checks are tested as well. Only the address tests need a server, and they write it first through
 * the server helper.
 */
package com.garnovan.eotvcsb.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class ImageUrlsTest {

    /**
     * Writes the host with port and the path prefix into the netconfig preferences, which the
     * address helpers read. commit makes the values visible to the very next call.
     */
    private void server(String ip, String path) {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("netconfig", Context.MODE_PRIVATE).edit()
                .putString("srv_ip", ip).putString("srv_path", path).commit();
    }

    @Test
    public void relativeImagePathIsResolvedAgainstTheConfiguredServer() {
        server("127.0.0.1:39211", "yuehui");

        assertEquals("http://127.0.0.1:39211/yuehui/upload/a.jpg", ImageUrls.getFullUrl("upload/a.jpg"));
        // A leading slash on the relative path gives the same address, so no double slash appears
        // after the yuehui prefix.
        assertEquals("http://127.0.0.1:39211/yuehui/upload/a.jpg", ImageUrls.getFullUrl("/upload/a.jpg"));
    }

    @Test
    public void withoutPathPrefixTheServerRootIsUsed() {
        server("127.0.0.1:39211", "");

        assertEquals("http://127.0.0.1:39211/b.png", ImageUrls.toFullUrl("b.png"));
    }

    @Test
    public void fullAddressesStayAndEmptyGivesEmpty() {
        server("127.0.0.1:39211", "yuehui");

        assertEquals("https://cdn.example/x.jpg", ImageUrls.getImageUrl("https://cdn.example/x.jpg"));
        assertEquals("res:///2131165455", ImageUrls.getFullUrl("res:///2131165455"));
        assertEquals("", ImageUrls.getFullUrl(null));
        assertEquals("", ImageUrls.getFullUrl(""));
    }

    @Test
    public void phoneNumbersAreElevenDigitMobileNumbers() {
        // Only an 11-digit string starting with 1 passes. Ten digits, a leading 2 and the empty
        // string all fail.
        assertTrue(ImageUrls.isPhoneNumber("13812345678"));
        assertFalse(ImageUrls.isPhoneNumber("1381234567"));
        assertFalse(ImageUrls.isPhoneNumber("23812345678"));
        assertFalse(ImageUrls.isPhoneNumber(""));
    }

    @Test
    public void passwordsAreSixToSixteenLettersDigitsOrUnderscores() {
        // abc_123 has seven allowed characters and passes. Five characters, seventeen characters,
        // or a space anywhere each fail.
        assertTrue(ImageUrls.isPasswordValid("abc_123"));
        assertFalse(ImageUrls.isPasswordValid("abc12"));
        assertFalse(ImageUrls.isPasswordValid("abcdefghij1234567"));
        assertFalse(ImageUrls.isPasswordValid("abc 123"));
    }

    @Test
    public void daysBetweenCountsCalendarDaysAndIsNegativeBackwards() {
        Calendar late = new GregorianCalendar(2024, Calendar.MARCH, 1, 23, 50);
        Calendar nextMorning = new GregorianCalendar(2024, Calendar.MARCH, 2, 0, 10);

        // 23:50 to 00:10 the next day is only twenty minutes but crosses midnight, so it counts as
        // 1 day. Swapping the two dates gives -1.
        assertEquals(1, ImageUrls.daysBetween(late.getTime(), nextMorning.getTime()));
        assertEquals(-1, ImageUrls.daysBetween(nextMorning.getTime(), late.getTime()));
    }

    @Test
    public void repeatedTapsWithinTheIntervalAreRefused() {
        // Back-to-back calls with 0 both pass, while a call with 60000 straight after them is
        // refused. The argument thus acts as the length of time that must have passed since the
        // last accepted tap.
        assertTrue(ImageUrls.isIntervalPassed(0L));
        assertTrue(ImageUrls.isIntervalPassed(0L));
        assertFalse(ImageUrls.isIntervalPassed(60_000L));
    }

    @Test
    public void numbersShowUpToTwoDecimals() {
        // Whole values lose their decimal part, 12.5 keeps its one decimal, and null is shown as
        // 0.
        assertEquals("12", ImageUrls.formatNumber(12.0));
        assertEquals("12.5", ImageUrls.formatNumber(12.5));
        assertEquals("0", ImageUrls.formatNumber(null));
    }
}
