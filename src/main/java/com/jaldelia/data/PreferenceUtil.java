package com.jaldelia.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes strings in the app's default SharedPreferences.
 */
public class PreferenceUtil {

    /**
     * A null value removes the key, so a later read gives the default again.
     */
    public static void saveToPrefs(Context context, String key, String value) {

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }

        editor.commit();
    }

    public static String getFromPrefs(Context context, String key, String defaultValue) {

        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }
}
