/*
 * Returns an identifier for the device: ANDROID_ID when the system supplies a non-empty one,
 * otherwise a random UUID created once and kept in its own preferences file, so later calls return
 * the same value. type records which source the last call used.
 */
package com.quavalia.spacevpn.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

public class UniqueIDUtils {

    private static final String PREFS_NAME = "SpaceVPNUniqueID";
    private static final String KEY_UUID = "uuid";

    // id 的来源   1：Settings.Secure.ANDROID_ID   2：保存在本地的随机 UUID（ANDROID_ID 为空时）
    public static int type = 0;

    public static String getUniqueID(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId != null && !androidId.isEmpty()) {
            type = 1;
            return androidId;
        }
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String uuid = preferences.getString(KEY_UUID, "");
        if ("".equals(uuid)) {
            uuid = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_UUID, uuid).commit();
        }
        type = 2;
        return uuid;
    }
}
