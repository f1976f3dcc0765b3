/*
 * Requests the notification permission on Android 13 (TIRAMISU) and later, where posting
 * notifications needs runtime consent; on earlier versions the method returns at once. The answer
 * comes back to the activity's onRequestPermissionsResult under REQUEST_CODE.
 */
package com.quavalia.spacevpn.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionUtils {

    // MainActivity.onRequestPermissionsResult 处理这个请求码
    public static final int REQUEST_CODE = 1002;

    /**
     * Asks for POST_NOTIFICATIONS on Android 13 and later when it is not granted yet.
     */
    public static void requestNotificationPermission(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return;
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_CODE);
        }
    }
}
