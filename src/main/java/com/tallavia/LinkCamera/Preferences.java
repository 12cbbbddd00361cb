/*
 * Wraps one SharedPreferences file for the whole app. Each getter returns defValue when the key is
 * absent, and each put opens its own editor and commits, so the value is written before the call
 * returns and any later reader of the file sees it.
 */
package com.tallavia.LinkCamera;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings and counters, kept in the SharedPreferences file "info" that
 * CustomFirebaseMessagingService also reads. Each put is stored at once.
 */
class Preferences {
    private SharedPreferences prefs;

    Preferences(Context context) {
        // MODE_PRIVATE keeps the file to this app.
        prefs = context.getSharedPreferences("info", Context.MODE_PRIVATE);
    }

    int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    void putInt(String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }

    void putLong(String key, long value) {
        prefs.edit().putLong(key, value).commit();
    }

    void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }

    void putString(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }
}
