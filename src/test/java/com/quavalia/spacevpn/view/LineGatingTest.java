/*
 * Robolectric tests that drive the connect tab's line list and connect button into the gating
 * dialog in three states: a guest whose trial has ended, a signed-in account whose VIP has ended,
 * and nobody signed in. Expiry is made by writing vip_until a minute in the past into the server's
 * device or account record and then letting the app's own check see it. gate clicks a view, checks
 * the dialog's text and button and presses the button, and expectPurchaseTab or expectSignIn then
 * checks where that led. Row 0, the free line, is checked to connect without any dialog.
 */
package com.quavalia.spacevpn.view;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.google.android.material.tabs.TabLayout;
import com.quavalia.spacevpn.LoginStatus;
import com.quavalia.spacevpn.R;
import com.quavalia.spacevpn.SharedPreference;
import com.quavalia.spacevpn.TestSupport;
import com.quavalia.spacevpn.manager.DeviceManager;
import com.quavalia.spacevpn.manager.ServerManager;
import com.quavalia.spacevpn.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Line gating by user type and expiry, in MainActivity's line list and MainFragment.onClick (connect):
 * an expired trial or expired VIP leads to the purchase tab, nobody signed in leads to sign-in, and
 * the free line stays open. Expiry comes from the stand-in server's state, as time would bring it.
 */
@RunWith(RobolectricTestRunner.class)
public class LineGatingTest {

    @Before
    public void setUp() {
        TestSupport.freshProcess();
        TestSupport.agreeDisclaimer();
    }

    @Test
    public void guestWhoseTrialRanOutIsSentToPurchaseAndKeepsTheFreeLine() {
        MainActivity main = TestSupport.launch().get();
        TestSupport.waitFor("the lines and the trial check", () -> linesLoaded(main) && !DeviceManager.getInstance().isExpired());
        RecyclerView lines = openLinePage(main);
        lines.getChildAt(1).performClick(); // picked while the trial is valid (the VPN permission stays unanswered)
        TestSupport.waitFor("line 1 is picked", () -> ServerManager.getInstance().getOVPNConfig().contains("remote 127.0.0.11 "));

        // A vip_until one minute in the past ends the device's trial on the server.
        TestSupport.setDeviceField(DeviceManager.getInstance().getUniqueId(), "vip_until", System.currentTimeMillis() - 60_000L);
        // Sixty seconds of main-looper time let the app's next trial check run and fetch the
        // changed record.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));
        TestSupport.waitFor("the next trial check finds it over", () -> DeviceManager.getInstance().isExpired());

        lines = openLinePage(main);
        // Row 2 is a VIP line other than the current selection, and its gate must lead to the
        // purchase tab.
        gate(main, lines.getChildAt(2), R.string.vip_server_remind, R.string.upgrade_vip);
        expectPurchaseTab(main);
        View tab = main.getMainFragment().getView();
        View connect = tab.findViewById(R.id.switch_button_group);
        gate(main, connect, R.string.vip_server_remind, R.string.upgrade_vip);
        expectPurchaseTab(main);
        assertEquals(1, ServerManager.getInstance().getCurrentSelectPos());

        // Dialogs shown so far are counted, so any dialog from the free line would raise the
        // count.
        int shown = ShadowDialog.getShownDialogs().size();
        lines.getChildAt(0).performClick();
        TestSupport.waitFor("the free line is picked", () -> ServerManager.getInstance().getOVPNConfig().contains("remote 127.0.0.10 "));
        connect.performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("no gating on the free line", shown, ShadowDialog.getShownDialogs().size());
        // tv_status reading the connecting string shows that the click went on to connect.
        assertEquals(main.getString(R.string.connecting), ((TextView) tab.findViewById(R.id.tv_status)).getText().toString());
    }

    @Test
    public void accountWhoseVipRanOutIsSentToPurchaseAndAfterSignOutToSignIn() {
        String email = "gating-" + System.nanoTime() + "@example.com";
        TestSupport.register(email, "pw1", "");
        // The token from this login is what saveUserInfo stores below, as if from an earlier
        // sign-in.
        String token = JSON.parseObject(TestSupport.post("https://service-host.example/app/login", "email=" + email + "&password=pw1")).getString("token");
        // The account's VIP ends a minute before launch, so the automatic sign-in finds it
        // expired.
        TestSupport.setAccountField(email, "vip_until", System.currentTimeMillis() - 60_000L);
        new SharedPreference(RuntimeEnvironment.getApplication()).saveUserInfo(new User(email, "pw1", token, 0)); // signed in earlier
        MainActivity main = TestSupport.launch().get();
        // The sign-in's LoginSuccessEvent, posted after the user type is set, picks the recommended line 0.
        TestSupport.waitFor("the lines and the automatic sign-in", () -> linesLoaded(main)
                && LoginStatus.getInstance().getUserType() == LoginStatus.TYPE_REGISTRATION
                && main.getString(R.string.recommendation_line).equals(
                        ((TextView) main.findViewById(R.id.title_info)).getText().toString()));
        // The recommendation leaves the selection at 0, and connecting with it below is still
        // gated for this expired account.
        assertEquals(0, ServerManager.getInstance().getCurrentSelectPos());
        RecyclerView lines = openLinePage(main);
        View connect = main.getMainFragment().getView().findViewById(R.id.switch_button_group);

        gate(main, lines.getChildAt(2), R.string.vip_server_remind, R.string.upgrade_vip);
        expectPurchaseTab(main);
        gate(main, connect, R.string.vip_server_remind, R.string.upgrade_vip);
        expectPurchaseTab(main);

        // Signed out, the device is registered as a guest again.
        selectTab(main, MainActivity.USER_INFO_FRAGMENT_POSITION);
        main.findViewById(R.id.login).performClick();
        selectTab(main, MainActivity.MAIN_FRAGMENT_POSITION);
        TestSupport.waitFor("the device is registered again", () ->
                LoginStatus.getInstance().getUserType() == LoginStatus.TYPE_TOURIST);
        // Until then (or when that fails) nobody is signed in, and the lines lead to signing in.
        LoginStatus.getInstance().setUserType(LoginStatus.TYPE_NONE);
        // With TYPE_NONE the same row now leads to the sign-in reminder and its sign-in button
        // instead of the purchase offer.
        gate(main, lines.getChildAt(2), R.string.vip_server_remind_for_login, R.string.go_to_sign_in);
        expectSignIn(main);
        ServerManager.getInstance().setCurrentSelectPos(1); // a VIP line, picked while signed in
        gate(main, connect, R.string.vip_server_remind_for_login, R.string.go_to_sign_in);
        expectSignIn(main);
    }

    /** Clicks, expects the gating dialog with that text and button, and presses the button. */
    private static void gate(MainActivity main, View clicked, int content, int button) {
        // Empties the queue of started activities, so expectSignIn later reads only what this
        // dialog's button started.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drops what was started before (the permission requests)
        }
        // Exactly one new dialog must show for the click, counted against the total shown so far.
        int shown = ShadowDialog.getShownDialogs().size();
        clicked.performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("a dialog shows", shown + 1, ShadowDialog.getShownDialogs().size());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(content), ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        TextView sure = dialog.findViewById(R.id.btnSure);
        assertEquals(main.getString(button), sure.getText().toString());
        // Pressing the button runs the dialog's action, and the dialog must also close.
        sure.performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    private static void expectPurchaseTab(MainActivity main) {
        // Checks that the pager moved to the purchase position, then goes back to the connect tab
        // so the next click finds the same views.
        assertEquals(MainActivity.PURCHASE_FRAGMENT_POSITION, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
        selectTab(main, MainActivity.MAIN_FRAGMENT_POSITION);
    }

    private static void expectSignIn(MainActivity main) {
        // gate emptied the queue first, so this Intent is the one the sign-in button started.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    private static void selectTab(MainActivity main, int position) {
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(position).select();
        shadowOf(getMainLooper()).idle();
    }

    private static boolean linesLoaded(MainActivity main) {
        // More than two items are required because the tests click rows 0, 1 and 2.
        return main.findViewById(R.id.title_group) != null
                && ((RecyclerView) main.findViewById(R.id.rv_lines)).getAdapter().getItemCount() > 2;
    }

    /** Taps the line page's title, which slides the list open. */
    private static RecyclerView openLinePage(MainActivity main) {
        main.findViewById(R.id.title_group).performClick();
        RecyclerView lines = main.findViewById(R.id.rv_lines);
        // Child views are counted, not adapter items, since rows exist as views only once the open
        // list has laid them out.
        TestSupport.waitFor("the line page opens", () -> lines.getChildCount() > 2);
        return lines;
    }
}
