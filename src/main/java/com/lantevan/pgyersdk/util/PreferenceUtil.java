/*
 * Reads and writes strings in the app-private "pgyersdk" preference file; init must run before any
 * get or put, and a missing key reads as an empty string.
 */
package com.lantevan.pgyersdk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {
    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getSharedPreferences("pgyersdk", Context.MODE_PRIVATE);
    }

    public static void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public static String getString(String key) {
        return preferences.getString(key, "");
    }
}
