/*
 * Checks the daily counters that ChatLimiter keeps in its own SharedPreferences file. Each record
 * or count call raises a named int and stamps KEY_DAY with today(). A stored day other than today
 * makes the counts start again from zero. reset, resetDailyCount and resetDailyTime zero the
 * counts and restamp the day. Each test calls the static methods and then reads the preferences
 * directly.
 */
package com.garnovan.eotvcsb.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class ChatLimiterTest {

    private SharedPreferences prefs;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences(ChatLimiter.PREFS, Context.MODE_PRIVATE);
        // The counts live in a preferences file that would otherwise carry over between tests.
        // commit writes the clear before the test body runs.
        prefs.edit().clear().commit();
    }

    @Test
    public void greetingsFromProfileAndListCountTogetherForToday() {
        ChatLimiter.recordSayHello();
        ChatLimiter.recordGreet();
        ChatLimiter.recordGreet();

        // recordSayHello and recordGreet both raise the same say_hello key, so one call plus two
        // calls gives 3.
        assertEquals(3, prefs.getInt("say_hello", 0));
        assertEquals(ChatLimiter.today(), prefs.getString(ChatLimiter.KEY_DAY, null));
    }

    @Test
    public void resetOfTheDayZeroesTheCounts() {
        ChatLimiter.onChatOpened();
        ChatLimiter.onAgreeDateClicked(2);

        ChatLimiter.reset();

        assertEquals(0, prefs.getInt("chat_opened", 0));
        assertEquals(0, prefs.getInt("agree_date_clicked", 0));
        assertEquals(ChatLimiter.today(), prefs.getString(ChatLimiter.KEY_DAY, null));
    }

    @Test
    public void resetDailyCountAndTimeDoWhatResetDoes() {
        // A day long past with a stored count of 4 checks that the two reset calls both zero the
        // count and restamp the day.
        prefs.edit().putString(ChatLimiter.KEY_DAY, "2001-01-01").putInt("chat_pay", 4).commit();

        ChatLimiter.resetDailyCount();
        ChatLimiter.resetDailyTime();

        assertEquals(0, prefs.getInt("chat_pay", 0));
        assertEquals(ChatLimiter.today(), prefs.getString(ChatLimiter.KEY_DAY, null));
    }

    @Test
    public void countsOfAnEarlierDayAreNotAddedTo() {
        // 2001-01-01 is not today, so recording a view drops the old 7 and starts from 0, leaving
        // 1 rather than 8.
        prefs.edit().putString(ChatLimiter.KEY_DAY, "2001-01-01").putInt("detail_view", 7).commit();

        ChatLimiter.recordDetailView();

        assertEquals(1, prefs.getInt("detail_view", 0));
    }

    @Test
    public void refreshKeepsTodaysCounts() {
        ChatLimiter.countChatPay();
        ChatLimiter.countChatPay();

        // The stored day is still today, so refresh must leave the two counted payments in place.
        ChatLimiter.refresh();

        assertEquals(2, prefs.getInt("chat_pay", 0));
    }
}
