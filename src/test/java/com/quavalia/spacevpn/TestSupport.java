package com.quavalia.spacevpn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.HandlerThread;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quavalia.spacevpn.manager.DeviceManager;
import com.quavalia.spacevpn.manager.HttpRequestManager;
import com.quavalia.spacevpn.manager.PaymentManager;
import com.quavalia.spacevpn.manager.ServerManager;
import com.quavalia.spacevpn.util.AESUtils;
import com.quavalia.spacevpn.util.RSAUtils;
import com.quavalia.spacevpn.util.Utils;
import com.quavalia.spacevpn.view.MainActivity;
import com.quavalia.spacevpn.view.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import javax.net.ssl.SSLSocketFactory;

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
        // The account and device checks of an earlier test poll on their own threads.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof HandlerThread && thread.getName().startsWith("work_thread")) {
                ((HandlerThread) thread).quit();
            }
        }
        // Each field is set to null so that this test starts without the last test's instances.
        clear(LoginStatus.class, "instance");
        clear(DeviceManager.class, "INSTANCE");
        clear(ServerManager.class, "INSTANCE");
        clear(PaymentManager.class, "INSTANCE");
        clear(HttpRequestManager.class, "INSTANCE");
        // Subscribers registered by earlier tests stop receiving this test's events.
        clear(EventBus.class, "defaultInstance");
        // Receivers of earlier tests' screens would still get the tunnel's state broadcasts.
        clear(LocalBroadcastManager.class, "mInstance");
        // Static flags go back to their values at a real process start.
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
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // A one-slot array, because the lambda can only capture effectively final locals.
        Intent[] next = new Intent[1];
        waitFor("the launcher opens the main screen", () ->
                (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
        // The launcher finished itself; Android then stops and destroys it (App counts started activities).
        splash.pause().stop().destroy();
        return main;
    }

    /** Runs the main looper, with short real pauses for the app's threads, until done holds. */
    public static void waitFor(String what, BooleanSupplier done) {
        // 20 s of real time before the wait fails.
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting until " + what, System.currentTimeMillis() < end);
            // Each round moves the app's clock 50 ms, so delayed tasks such as the splash timer
            // fall due.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Runs whatever the last change posted before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * As waitFor, but runs only the main looper's tasks that are due: the app's clock stays where
     * it is, so its timers count from known points.
     */
    public static void waitWithClockStill(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting until " + what, System.currentTimeMillis() < end);
            // Runs only tasks that are already due; the app's clock does not move.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits, with the clock still, until MainFragment.prepareVpn asks Android for the VPN permission, and returns that request. */
    public static Intent awaitVpnPermissionRequest(Activity activity) {
        Intent[] request = new Intent[1];
        waitWithClockStill("Android asks for the VPN permission", () -> {
            ShadowActivity.IntentForResult next;
            // Skips other started activities and stops at the first match.
            while (request[0] == null && (next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
                // The mask keeps the low 16 bits, where FragmentActivity leaves the fragment's own
                // request code.
                if ((next.requestCode & 0xffff) == 1) request[0] = next.intent; // code 1 as FragmentActivity passes it on
            }
            return request[0] != null;
        });
        return request[0];
    }

    /** The line list has arrived once ServerManager holds every line of the stand-in server. */
    public static boolean lineListArrived() {
        java.util.Map<Integer, java.util.Map<String, String>> lines = ServerManager.getInstance().getServers();
        // A partial list does not count as arrived.
        return lines != null && lines.size() == StubServer.LINES.length;
    }

    private static void clear(Class<?> type, String field) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            // The fields are static, so the receiver is null.
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A GET as any client would send it (to set up accounts or sign in from another device). */
    public static String get(String url) {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** A private field of the app's object (what no screen shows). */
    public static Object field(Object of, String name) {
        try {
            Field f = of.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(of);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** TLS that cannot reach its host: the connection fails as when the server is down. */
    public static SSLSocketFactory unreachable(String host, AtomicBoolean tried) {
        return new SSLSocketFactory() {
            @Override
            public Socket createSocket(Socket s, String to, int port, boolean autoClose) throws IOException {
                // Closes the plain socket it was given, so nothing stays open.
                s.close();
                // Only the named host marks tried; every other host fails too, without marking.
                if (host.equals(to)) tried.set(true);
                throw new ConnectException(to + " unreachable");
            }

            @Override
            public String[] getDefaultCipherSuites() {
                return new String[0];
            }

            @Override
            public String[] getSupportedCipherSuites() {
                return new String[0];
            }

            @Override
            public Socket createSocket(String to, int port) throws IOException {
                // Every way of making a socket fails, so no connection reaches a server.
                throw new ConnectException(to + " unreachable");
            }

            @Override
            public Socket createSocket(String to, int port, InetAddress local, int localPort) throws IOException {
                throw new ConnectException(to + " unreachable");
            }

            @Override
            public Socket createSocket(InetAddress to, int port) throws IOException {
                throw new ConnectException(to + " unreachable");
            }

            @Override
            public Socket createSocket(InetAddress to, int port, InetAddress local, int localPort) throws IOException {
                throw new ConnectException(to + " unreachable");
            }
        };
    }

    /** A POST of form fields over HTTPS, as the app sends passwords and tokens. */
    public static String post(String url, String form) {
        try {
            java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.getOutputStream().write(form.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            // An error status makes getInputStream throw, which the catch turns into a test
            // failure.
            try (java.io.InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Registers as the sign-up screen does: a code is mailed to the address, then sent with the account. */
    public static String register(String email, String password, String invite) {
        String key = AESUtils.initAESKey();
        String iv = AESUtils.generateAesIV16();
        String sealed = AESUtils.byte2Base64StringFun(AESUtils.encodeAES(key.getBytes(), "aaaabbbbcc135790", iv));
        get("http://app-server.example/app/verification_code?email=" + Uri.encode(email) + "&verification_code="
                + Uri.encode(sealed) + "&encryptAES=" + Uri.encode(RSAUtils.encrypt(key)) + "&aesIV=" + Uri.encode(iv));
        return post("https://app-server.example/app/register", "email=" + Uri.encode(email) + "&password="
                + Uri.encode(password) + "&invite=" + Uri.encode(invite) + "&verification_code=135790");
    }

    /**
     * Sets a field of an account in the stand-in server's own state (kept in a system property so
     * every sandbox sees it): what only a paid order or the passing of time would change there.
     */
    @SuppressWarnings("unchecked")
    public static void setAccountField(String email, String field, Object value) {
        java.util.Map<String, Object> state = (java.util.Map<String, Object>) System.getProperties().get("stubserver.state");
        // Changed while holding the state map's lock. An unknown email leads to a
        // NullPointerException.
        synchronized (state) {
            ((java.util.Map<String, java.util.Map<String, Object>>) state.get("accounts")).get(email).put(field, value);
        }
    }

    /** As setAccountField, for a device (by its unique id): what the passing of time changes there. */
    @SuppressWarnings("unchecked")
    public static void setDeviceField(String uniqueId, String field, Object value) {
        java.util.Map<String, Object> state = (java.util.Map<String, Object>) System.getProperties().get("stubserver.state");
        synchronized (state) {
            ((java.util.Map<String, java.util.Map<String, Object>>) state.get("devices")).get(uniqueId).put(field, value);
        }
    }
}
