/*
 * Static typed getters and setters over one SharedPreferences file, which is looked up on every
 * call from the context in AppContextHolder. Getters do not fail on a type clash: a key holding
 * another type gives the default, or null. Setters use apply, so the next read sees the new value
 * at once while the disk write finishes in the background. The short names read, get and put are
 * overloads that forward to the typed methods.
 */
package frame.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import frame.base.AppContextHolder;

/**
 * The app's one key/value store (the default SharedPreferences file "<package>_preferences").
 * Every screen reads and writes its settings through these static methods.
 */
public class PrefUtils {

    /**
     * Sets the same holder that HttpRequest.init sets; either call makes this class usable.
     */
    public static void init(Context context) {
        AppContextHolder.set(context);
    }

    /**
     * Throws IllegalStateException until a context has been set, so every method here fails the
     * same way before init.
     */
    private static SharedPreferences prefs() {
        Context context = AppContextHolder.get();
        if (context == null) {
            throw new IllegalStateException("PrefUtils used before the application started");
        }
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    // ------------------------------------------------------------------ String

    /** The stored text, or null when the key is absent or holds another type. */
    public static String getString(String key) {
        return getString(key, null);
    }

    public static String getString(String key, String def) {
        try {
            // SharedPreferences throws ClassCastException when the key holds another type, say an
            // int; that case returns def, as an absent key does.
            return prefs().getString(key, def);
        } catch (ClassCastException e) {
            return def;
        }
    }

    public static String readString(String key, String def) {
        return getString(key, def);
    }

    /** A null value removes the key. */
    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /**
     * The overload is chosen by static type: put(k, null) resolves to this String form, which
     * removes the key, while put(k, 5) goes to the int form and put(k, 5L) to the long form.
     */
    public static void put(String key, String value) {
        putString(key, value);
    }

    // ------------------------------------------------------------------ boolean

    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean def) {
        try {
            return prefs().getBoolean(key, def);
        } catch (ClassCastException e) {
            return def;
        }
    }

    public static boolean get(String key, boolean def) {
        return getBoolean(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void put(String key, boolean value) {
        putBoolean(key, value);
    }

    // ------------------------------------------------------------------ int

    public static int getInt(String key, int def) {
        try {
            return prefs().getInt(key, def);
        } catch (ClassCastException e) {
            return def;
        }
    }

    public static int get(String key, int def) {
        return getInt(key, def);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static void put(String key, int value) {
        putInt(key, value);
    }

    // ------------------------------------------------------------------ long

    /** The stored number, or null when the key is absent. */
    public static Long getLong(String key) {
        SharedPreferences sp = prefs();
        // contains is checked first so an absent key gives null while a stored 0 gives 0L; the 0L
        // default below is never used for an absent key.
        if (!sp.contains(key)) {
            return null;
        }
        try {
            return sp.getLong(key, 0L);
        } catch (ClassCastException e) {
            return null;
        }
    }

    public static long getLong(String key, long def) {
        try {
            return prefs().getLong(key, def);
        } catch (ClassCastException e) {
            return def;
        }
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static void put(String key, long value) {
        putLong(key, value);
    }

    // ------------------------------------------------------------------ keys

    public static boolean contains(String key) {
        return prefs().contains(key);
    }

    /**
     * Through apply, the removal is seen at once by contains and by the getters.
     */
    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }
}
