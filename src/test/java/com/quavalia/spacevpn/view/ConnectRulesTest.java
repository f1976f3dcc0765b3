/*
 * Tests how the main tab of MainActivity reacts to the tunnel's state broadcasts, to profile
 * requests refused for an unknown or full line, to the 30 s connect timeout, and to the screen
 * being stopped while connecting. report sends each state on LocalBroadcastManager and idles the
 * main looper so the receiver has run before assertScreen reads the status text, the visible
 * button group and ConnectionStatus.status. A line is filled by requesting its profile under
 * FILLER user ids, and tearDown removes those ids from the server's holders.
 */
package com.quavalia.spacevpn.view;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quavalia.spacevpn.App;
import com.quavalia.spacevpn.ConnectionStatus;
import com.quavalia.spacevpn.LoginStatus;
import com.quavalia.spacevpn.R;
import com.quavalia.spacevpn.TestSupport;
import com.quavalia.spacevpn.manager.DeviceManager;
import com.quavalia.spacevpn.manager.ServerManager;
import com.quavalia.spacevpn.util.AESUtils;
import com.quavalia.spacevpn.util.RSAUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

/** The rules connecting rests on: the tunnel's states, the profile server's refusals, the 30 s timeout and leaving meanwhile. */
@RunWith(RobolectricTestRunner.class)
public class ConnectRulesTest {

    /**
     * The prefix for user ids that fill a line; tearDown removes holders by this prefix alone.
     */
    private static final String FILLER = "rules-filler-";

    @Before
    public void setUp() {
        TestSupport.freshProcess();
        TestSupport.agreeDisclaimer();
    }

    @After
    @SuppressWarnings("unchecked")
    public void tearDown() {
        // The users this test put on a line would hold it for an hour: let the line go again.
        Map<String, Object> state = (Map<String, Object>) System.getProperties().get("stubserver.state");
        // The server state map is shared through a system property, so it is changed only while
        // holding the map's own lock, the same lock ConnectTest.serverList takes.
        synchronized (state) {
            ((Map<String, long[]>) state.get("holders")).keySet().removeIf(user -> user.startsWith(FILLER));
        }
    }

    /**
     * States other than CONNECTED and DISCONNECTED, including a broadcast with no state, leave the
     * screen as it is. CONNECTED sets status 1 and marks the connect time as reported, and
     * DISCONNECTED sets 0 and clears that mark.
     */
    @Test
    public void onlyConnectedAndDisconnectedChangeTheScreenAndStatus() {
        MainActivity main = TestSupport.launch().get();
        View tab = main.getMainFragment().getView();
        // CONNECTED logs the line's location (setConnectedUI): the line list must be filled first.
        TestSupport.waitFor("the device is registered", () -> LoginStatus.getInstance().getUserType() == 2
                && TestSupport.lineListArrived());
        // Sent both before and after CONNECTED, to show they move neither the disconnected nor the
        // connected screen.
        String[] passing = {"WAIT", "AUTH", "RECONNECTING", "NONETWORK", "NOPROCESS", null};
        for (String state : passing) {
            report(main, state);
            assertScreen(main, tab, R.string.connect, R.id.disconnected_btn_group, 0, state);
        }
        report(main, "CONNECTED");
        assertScreen(main, tab, R.string.connected, R.id.connected_btn_group, 1, "CONNECTED");
        assertTrue("the connect time is reported once", App.getInstance().isHasReportConnectTimeConsume());
        for (String state : passing) {
            report(main, state);
            assertScreen(main, tab, R.string.connected, R.id.connected_btn_group, 1, state);
        }
        report(main, "DISCONNECTED");
        assertScreen(main, tab, R.string.connect, R.id.disconnected_btn_group, 0, "DISCONNECTED");
        assertFalse("the next connection reports again", App.getInstance().isHasReportConnectTimeConsume());
    }

    @Test
    public void anUnknownLineGivesTheErrorToastAndAFullLineTheOverloadToast() {
        MainActivity main = TestSupport.launch().get();
        View tab = main.getMainFragment().getView();
        TestSupport.waitFor("the trial is checked", () -> !DeviceManager.getInstance().isExpired());

        // Line indexes run from 0 to LINES.length - 1, so LINES.length selects a line the server
        // does not know.
        ServerManager.getInstance().setCurrentSelectPos(stubserver.StubServer.LINES.length);
        tab.findViewById(R.id.switch_button_group).performClick();
        TestSupport.waitFor("the error toast", () -> "获取资源失败".equals(ShadowToast.getTextOfLatestToast()));
        // Read right after the error toast, to show that the failed attempt already put the screen
        // back to Connect.
        String afterError = text(tab, R.id.tv_status);

        // The last line is filled by LINE_CAPACITY profile requests, one per FILLER user, so the
        // app's own request is refused as overloaded.
        int full = stubserver.StubServer.LINES.length - 1;
        for (int i = 0; i < stubserver.StubServer.LINE_CAPACITY; i++) {
            TestSupport.get("http://service-host.example/app/ovpn?userId=" + FILLER + i + "&serverNumber=" + full
                    + "&key=" + RSAUtils.encrypt(AESUtils.initAESKey()) + "&version=1.0");
        }
        ServerManager.getInstance().setCurrentSelectPos(full);
        tab.findViewById(R.id.switch_button_group).performClick();
        TestSupport.waitFor("the overload toast", () ->
                "当前服务器人数已满，请尝试连接其他服务器！".equals(ShadowToast.getTextOfLatestToast()));
        // The attempt has ended: the screen does not stay on "Connecting…".
        assertEquals(main.getString(R.string.connect), afterError);
        assertEquals(main.getString(R.string.connect), text(tab, R.id.tv_status));
        assertEquals(0, ConnectionStatus.status);
    }

    @Test
    public void noConnectionWithin30SecondsStopsAndShowsTheFailureDialog() {
        MainActivity main = TestSupport.launch().get();
        View tab = main.getMainFragment().getView();
        TestSupport.waitFor("the lines are known", TestSupport::lineListArrived);
        tab.findViewById(R.id.switch_button_group).performClick();
        Intent permission = TestSupport.awaitVpnPermissionRequest(main);
        ServerManager.getInstance().setOVPNConfig("client\ndev tun\nproto udp\n"); // names no server to reach
        shadowOf(main).receiveResult(permission, Activity.RESULT_OK, null);
        shadowOf(getMainLooper()).idle(); // the result is delivered: startVpn starts the 30 s now
        // The timeout starts when the grant is delivered, so the deadline is measured from this
        // uptime.
        long granted = SystemClock.uptimeMillis();
        TestSupport.waitFor("the tunnel starts", () -> ConnectionStatus.status == 2);

        // Idles up to 100 ms before 30 s have passed, for example from a grant at 1000 ms to 30
        // 900 ms, and the screen must still say connecting.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(granted + 29_900 - SystemClock.uptimeMillis()));
        assertEquals(main.getString(R.string.connecting), text(tab, R.id.tv_status));
        // These last 100 ms reach 30 s, so the failure dialog is showing and the status is back to
        // 0.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        Dialog failed = ShadowDialog.getLatestDialog();
        assertTrue(failed.isShowing());
        assertEquals(main.getString(R.string.connection_failed), text(failed.getWindow().getDecorView(), R.id.tv_content));
        assertEquals(main.getString(R.string.connect), text(tab, R.id.tv_status));
        assertEquals(0, ConnectionStatus.status);
    }

    /**
     * Stops the screen while the tunnel is starting and resumes it after 31 s, past the 30 s
     * timeout. The connection made meanwhile must still be shown as connected.
     */
    @Test
    public void aConnectionMadeWhileTheScreenIsAwayIsKept() {
        ActivityController<MainActivity> controller = TestSupport.launch();
        MainActivity main = controller.get();
        View tab = main.getMainFragment().getView();
        TestSupport.waitFor("the device is registered", () -> LoginStatus.getInstance().getUserType() == 2
                && TestSupport.lineListArrived());
        tab.findViewById(R.id.switch_button_group).performClick();
        shadowOf(main).receiveResult(TestSupport.awaitVpnPermissionRequest(main), Activity.RESULT_OK, null);
        TestSupport.waitWithClockStill("the tunnel starts", () -> ConnectionStatus.status == 2);

        // The user leaves before the tunnel is up, which it is when they come back after 30 s.
        controller.pause().stop();
        // Idles 31 s, past the 30 s timeout, while the screen is stopped.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(31));
        controller.start().resume();
        shadowOf(getMainLooper()).idle();
        // Status 1 after resuming means the timeout did not end a connection that came up while
        // the screen was away.
        assertEquals(1, ConnectionStatus.status);
        assertEquals(main.getString(R.string.connected), text(tab, R.id.tv_status));
    }

    /** The tunnel's state broadcast, as MainFragment's receiver gets it (null: no state extra). */
    private static void report(Activity activity, String state) {
        Intent intent = new Intent("connectionState");
        // A null state leaves out the extra entirely, which is the case the receiver must ignore.
        if (state != null) intent.putExtra("state", state);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        // The receiver runs on the main looper, so idling makes its effect visible before the
        // caller asserts.
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Each message names the state that was just sent, so a failure shows which broadcast changed
     * the screen.
     */
    private static void assertScreen(Activity activity, View tab, int statusText, int shownGroup, int status, String state) {
        assertEquals("after " + state, activity.getString(statusText), text(tab, R.id.tv_status));
        assertEquals("after " + state, View.VISIBLE, tab.findViewById(shownGroup).getVisibility());
        assertEquals("after " + state, status, ConnectionStatus.status);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
