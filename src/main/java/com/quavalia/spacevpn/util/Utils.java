/*
 * Static helpers shared by the screens: random codes, user and server info read through
 * SharedPreference, tab titles, version lookups, vibration, and two tasks that run on App's
 * executor. checkUpgrade fetches the latest version over HTTP, stores its code and reports the
 * result to subscribers as an UpgradeEvent through EventBus. getOutNetIP fills the shared local_ip
 * field. Both methods return before their work is done, so callers get results only from the event
 * or by reading local_ip later.
 */
package com.quavalia.spacevpn.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.quavalia.spacevpn.App;
import com.quavalia.spacevpn.R;
import com.quavalia.spacevpn.ServerInfo;
import com.quavalia.spacevpn.SharedPreference;
import com.quavalia.spacevpn.eventbus.UpgradeEvent;
import com.quavalia.spacevpn.model.User;
import com.quavalia.spacevpn.view.MainFragment;

import de.greenrobot.event.EventBus;

import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Collections;

public class Utils {

    private static final String TAG = "Utils";
    private static final String LATEST_VERSION_URL = "http://service-host.example/app/latestVersion";
    private static final String CODE_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    /**
     * One SecureRandom is shared by both generators; it is thread-safe, so they can be called from
     * any thread.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    // 本次进程是否第一次进入主页面（切换语言时会重新置为 true）
    public static boolean isFirstLaunch = true;

    // 本机 IPv4 地址，由 getOutNetIP 填写
    public static volatile String local_ip = "";

    public static void setIsFirstLaunch(boolean firstLaunch) {
        isFirstLaunch = firstLaunch;
    }

    public static String getImgURL(int resId) {
        return "android.resource://com.quavalia.spacevpn/" + resId;
    }

    /**
     * 8 random upper-case letters and digits.
     */
    public static String get8RandomCode() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            // Each character is drawn uniformly from the 36 in CODE_CHARS, so there are 36^8
            // (about 2.8 trillion) possible codes.
            sb.append(CODE_CHARS.charAt(RANDOM.nextInt(CODE_CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * A random number of 8 digits (10000000 - 99999999).
     */
    public static int getRandomNum8() {
        // nextInt(90000000) gives 0 to 89999999, so the sum always has eight digits.
        return 10000000 + RANDOM.nextInt(90000000);
    }

    public static User getSPUser() {
        // A new SharedPreference wrapper is built on each call from App's context, so callers need
        // no Context, but App.onCreate must already have run.
        return new SharedPreference(App.getInstance()).getUser();
    }

    public static ServerInfo getServerInfo() {
        return new SharedPreference(App.getInstance()).getServerInfo();
    }

    /**
     * Titles of the three tabs: connect, purchase, account.
     */
    public static String[] getTabText() {
        return new String[]{
                App.getInstance().getString(R.string.tab_connect),
                App.getInstance().getString(R.string.tab_purchase),
                App.getInstance().getString(R.string.tab_account)
        };
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // A failed lookup gives 0. checkUpgrade then sees any positive server code as newer
            // and offers an upgrade.
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The latest version code the server told at the last check (0 before any check).
     */
    public static int getLatestVersionCode() {
        return new SharedPreference(App.getInstance()).getLatestVersionCode();
    }

    /**
     * Asks the server for the latest version, saves its code and posts an UpgradeEvent.
     * Nothing is posted when the server answers "failed" or cannot be reached.
     */
    public static void checkUpgrade(final boolean fromAboutUs) {
        // Runs on App's pool because network I/O is not allowed on the main thread; the caller
        // returns at once.
        App.getInstance().getExecutorService().execute(() -> {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(LATEST_VERSION_URL).openConnection();
                connection.setRequestMethod("GET");
                connection.setConnectTimeout(5 * 1000);
                byte[] data = MainFragment.readInputStream(connection.getInputStream());
                String result = new String(data, StandardCharsets.UTF_8);
                Log.d(TAG, "checkUpgrade: " + result);
                // A plain "failed" body returns without posting, so a check started from
                // AboutUsActivity then shows neither a dialog nor a toast.
                if (result.equals("failed")) {
                    return;
                }
                JSONObject jsonObject = JSONObject.parseObject(result);
                // getIntValue yields 0 for a missing version_code, and 0 is never greater than the
                // installed code, so no upgrade is offered in that case.
                int latestVersionCode = jsonObject.getIntValue("version_code");
                new SharedPreference(App.getInstance()).setLatestVersionCode(latestVersionCode);
                // For example, server 25 against installed 24 gives needUpgrade true, while 24
                // against 24 gives false.
                boolean needUpgrade = latestVersionCode > getVersionCode(App.getInstance());
                // Posted from the pool thread; subscribers using onEventMainThread, as
                // AboutUsActivity does, receive it on the UI thread. fromAboutUs is passed through
                // so each screen can tell whose check it was.
                EventBus.getDefault().post(new UpgradeEvent(needUpgrade,
                        jsonObject.getString("version_name"),
                        jsonObject.getString("content"),
                        fromAboutUs,
                        jsonObject.getString("force_upgrade"),
                        jsonObject.getLongValue("size")));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    // Running disconnect in finally releases the connection on every path,
                    // including the early return on "failed" and any exception.
                    connection.disconnect();
                }
            }
        });
    }

    /**
     * Fills local_ip with this device's own IPv4 address (a non-loopback one if there is any,
     * else the loopback one), on a background thread. Nothing is asked of a server.
     */
    public static void getOutNetIP(Context context, int index) {
        App.getInstance().getExecutorService().execute(() -> {
            String loopback = "";
            try {
                // Scans every interface in order and takes the first IPv4 address that is not
                // loopback. IPv6 addresses are skipped, and the first loopback IPv4 address seen
                // is kept as the fallback.
                for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                        if (!(address instanceof Inet4Address)) continue;
                        if (!address.isLoopbackAddress()) {
                            local_ip = address.getHostAddress();
                            Log.d(TAG, "getOutNetIP: " + local_ip);
                            // Returning inside the lambda ends the task and skips the fallback
                            // assignment below.
                            return;
                        }
                        if ("".equals(loopback)) loopback = address.getHostAddress();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached when no non-loopback IPv4 address exists or enumeration threw. local_ip then
            // takes the loopback address found, or stays blank if none was seen.
            local_ip = loopback;
            Log.d(TAG, "getOutNetIP: " + local_ip);
        });
    }

    public static void vibrate(Context context, long milliseconds) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null) return;
        // VibrationEffect exists from API 26 (O); older releases use the deprecated vibrate(long).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(milliseconds);
        }
    }
}
