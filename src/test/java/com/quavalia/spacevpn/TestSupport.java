package com.quavalia.spacevpn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.quavalia.spacevpn.manager.DeviceManager;
import com.quavalia.spacevpn.manager.HttpRequestManager;
import com.quavalia.spacevpn.manager.PaymentManager;
import com.quavalia.spacevpn.manager.ServerManager;
import com.quavalia.spacevpn.util.Utils;
import com.quavalia.spacevpn.view.MainActivity;
import com.quavalia.spacevpn.view.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import de.blinkt.openvpn.core.OpenVPNService;
import de.greenrobot.event.EventBus;
import stubserver.StubServer;

/**
 * What every test shares: the stand-in server, a fresh process state (Robolectric keeps static
 * fields from one test to the next, a real process start does not) and waiting on the main looper
 * while the app's threads talk to the server.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the stand-in server once and gives the app the state of a new process. */
    public static StubServer freshProcess() {
        StubServer server = StubServer.start();
        clear(LoginStatus.class, "instance");
        clear(DeviceManager.class, "INSTANCE");
        clear(ServerManager.class, "INSTANCE");
        clear(PaymentManager.class, "INSTANCE");
        clear(HttpRequestManager.class, "INSTANCE");
        clear(EventBus.class, "defaultInstance");
        Utils.isFirstLaunch = true;
        ConnectionStatus.status = 0;
        OpenVPNService.setDefaultStatus();
        return server;
    }

    /** Agrees to the disclaimer, as a user did on an earlier start. */
    public static void agreeDisclaimer() {
        new SharedPreference(RuntimeEnvironment.getApplication()).setAgreeDisclaimer(true);
    }

    /** Starts the app at its launcher, as Android does, and follows it to the main screen. */
    public static ActivityController<MainActivity> launch() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent[] next = new Intent[1];
        waitFor("the launcher opens the main screen", () ->
                (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(MainActivity.class, next[0]).setup();
    }

    /** Runs the main looper, with short real pauses for the app's threads, until done holds. */
    public static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting until " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clear(Class<?> type, String field) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
