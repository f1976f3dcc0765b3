/*
 * Reads and writes strings in the app's private SpaceVPNSettings preferences file. putString uses
 * commit, so the write to disk finishes before the call returns.
 */
package com.quavalia.spacevpn.util;

import android.content.Context;

public class SharePreferenceUtils {

    private static final String PREFS_NAME = "SpaceVPNSettings";

    /**
     * Returns "" when the key was never saved.
     */
    public static String getString(Context context, String key) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }
}
