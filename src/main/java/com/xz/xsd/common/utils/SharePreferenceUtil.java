/*
 * Wraps one private SharedPreferences file with typed getters and setters, and every key the app
 * stores through this class lands in that file. Each call fetches the preferences by name, so
 * callers need only a Context. Getters fall back to "", 0 or false when a key is absent unless a
 * default is passed. Writes use commit, which runs synchronously on the calling thread.
 */
package com.xz.xsd.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class SharePreferenceUtil {
    private static final String PRE_KEY = "PREFERENCE_ZDX_COMMON";

    public static String getString(Context ctx, String key) {
        SharedPreferences preferences = ctx.getSharedPreferences(PRE_KEY,
                Context.MODE_PRIVATE);
        // Returns the empty string, not null, for a missing key, so callers such as UserUtil test
        // it with isBlank.
        return preferences.getString(key, "");
    }

    public static long getLong(Context ctx, String key) {
        SharedPreferences preferences = ctx.getSharedPreferences(PRE_KEY,
                Context.MODE_PRIVATE);
        return preferences.getLong(key, 0L);
    }

    /**
     * Use this overload when 0 is a meaningful stored value, so that it can be told apart from an
     * absent key.
     */
    public static long getLong(Context ctx, String key, long defaultValue) {
        SharedPreferences preferences = ctx.getSharedPreferences(PRE_KEY,
                Context.MODE_PRIVATE);
        return preferences.getLong(key, defaultValue);
    }

    public static boolean getBoolean(Context ctx, String key) {
        SharedPreferences preferences = ctx.getSharedPreferences(PRE_KEY,
                Context.MODE_PRIVATE);
        return preferences.getBoolean(key, false);
    }

    public static void putString(Context ctx, String key, String value) {
        SharedPreferences preferences = ctx.getSharedPreferences(PRE_KEY,
                Context.MODE_PRIVATE);
        Editor edit = preferences.edit();

        edit.putString(key, value);
        // commit blocks until the write is finished, so data saved here is visible to the next
        // read at once.
        edit.commit();
    }

    public static void putLong(Context ctx, String key, long value) {
        SharedPreferences preferences = ctx.getSharedPreferences(PRE_KEY,
                Context.MODE_PRIVATE);
        Editor edit = preferences.edit();

        edit.putLong(key, value);
        edit.commit();
    }

    public static void putBoolean(Context ctx, String key, boolean value) {
        SharedPreferences preferences = ctx.getSharedPreferences(PRE_KEY,
                Context.MODE_PRIVATE);
        Editor edit = preferences.edit();

        edit.putBoolean(key, value);
        edit.commit();
    }

    public static void remove(Context ctx, String key) {
        SharedPreferences preferences = ctx.getSharedPreferences(PRE_KEY,
                Context.MODE_PRIVATE);
        Editor edit = preferences.edit();

        // Removing a key that is not present leaves the file unchanged.
        edit.remove(key);
        edit.commit();
    }
}
