/*
 * Robolectric tests that launch MainActivity with nobody signed in, after a new StubServer is set
 * up and the disclaimer is agreed, then compare the screens with the server's records. They cover
 * the device's first registration (points, gift icon, guest id and trial end), the line list's
 * order and the choice of a VIP line during the trial, and the web socket that keeps the app among
 * the online users and connects again after a failure. They also cover the Firebase Analytics
 * events and user properties recorded on launch and on connecting. Most steps wait on a condition
 * through TestSupport.waitFor rather than a fixed delay.
 */
package com.quavalia.spacevpn.view;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.quavalia.spacevpn.R;
import com.quavalia.spacevpn.TestSupport;
import com.quavalia.spacevpn.WebSocketController;
import com.quavalia.spacevpn.manager.DeviceManager;
import com.quavalia.spacevpn.manager.ServerManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVpnService;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Map;

import okhttp3.WebSocket;
import stubserver.StubServer;

/** Guest account, server lines, online presence and analytics. */
@RunWith(RobolectricTestRunner.class)
public class GuestAndLinesTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = TestSupport.freshProcess();
        TestSupport.agreeDisclaimer();
    }

    @Test
    public void firstStartRegistersTheDeviceAndShowsCreditsAndTrial() {
        MainActivity main = TestSupport.launch().get();
        // credit_loading turning GONE marks that the device reply has been shown, and only then
        // are the server record and the connect tab compared.
        TestSupport.waitFor("the credits replace the spinner", () ->
                main.getMainFragment().getView().findViewById(R.id.credit_loading).getVisibility() == View.GONE);
        // Device records are keyed by the id DeviceManager reports; a null record means the server
        // holds no registration for this device.
        Map<String, Object> device = server.devices().get(DeviceManager.getInstance().getUniqueId());
        assertNotNull("device/add registered the device", device);
        View connectTab = main.getMainFragment().getView();
        assertEquals(View.VISIBLE, connectTab.findViewById(R.id.iv_gift).getVisibility());
        // The points view shows reward_score as plain text, so String.valueOf is compared: an
        // Integer 30 is expected as "30".
        assertEquals(String.valueOf(device.get("reward_score")), text(connectTab, R.id.points));

        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(2).select();
        // Idling the main looper lets the tab selection finish, so the account fragment's view
        // exists before it is read.
        shadowOf(getMainLooper()).idle();
        View accountTab = main.getUserInfoFragment().getView();
        assertEquals(View.VISIBLE, accountTab.findViewById(R.id.tv_tourist).getVisibility());
        assertEquals(device.get("tourist_id"), text(accountTab, R.id.tv_account));
        // vip_until is epoch milliseconds, formatted in the default time zone with the pattern the
        // tab is expected to print; 0 would give 1970-01-01 00:00:00 in UTC.
        String deadline = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date((Long) device.get("vip_until")));
        assertEquals(deadline, text(accountTab, R.id.vip_date));
    }

    @Test
    public void linePageListsTheFreeLineFirstAndAValidTrialPicksAVipLine() {
        MainActivity main = TestSupport.launch().get();
        // All three must hold: the line page is inflated, its list has items, and the trial check
        // has found the device not expired, so the VIP pick below meets no gate.
        TestSupport.waitFor("the line page and the trial check", () -> main.findViewById(R.id.title_group) != null
                && ((RecyclerView) main.findViewById(R.id.rv_lines)).getAdapter().getItemCount() > 0
                && !DeviceManager.getInstance().isExpired());
        // A tap on the folded list leaves the panel folded.
        RelativeLayout.LayoutParams panel = (RelativeLayout.LayoutParams) main.findViewById(R.id.line_content_group).getLayoutParams();
        // The panel's topMargin marks its folded position, which must be unchanged after the tap
        // and one second of animation time.
        int folded = panel.topMargin;
        // MotionEvent.obtain(downTime, eventTime, action, x, y, metaState) builds a bare ACTION_UP
        // at (0,0) with no ACTION_DOWN before it.
        main.findViewById(R.id.rv_lines).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(folded, panel.topMargin);
        // touch_outside staying unclickable is a second sign that the panel did not open.
        assertFalse(main.findViewById(R.id.touch_outside).isClickable());

        main.findViewById(R.id.title_group).performClick();
        RecyclerView lines = main.findViewById(R.id.rv_lines);
        // At least two child views are needed to compare the first two rows with StubServer.LINES.
        TestSupport.waitFor("the line page opens", () -> lines.getChildCount() >= 2);
        View free = lines.getChildAt(0);
        View vip = lines.getChildAt(1);
        assertNotNull("the first line uses the free line's item", free.findViewById(R.id.tv_free));
        // Column 1 of LINES is the name a row shows; row 0 is the free line and uses the item
        // layout with tv_free, while row 1 does not.
        assertEquals(StubServer.LINES[0][1], text(free, R.id.server_name));
        assertNull(vip.findViewById(R.id.tv_free));
        assertEquals(StubServer.LINES[1][1], text(vip, R.id.server_name));

        vip.performClick();
        shadowOf(getMainLooper()).idle();
        // No dialog has been shown in this test so far, so any gating dialog would make
        // getLatestDialog non-null.
        assertNull("no gating dialog for a valid trial", ShadowDialog.getLatestDialog());
        assertEquals(1, ServerManager.getInstance().getCurrentSelectPos());
        assertEquals(StubServer.LINES[1][1], ((TextView) main.findViewById(R.id.title_info)).getText().toString());
        TestSupport.waitFor("the picked line's profile arrives", () ->
                ServerManager.getInstance().getOVPNConfig().contains("remote 127.0.0.11 "));
    }

    @Test
    public void theServerSeesTheAppOnlineWhileItKeepsSending() {
        TestSupport.launch();
        WebSocketController socket = WebSocketController.getInstance();
        socket.start(); // again: the app's start may have come before the stand-in server's
        TestSupport.waitFor("the web socket opens", () -> socket.isOnline() && socket.getSocket() != null);
        // The user id is the socket URL's second path segment: "free" followed by eight digits,
        // e.g. free12345678.
        String userId = socket.getSocket().request().url().pathSegments().get(1);
        assertTrue(userId.matches("free\\d{8}"));
        TestSupport.waitFor("the server sees the user", () -> server.onlineUsers().contains(userId));
        long seen = System.currentTimeMillis();
        // Longer than the server's window: only the keep-alive keeps the user online.
        TestSupport.waitFor("the online window passes", () -> System.currentTimeMillis() - seen > StubServer.ONLINE_WINDOW_MS + 500);
        assertTrue(server.onlineUsers().contains(userId));

        // The connection fails (the network is lost): the next start connects again.
        WebSocket lost = socket.getSocket();
        // cancel closes the OkHttp socket at once and reports a failure to its listener, which is
        // expected to clear isOnline.
        lost.cancel();
        TestSupport.waitFor("the failure is seen", () -> !socket.isOnline());
        socket.start();
        // Comparing with lost shows that start opened a new socket rather than keeping the old
        // one.
        TestSupport.waitFor("the web socket opens again", () -> socket.isOnline() && socket.getSocket() != lost);
    }

    @Test
    public void analyticsRecordScreenUserRegionAndConnection() throws Exception {
        // The static instance field is cleared by reflection, so getInstance below makes a new
        // object with no events from earlier tests.
        Field instance = FirebaseAnalytics.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null); // a new process starts without recorded events
        MainActivity main = TestSupport.launch().get();
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(main);
        TestSupport.waitFor("the region arrives", () -> analytics.getUserProperties().containsKey("ip_region"));
        assertEquals("Loopback", analytics.getUserProperties().get("ip_region"));
        assertEquals(DeviceManager.getInstance().getUniqueId(), analytics.getUserId());
        // A SCREEN_VIEW event naming MainFragment's class shows the connect tab was reported as
        // viewed.
        assertTrue(has(analytics, FirebaseAnalytics.Event.SCREEN_VIEW, FirebaseAnalytics.Param.SCREEN_NAME, MainFragment.class.getName()));

        // With a null prepare result, VpnService.prepare returns no permission Intent, so the
        // click goes on to connecting.
        ShadowVpnService.setPrepareResult(null); // the VPN permission was granted on an earlier run
        main.getMainFragment().getView().findViewById(R.id.switch_button_group).performClick();
        TestSupport.waitFor("the connection is recorded", () ->
                has(analytics, FirebaseAnalytics.Event.SELECT_CONTENT, FirebaseAnalytics.Param.ITEM_ID, "Connection success"));
        // A SELECT_CONTENT event also carries the name of the line selected on launch,
        // LINES[0][1].
        assertTrue(has(analytics, FirebaseAnalytics.Event.SELECT_CONTENT, FirebaseAnalytics.Param.ITEM_NAME, StubServer.LINES[0][1]));
    }

    /**
     * Returns true at the first event of the given type whose bundle holds value under param;
     * events with null bundles are skipped, and no match gives false.
     */
    private static boolean has(FirebaseAnalytics analytics, String event, String param, String value) {
        for (Pair<String, Bundle> e : analytics.getEvents()) {
            if (e.first.equals(event) && e.second != null && value.equals(e.second.getString(param))) return true;
        }
        return false;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
