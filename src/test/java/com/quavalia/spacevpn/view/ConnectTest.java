/*
 * Drives connecting end to end. The main tab's switch button requests the line's profile, the test
 * grants the VPN permission through the shadow activity result, the tunnel reaches status 1, and
 * disconnecting asks first. Other tests earn ad credits and see the speed-up offer become a
 * notification once the screen is stopped. Another shows that a newer server version turns the
 * connect click into an upgrade dialog. Each test gets a new StubServer. Records the server has no
 * reader for are copied from the stubserver.state property under its lock.
 */
package com.quavalia.spacevpn.view;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavalia.spacevpn.App;
import com.quavalia.spacevpn.ConnectionStatus;
import com.quavalia.spacevpn.LoginStatus;
import com.quavalia.spacevpn.R;
import com.quavalia.spacevpn.TestSupport;
import com.quavalia.spacevpn.manager.DeviceManager;
import com.quavalia.spacevpn.manager.ServerManager;
import com.quavalia.spacevpn.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import stubserver.StubServer;

/** Connect and disconnect, credits from ads, upgrade. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = TestSupport.freshProcess();
        TestSupport.agreeDisclaimer();
    }

    @After
    public void tearDown() {
        // Puts the latest version back to 1, so the version 2 set by the upgrade test does not
        // reach tests run after it.
        server.setLatestVersion(1, "1.0", "VPN 1.0", false);
    }

    @Test
    public void connectsThroughTheProfileAndPermissionAndAsksBeforeDisconnecting() {
        MainActivity main = TestSupport.launch().get();
        View tab = main.getMainFragment().getView();
        // startVpn reads the free line's location from the line list.
        TestSupport.waitFor("the device is registered", () -> LoginStatus.getInstance().getUserType() == 2
                && TestSupport.lineListArrived());
        tab.findViewById(R.id.switch_button_group).performClick();
        // The status changes to connecting on the click itself, before the permission is granted.
        assertEquals(main.getString(R.string.connecting), text(tab, R.id.tv_status));

        shadowOf(main).receiveResult(TestSupport.awaitVpnPermissionRequest(main), Activity.RESULT_OK, null);
        // The profile is decrypted and stored once the permission result arrives, before the
        // tunnel reports connected.
        assertTrue("the decrypted profile of the free line",
                ServerManager.getInstance().getOVPNConfig().contains("remote 127.0.0.10 1194 udp"));
        TestSupport.waitFor("the tunnel connects", () -> ConnectionStatus.status == 1);
        assertEquals(main.getString(R.string.connected), text(tab, R.id.tv_status));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.connected_btn_group).getVisibility());
        String id = DeviceManager.getInstance().getUniqueId();
        // The server records each report as the device id and the seconds taken, for example "<id>
        // 2.35s", so the regex accepts any such duration for this device.
        TestSupport.waitFor("the connect time is reported", () ->
                serverList("connectTimes").stream().anyMatch(t -> t.matches(id + " \\d+\\.\\d+s")));

        tab.findViewById(R.id.switch_button_group).performClick();
        shadowOf(getMainLooper()).idle();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.connection_close_confirm), text(ask.getWindow().getDecorView(), R.id.tv_content));
        // The confirmation dialog alone does not disconnect; only its confirm button does.
        assertEquals("still connected while asking", 1, ConnectionStatus.status);
        ask.findViewById(R.id.btnSure).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(0, ConnectionStatus.status);
        assertEquals(main.getString(R.string.connect), text(tab, R.id.tv_status));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.disconnected_btn_group).getVisibility());
    }

    @Test
    public void adCreditsThenSpeedUpOfferThenNotificationInTheBackground() {
        ActivityController<MainActivity> controller = TestSupport.launch();
        MainActivity main = controller.get();
        View tab = main.getMainFragment().getView();
        TestSupport.waitFor("the credits and lines are shown", () -> tab.findViewById(R.id.iv_gift).getVisibility() == View.VISIBLE
                && TestSupport.lineListArrived());
        String id = DeviceManager.getInstance().getUniqueId();
        // The server's score before the ad, so the expected screen value is this plus
        // CREDITS_PER_AD.
        int before = (Integer) server.devices().get(id).get("reward_score");
        assertEquals(String.valueOf(before), text(tab, R.id.points));

        // The stand-in ad plays to its end and grants the reward; the next ad loads 5 s later.
        tab.findViewById(R.id.rl_points).performClick();
        String after = String.valueOf(before + StubServer.CREDITS_PER_AD);
        TestSupport.waitFor("the credits grow", () -> text(tab, R.id.points).equals(after));
        assertEquals(before + StubServer.CREDITS_PER_AD, server.devices().get(id).get("reward_score"));

        tab.findViewById(R.id.switch_button_group).performClick();
        shadowOf(main).receiveResult(TestSupport.awaitVpnPermissionRequest(main), Activity.RESULT_OK, null);
        TestSupport.waitFor("the tunnel connects", () -> ConnectionStatus.status == 1);
        // Connecting on the free line brings up the speed-up offer as the newest dialog.
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertEquals(main.getString(R.string.network_accelerate), text(offer.getWindow().getDecorView(), R.id.tv_title));

        // After 5 s with the screen stopped, exactly one notification carries the offer's title,
        // the speed-up toast shows, and the free connection has been closed.
        controller.pause().stop();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> sent = shadowOf(manager).getAllNotifications();
        assertEquals(1, sent.size());
        assertEquals(main.getString(R.string.network_accelerate), sent.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(main.getString(R.string.speed_up_toast), ShadowToast.getTextOfLatestToast());
        assertEquals("the free connection is closed", 0, ConnectionStatus.status);
    }

    @Test
    public void anOutdatedVersionOffersTheUpgradeInsteadOfConnecting() {
        // The server now announces version 2, so the app at 1.0 counts as outdated.
        server.setLatestVersion(2, "2.0", "Faster lines", false);
        // Storage is reported as mounted so the upgrade path can go on to download.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = TestSupport.launch().get();
        View tab = main.getMainFragment().getView();
        // The launcher's check saves the code before it posts its UpgradeEvent, which a main screen
        // registered by then shows as one more upgrade dialog: wait until that check has ended too.
        TestSupport.waitFor("the launcher learned the latest version", () -> Utils.getLatestVersionCode() == 2
                && ((ThreadPoolExecutor) App.getInstance().getExecutorService()).getActiveCount() == 0);

        Dialog upgrade = clickConnectForUpgrade(main, tab);
        assertEquals(main.getString(R.string.connect), text(tab, R.id.tv_status));
        // Cancel opens the download page in a browser instead of downloading.
        upgrade.findViewById(R.id.btnCancel).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://service-host.example/downloadPage", page.getDataString());

        clickConnectForUpgrade(main, tab).findViewById(R.id.btnSure).performClick();
        shadowOf(getMainLooper()).idle();
        ProgressBar progress = ShadowDialog.getLatestDialog().findViewById(R.id.progress);
        // The literal toast shown once the download is finished and the package's signature is
        // rejected.
        String rejected = "您未打开SD卡权限Downloaded package signature does not match";
        TestSupport.waitFor("the download ends", () -> rejected.equals(ShadowToast.getTextOfLatestToast()));
        // The bar at 100 shows the whole file arrived before the signature check refused it.
        assertEquals(100, progress.getProgress());
    }

    /**
     * Clicks connect and waits for a showing dialog that is newer than the one before the click
     * and carries the upgrade title. It then checks that the dialog shows the server's release
     * notes.
     */
    private static Dialog clickConnectForUpgrade(MainActivity main, View tab) {
        Dialog before = ShadowDialog.getLatestDialog(); // the launcher's upgrade dialog may still show
        tab.findViewById(R.id.switch_button_group).performClick();
        TestSupport.waitFor("the upgrade dialog shows", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().isShowing()
                && main.getString(R.string.version_upgrade).equals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_title)));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Faster lines", text(dialog.getWindow().getDecorView(), R.id.tv_content));
        return dialog;
    }

    /** A record of the stand-in server that it has no reader for (kept in a system property). */
    @SuppressWarnings("unchecked")
    private static List<String> serverList(String name) {
        // Returns a copy made while holding the lock, so the caller can iterate without the lock
        // while server threads keep adding.
        Map<String, Object> state = (Map<String, Object>) System.getProperties().get("stubserver.state");
        synchronized (state) {
            return new ArrayList<>((List<String>) state.get(name));
        }
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
