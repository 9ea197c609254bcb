package com.boblive.host.utils.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.boblive.host.utils.HostCommUtils;

/**
 * Named SharedPreferences files (MODE_PRIVATE) of the host library's context.
 */
public class SharedPreferencesUtils {

    public static String getString(String file, String key, String defValue) {
        SharedPreferences sp = prefs(file);
        return sp == null ? defValue : sp.getString(key, defValue);
    }

    public static void putString(String file, String key, String value) {
        SharedPreferences sp = prefs(file);
        if (sp != null) {
            sp.edit().putString(key, value).commit();
        }
    }

    private static SharedPreferences prefs(String file) {
        Context context = HostCommUtils.getInstance().getContext();
        return context == null ? null : context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }
}
