// Stand-in for de.blinkt.openvpn.core.OpenVPNService (the OpenVPN for Android library): no device
// tunnel, it keeps the last state (static) and reports each state on the LocalBroadcast
// "connectionState" with String extras state, duration, lastPacketReceive, byteIn and byteOut.
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class OpenVPNService {
    private static final Object TOKEN = new Object();
    private static Handler handler;
    private static volatile String status = "NOPROCESS";
    private static Context appContext;

    public static String getStatus() {
        return status;
    }

    public static void setDefaultStatus() {
        status = "NOPROCESS";
    }

    // The stand-in's own: reports a state after delayMillis on the main thread.
    public static synchronized void report(Context context, final String state, long delayMillis) {
        if (context != null) appContext = context.getApplicationContext();
        final Context target = appContext;
        mainHandler().postAtTime(new Runnable() {
            @Override
            public void run() {
                Log.i("OpenVPNService", "state " + state);
                status = state;
                if (target == null) return;
                Intent intent = new Intent("connectionState");
                intent.putExtra("state", state);
                intent.putExtra("duration", "00:00:00");
                intent.putExtra("lastPacketReceive", "0");
                intent.putExtra("byteIn", "0");
                intent.putExtra("byteOut", "0");
                LocalBroadcastManager.getInstance(target).sendBroadcast(intent);
            }
        }, TOKEN, SystemClock.uptimeMillis() + delayMillis);
    }

    // The stand-in's own: drops the states not yet reported.
    public static synchronized void cancelReports() {
        mainHandler().removeCallbacksAndMessages(TOKEN);
    }

    private static Handler mainHandler() {
        if (handler == null || handler.getLooper() != Looper.getMainLooper()) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }
}
