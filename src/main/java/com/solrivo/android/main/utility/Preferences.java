/*
 * Static helpers over the app's default SharedPreferences. The get methods read a key and return
 * the caller's default when the key is absent. The put methods write one key. setInt, setBoolean
 * and the getPreference and setPreference overloads only forward to getInt, putInt, getBoolean or
 * putBoolean, so every name pair shares one store and one key space.
 */
package com.solrivo.android.main.utility;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads and writes the default shared preferences, where LiveService listens for changes.
 * Writes are committed at once.
 */
public final class Preferences {

    public static int getInt(Context context, String key, int defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        // commit() writes synchronously on the calling thread, and its boolean result is not
        // returned to the caller.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).commit();
    }

    public static void setInt(Context context, String key, int value) {
        putInt(context, key, value);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
    }

    public static void setBoolean(Context context, String key, boolean value) {
        putBoolean(context, key, value);
    }

    /**
     * The overload is chosen by the type of defValue. If the key holds a value of the other type,
     * the underlying SharedPreferences getter throws ClassCastException.
     */
    public static int getPreference(Context context, String key, int defValue) {
        return getInt(context, key, defValue);
    }

    public static boolean getPreference(Context context, String key, boolean defValue) {
        return getBoolean(context, key, defValue);
    }

    /**
     * There is no boolean setPreference; boolean values are written through setBoolean or
     * putBoolean.
     */
    public static void setPreference(Context context, String key, int value) {
        putInt(context, key, value);
    }
}
