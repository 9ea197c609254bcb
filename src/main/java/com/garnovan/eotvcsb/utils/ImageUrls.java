package com.garnovan.eotvcsb.utils;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Image addresses and the small screen, text and time helpers the screens share. Server-relative image
 * paths are resolved against the server the app talks to (SharedPreferences "netconfig": srv_ip and
 * srv_path).
 */
public class ImageUrls {

    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9_]{6,16}$");

    private static long lastIntervalTime;

    // ---- image addresses ----

    /**
     * A full address stays as it is (http, https, res, file, content, asset); a server-relative path
     * ("upload/a.jpg" or "/upload/a.jpg") gets "http://" + srv_ip + "/" + srv_path + "/" in front.
     * Null or empty gives "".
     */
    public static String getFullUrl(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String p = path.trim();
        if (p.contains("://")) {
            return p;
        }
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        return serverBase() + p;
    }

    public static String toFullUrl(String path) {
        return getFullUrl(path);
    }

    public static String getImageUrl(String path) {
        return getFullUrl(path);
    }

    static String serverBase() {
        String ip = "";
        String prefix = "";
        Context context = MyApplication.getInstance();
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences("netconfig", Context.MODE_PRIVATE);
            ip = sp.getString("srv_ip", "");
            prefix = sp.getString("srv_path", "");
        }
        StringBuilder sb = new StringBuilder("http://").append(ip).append('/');
        if (!TextUtils.isEmpty(prefix)) {
            sb.append(prefix).append('/');
        }
        return sb.toString();
    }

    // ---- screen ----

    /** Lets the screen draw under a translucent status bar; call before setContentView. */
    public static void setStatusBar(Activity activity) {
        if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public static void attach(Activity activity) {
        setStatusBar(activity);
    }

    public static void init(Activity activity) {
        setStatusBar(activity);
    }

    public static void setup(Activity activity) {
        setStatusBar(activity);
    }

    public static int dp2px(Context context, int dp) {
        return dip2px(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public static int sp2px(Context context, float sp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics()));
    }

    /** Stops the list's fling, so a following setSelection takes effect. */
    public static void cancelLoad(ListView listView) {
        if (listView != null) {
            listView.smoothScrollBy(0, 0);
        }
    }

    /** Canonical class name of the activity in front (null when none is resumed). */
    public static String getTopActivityName(Context context) {
        Activity top = MyApplication.getTopActivity();
        return top == null ? null : top.getClass().getCanonicalName();
    }

    public static boolean isInKeyguardRestricted(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return km != null && km.inKeyguardRestrictedInputMode();
    }

    public static boolean isSdCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    // ---- checks ----

    /** True when at least ms have passed since the last call that returned true (or on the first call). */
    public static synchronized boolean isIntervalPassed(long ms) {
        long now = System.currentTimeMillis();
        if (lastIntervalTime != 0 && now - lastIntervalTime < ms) {
            return false;
        }
        lastIntervalTime = now;
        return true;
    }

    /** A mainland mobile number: 11 digits, starting 13..19. */
    public static boolean isPhoneNumber(String phone) {
        return phone != null && PHONE.matcher(phone.trim()).matches();
    }

    /** 6 to 16 digits, letters or underscores. */
    public static boolean isPasswordValid(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }

    /** A JSON object or array. */
    public static boolean isValidJson(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        String t = text.trim();
        try {
            if (t.startsWith("{")) {
                new JSONObject(t);
                return true;
            }
            if (t.startsWith("[")) {
                new JSONArray(t);
                return true;
            }
        } catch (JSONException e) {
            return false;
        }
        return false;
    }

    // ---- numbers and dates ----

    /** Up to two decimals, none when whole (12.0 -> "12", 12.5 -> "12.5"); null -> "0". */
    public static String formatNumber(Number number) {
        if (number == null) {
            return "0";
        }
        return new DecimalFormat("0.##").format(number.doubleValue());
    }

    /** Whole calendar days from start to end (negative when end is earlier). */
    public static int daysBetween(Date start, Date end) {
        return (int) ((dayStart(end) - dayStart(start)) / (24L * 60 * 60 * 1000));
    }

    private static long dayStart(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() + c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET);
    }

    /** Parses text with pattern; null when it does not match. */
    public static Date parseDate(String text, String pattern) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
