package com.boblive.host.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key/value settings shared by the host and the plugin, kept in SharedPreferences "host_config".
 */
public class Config {

    private final SharedPreferences sp;

    public Config(Context context) {
        sp = context.getSharedPreferences("host_config", Context.MODE_PRIVATE);
    }

    public void put(String key, String value) {
        sp.edit().putString(key, value).commit();
    }

    public void put(String key, int value) {
        sp.edit().putInt(key, value).commit();
    }

    public void put(String key, boolean value) {
        sp.edit().putBoolean(key, value).commit();
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }
}
