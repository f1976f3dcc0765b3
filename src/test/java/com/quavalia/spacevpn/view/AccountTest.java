/*
 * Drives MainActivity's account screens end to end under Robolectric, against a StubServer that
 * each test gets new from TestSupport.freshProcess, with the disclaimer agreed before anything
 * launches. A test launches the main screen and clicks. next takes the Intent that screen started,
 * and the test builds the following activity from it. Fields are filled with set and read with
 * text, and TestSupport.waitFor covers the background requests. Each test then checks the screen
 * and the server's own records: devices, accounts and the outbox of sent mail. Emails carry a
 * nanoTime suffix so that accounts made by separate tests get separate keys on the server.
 */
package com.quavalia.spacevpn.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.quavalia.spacevpn.LoginStatus;
import com.quavalia.spacevpn.R;
import com.quavalia.spacevpn.SharedPreference;
import com.quavalia.spacevpn.TestSupport;
import com.quavalia.spacevpn.manager.DeviceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

/** Reward rules, sign up, sign in and out, purchase, announcements. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * The current test's server, replaced in setUp. Its devices, accounts and outbox show what the
     * app actually sent, beyond what the screen displays.
     */
    private StubServer server;

    @Before
    public void setUp() {
        // A new process and server for every test, so no account, device or mail carries over from
        // an earlier test.
        server = TestSupport.freshProcess();
        TestSupport.agreeDisclaimer();
    }

    /**
     * Earns 500 credits from five ads at 100 each and trades them for a later VIP deadline. It
     * then shows that destroying the screen while the next ad is pending leaves no ad loaded.
     */
    @Test
    public void rewardRulesExchange500CreditsForAVipTrial() {
        // A device of its own, with no credits yet.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "j6-" + System.nanoTime());
        // The device id set just above gives this guest a server record with 0 credits, which the
        // first exchange click must refuse.
        MainActivity main = launchAsGuest();
        main.findViewById(R.id.rl_reward_rule).performClick();
        ActivityController<RewardRuleActivity> screen = Robolectric.buildActivity(RewardRuleActivity.class, next(main, RewardRuleActivity.class)).setup();
        RewardRuleActivity rules = screen.get();
        shadowOf(Looper.getMainLooper()).idle(); // the ads load
        TextView points = rules.findViewById(R.id.points);
        assertEquals("0", points.getText().toString());
        rules.findViewById(R.id.exchange).performClick();
        assertEquals(rules.getString(R.string.credits_insufficient), ShadowToast.getTextOfLatestToast());

        // Each pass expects the counter at 100 × i, so 100, 200 … 500 after the fifth ad. The 6 s
        // idle moves past the 5 s wait before another ad can be watched.
        for (int i = 1; i <= 5; i++) {
            rules.findViewById(R.id.watch_ad).performClick();
            String expected = String.valueOf(100 * i);
            TestSupport.waitFor("an ad's credits", () -> points.getText().toString().equals(expected));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6)); // the next ad loads
        }
        // Read before the exchange so the new deadline can be compared with it. compareTo on the
        // strings orders them in time only while both share one fixed-width date format.
        String deadline = DeviceManager.getInstance().getVip_deadline();
        rules.findViewById(R.id.exchange).performClick();
        TestSupport.waitFor("the exchange", () -> points.getText().toString().equals("0"));
        assertEquals(View.GONE, rules.findViewById(R.id.loading_base).getVisibility());
        // The exchange must also spend the credits on the server's record of this device, not only
        // on the screen.
        Map<String, Object> device = server.devices().get(DeviceManager.getInstance().getUniqueId());
        assertEquals(0, device.get("reward_score"));
        String longer = DeviceManager.getInstance().getVip_deadline();
        assertTrue(longer.compareTo(deadline) > 0);
        // The account tab of the main screen, not only the rules screen, shows the extended
        // deadline.
        assertEquals(longer, text(main, R.id.vip_date));

        // Left while the next ad is due to load in 5 s: the closed screen loads none.
        rules.findViewById(R.id.watch_ad).performClick();
        TestSupport.waitFor("an ad's credits", () -> points.getText().toString().equals("100"));
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // TestSupport.field reads the private ad field. Null means the delayed load found the
        // screen destroyed and kept no ad.
        assertNull(TestSupport.field(rules, "mRewardedAd"));
    }

    /**
     * Registers an inviter first so its server-issued invite code can be entered. It then signs up
     * through Main, Login and SignUp, and checks that the server counted the invite on both
     * accounts.
     */
    @Test
    public void signUpWithEmailedCodeAndInviteCode() {
        String inviter = email("inviter");
        TestSupport.register(inviter, "pw1", "");
        String inviteCode = (String) server.accounts().get(inviter).get("invite_code");

        MainActivity main = launchAsGuest();
        main.findViewById(R.id.login).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next(main, LoginActivity.class)).setup().get();
        login.findViewById(R.id.tv_sign_up).performClick();
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, next(login, SignUpActivity.class)).setup().get();

        String email = email("j7");
        set(signUp, R.id.email, email);
        TextView getCode = signUp.findViewById(R.id.btn_get_code);
        getCode.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Right after the click, the button shows a countdown starting at 59 and is not clickable
        // while it runs.
        assertEquals(signUp.getString(R.string.get_verification_code) + "(59)", getCode.getText().toString());
        assertFalse(getCode.isClickable());
        TestSupport.waitFor("the code is sent", () -> signUp.getString(R.string.send_code_success).equals(ShadowToast.getTextOfLatestToast()));
        // The code is read from the mail the server put in its outbox, the same way a user would
        // get it.
        String code = codeMailedTo(email);
        assertNotNull("no mail to " + email + " in " + server.outbox(), code);

        set(signUp, R.id.et_verification_code, code);
        set(signUp, R.id.et_password, "secret7");
        set(signUp, R.id.et_password_confirm, "secret7");
        set(signUp, R.id.et_invite_code, inviteCode);
        signUp.findViewById(R.id.btnSignup).performClick();
        TestSupport.waitFor("the success dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(signUp.getString(R.string.sign_up_success), ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        // The server keeps the password as typed. The new account is marked as invited, and the
        // inviter's invite count goes from 0 to 1.
        Map<String, Object> account = server.accounts().get(email);
        assertEquals("secret7", account.get("password"));
        assertEquals(1, account.get("be_invited"));
        assertEquals(1, server.accounts().get(inviter).get("invite_times"));
        dialog.findViewById(R.id.btnSure).performClick();
        // Confirming the success dialog closes the sign-up screen.
        assertTrue(signUp.isFinishing());
    }

    /**
     * Signs in with a password holding a space, & and +, then signs out to the guest and signs in
     * again. A restart then signs in from what was saved. A sign-in made elsewhere later ends that
     * session at the token check.
     */
    @Test
    public void signInOutAndAgainByItselfUntilTheTokenIsInvalid() {
        // Signs that a URL's query would change: the automatic sign-in must send them as they are.
        String email = email("j8+auto");
        String password = "pw 8&+";
        TestSupport.register(email, password, "");
        TestSupport.setAccountField(email, "last_payment_vip_days", "90"); // an account that paid before
        MainActivity main = launchAsGuest();
        // Kept so that signing out can be checked to bring back this same guest id, not a new one.
        String touristId = text(main, R.id.tv_account);

        main.findViewById(R.id.login).performClick();
        signIn(next(main, LoginActivity.class), email, password);
        assertEquals(email, text(main, R.id.tv_account));
        // The expected deadline is the server's vip_until, in epoch milliseconds, formatted in the
        // local zone with this pattern.
        String deadline = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date((Long) server.accounts().get(email).get("vip_until")));
        assertEquals(deadline, text(main, R.id.vip_date));
        assertEquals(View.GONE, main.findViewById(R.id.tv_tourist).getVisibility());
        assertEquals(main.getString(R.string.log_out), text(main, R.id.button_text));
        // When signed in, the credits row and the original price are hidden, and the order button
        // shows the first plan's text.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.rl_points).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.origin_price_group).getVisibility());
        assertEquals(main.getString(R.string.btn_text_order1), text(main, R.id.btn_next));
        TestSupport.waitFor("the VIP time is checked", () -> !LoginStatus.getInstance().isExpired());
        assertEquals(email, new SharedPreference(main).getUser().getEmail());

        main.findViewById(R.id.login).performClick();
        assertEquals(main.getString(R.string.login_and_register), text(main, R.id.button_text));
        assertNull(LoginStatus.getInstance().getUser());
        // Signing out leaves an empty email in the stored user rather than removing the user.
        assertEquals("", new SharedPreference(main).getUser().getEmail());
        TestSupport.waitFor("the guest is back", () -> touristId.equals(text(main, R.id.tv_account)));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_tourist).getVisibility());

        main.findViewById(R.id.login).performClick();
        signIn(next(main, LoginActivity.class), email, password);

        // The next start signs in by itself.
        TestSupport.freshProcess();
        // The relaunched screen has only what was saved to preferences to sign in with.
        MainActivity again = TestSupport.launch().get();
        // The VIP check's redraw can show the email before the sign-in hides the credits: wait for both.
        TestSupport.waitFor("the automatic sign-in", () -> email.equals(text(again, R.id.tv_account))
                && again.findViewById(R.id.rl_points).getVisibility() == View.INVISIBLE);
        assertEquals(again.getString(R.string.log_out), text(again, R.id.button_text));
        assertEquals(View.INVISIBLE, again.findViewById(R.id.rl_points).getVisibility());

        // Signing in on another device ends this session at the next token check.
        TestSupport.post("https://service-host.example/app/login", "email=" + Uri.encode(email) + "&password=" + Uri.encode(password));
        // Advancing 61 s of main-looper time makes the token check come due. The POST above gave
        // the account a new token, so the check finds this device's token invalid.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        TestSupport.waitFor("the token check signs out", () -> LoginStatus.getInstance().getUser() == null
                && "".equals(new SharedPreference(again).getUser().getEmail()));
        TestSupport.waitFor("the account tab shows the guest", () -> !email.equals(text(again, R.id.tv_account)));
        assertEquals(View.VISIBLE, again.findViewById(R.id.tv_tourist).getVisibility());
    }

    /**
     * A guest who picks plan 2 and pays is first sent to sign in. Paying again after that opens
     * the checkout link in a browser, and the payment stays open.
     */
    @Test
    public void purchaseOpensThePaymentLinkWhenSignedIn() {
        String email = email("j9");
        TestSupport.register(email, "pw9", "");
        MainActivity main = launchAsGuest();
        // Picking plan 2 moves the selection mark from plan 1 and switches the button to the plan
        // 2 discount text.
        main.findViewById(R.id.purchase_2).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.select_2).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.select_1).getVisibility());
        assertEquals(main.getString(R.string.btn_text_order2_discount), text(main, R.id.btn_next));

        // As a guest, the pay button only shows the login dialog, and its confirm button starts
        // LoginActivity, which next expects.
        main.findViewById(R.id.pay_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.login_tips), ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        dialog.findViewById(R.id.btnSure).performClick();
        signIn(next(main, LoginActivity.class), email, "pw9");

        main.findViewById(R.id.pay_button).performClick();
        // A one-element array lets the lambda hand the Intent out. getNextStartedActivity removes
        // what it returns, so the Intent must be kept from the same call that found it.
        Intent[] browser = new Intent[1];
        TestSupport.waitFor("the payment link opens", () -> (browser[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, browser[0].getAction());
        String link = browser[0].getDataString();
        Object id = server.accounts().get(email).get("id");
        // Either host may serve the link. Pattern.quote makes the email's dots and @ match
        // literally, and the reference id must be the account's server id.
        assertTrue(link, link.matches("https://(vpn-service|app-backend)\\.example/checkout/plan2-discount\\?prefilled_email="
                + Pattern.quote(email) + "&client_reference_id=" + id));
        // Opening the link pays nothing. The page reports unpaid, and the account's payment days
        // stay empty.
        assertTrue(TestSupport.get(link).contains("Status: unpaid"));
        assertEquals("", server.accounts().get(email).get("last_payment_vip_days"));
    }

    @Test
    public void announcementsOnBothTabs() {
        MainActivity main = TestSupport.launch().get();
        TextView note = main.findViewById(R.id.note);
        // The note line carries the localized label and ": " before the text, and the dialog must
        // show the text without that prefix.
        String prefix = main.getString(R.string.announcement) + ": ";
        TestSupport.waitFor("the announcement line", () -> note.getText().toString().startsWith(prefix));
        String text = note.getText().toString().substring(prefix.length());
        assertFalse(text.isEmpty());
        assertEquals(View.VISIBLE, note.getVisibility());

        main.findViewById(R.id.announcement_group).performClick();
        TestSupport.waitFor("the announcement dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(text, ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        dialog.findViewById(R.id.btnSure).performClick();

        // With the English announcement cleared, the click must show the literal toast checked
        // here. The finally restores the text so later tests see an announcement again.
        server.setAnnouncement("en", null);
        try {
            main.findViewById(R.id.announcement_group).performClick();
            TestSupport.waitFor("the no-announcement toast", () -> "暂无公告".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            server.setAnnouncement("en", text);
        }
    }

    /**
     * Launches the main screen and waits until the device has a non-empty tourist id and the
     * account tab shows that id, so later steps start from the guest state.
     */
    private MainActivity launchAsGuest() {
        MainActivity main = TestSupport.launch().get();
        TestSupport.waitFor("the guest account", () -> !DeviceManager.getInstance().getTouristId().isEmpty()
                && DeviceManager.getInstance().getTouristId().equals(text(main, R.id.tv_account)));
        return main;
    }

    /**
     * Builds LoginActivity from the captured Intent, fills both fields and clicks. It waits until
     * the screen is finishing, which happens once the sign-in has gone through.
     */
    private void signIn(Intent intent, String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        set(login, R.id.et_email, email);
        set(login, R.id.et_password, password);
        login.findViewById(R.id.btn_sign_in).performClick();
        TestSupport.waitFor("the sign-in", login::isFinishing);
    }

    /**
     * Takes the activity Intent that from started and fails unless its class is expected. A second
     * call for the same start finds none, because the first call removed it.
     */
    private static Intent next(android.app.Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Scans the outbox from oldest to newest and returns the six digits after "code is" in the
     * first mail addressed to email. [\s\S]* lets the match run across lines. Returns null if no
     * such mail exists.
     */
    private String codeMailedTo(String email) {
        List<String> outbox = server.outbox();
        for (String mail : outbox) {
            Matcher m = Pattern.compile("To: " + Pattern.quote(email) + "\n[\\s\\S]*code is (\\d{6})").matcher(mail);
            if (m.find()) return m.group(1);
        }
        return null;
    }

    private static String email(String who) {
        return who + "-" + System.nanoTime() + "@example.com";
    }

    private static void set(android.app.Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
