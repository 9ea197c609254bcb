package com.garnovan.eotvcsb.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Today's counts of the user's chat, greeting, date-reply and payment actions (SharedPreferences
 * "chat_limiter": one int per action, plus "day", the yyyy-MM-dd the counts belong to). Counts start
 * again from zero on a new day: reset() when the first screen of the day opens (BaseActivity), and
 * every record checks the day itself, so counts of an earlier day are never added to.
 */
public class ChatLimiter {

    static final String PREFS = "chat_limiter";
    static final String KEY_DAY = "day";

    // ---- day ----

    /** Zero today's counts and mark them as today's. */
    public static void reset() {
        resetDailyCount();
        resetDailyTime();
    }

    /** Zero all counts (the day stays). */
    public static synchronized void resetDailyCount() {
        SharedPreferences sp = prefs();
        if (sp == null) {
            return;
        }
        String day = sp.getString(KEY_DAY, null);
        SharedPreferences.Editor editor = sp.edit().clear();
        if (day != null) {
            editor.putString(KEY_DAY, day);
        }
        editor.apply();
    }

    /** Mark the counts as today's. */
    public static synchronized void resetDailyTime() {
        SharedPreferences sp = prefs();
        if (sp != null) {
            sp.edit().putString(KEY_DAY, today()).apply();
        }
    }

    /** If the counts belong to an earlier day, start today's from zero. */
    public static synchronized void refresh() {
        SharedPreferences sp = prefs();
        if (sp != null && !today().equals(sp.getString(KEY_DAY, null))) {
            reset();
        }
    }

    // ---- chat screen ----

    public static void onChatOpened() {
        count("chat_opened");
    }

    public static void onFreeChatUsedUp() {
        count("free_chat_used_up");
    }

    public static void onBuyVipPromptShown() {
        count("buy_vip_prompt_shown");
    }

    public static void onGiftBought() {
        count("gift_bought");
    }

    public static void onGiveGiftClicked() {
        count("give_gift_clicked");
    }

    public static void onRechargeForGiftClicked() {
        count("recharge_for_gift_clicked");
    }

    public static void onQuickReplyClicked() {
        count("quick_reply_clicked");
    }

    public static void onVipFromSayHello() {
        count("vip_from_say_hello");
    }

    public static void onGiftPromptClicked() {
        count("gift_prompt_clicked");
    }

    public static void onSayHelloAnswered() {
        count("say_hello_answered");
    }

    /** times: how many the click stands for. */
    public static void onAgreeDateClicked(int times) {
        count("agree_date_clicked", times);
    }

    public static void onReplyDateClicked(int times) {
        count("reply_date_clicked", times);
    }

    // ---- greetings and dates ----

    /** One greeting sent (from a profile or from the nearby list: one count). */
    public static void recordSayHello() {
        count("say_hello");
    }

    public static void recordGreet() {
        recordSayHello();
    }

    public static void recordDetailView() {
        count("detail_view");
    }

    /** The step the user reached in replying to a date (1 = opened the reply). */
    public static synchronized void setReplyStep(int step) {
        put("reply_step", step);
    }

    /** The result of the last date reply (0 = sent). */
    public static synchronized void setReplyResult(int result) {
        put("reply_result", result);
    }

    // ---- payments ----

    public static void countVoiceRechargeOpen() {
        count("voice_recharge_open");
    }

    public static void countCoinRechargeOpen() {
        count("coin_recharge_open");
    }

    public static void countCreateDatePay() {
        count("create_date_pay");
    }

    public static void countReplyListPay() {
        count("reply_list_pay");
    }

    public static void countFreeReplyPay() {
        count("free_reply_pay");
    }

    public static void countChargeReplyPay() {
        count("charge_reply_pay");
    }

    public static void countChatPay() {
        count("chat_pay");
    }

    // ---- store ----

    private static void count(String key) {
        count(key, 1);
    }

    private static synchronized void count(String key, int times) {
        SharedPreferences sp = prefs();
        if (sp == null) {
            return;
        }
        refresh();
        sp.edit().putInt(key, sp.getInt(key, 0) + times).apply();
    }

    private static void put(String key, int value) {
        SharedPreferences sp = prefs();
        if (sp == null) {
            return;
        }
        refresh();
        sp.edit().putInt(key, value).apply();
    }

    private static SharedPreferences prefs() {
        Context context = MyApplication.getInstance();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
    }
}
