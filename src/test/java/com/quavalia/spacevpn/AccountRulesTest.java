/*
 * Robolectric tests of the account rules against StubServer, each starting from the process state
 * that TestSupport.freshProcess resets. vipTimeAndTokenChecks moves one account through a live VIP
 * period, an expired one and a sign-in from elsewhere, watching what LoginStatus posts through an
 * Events subscriber. The sign-up test drives SignUpActivity through its local input checks and
 * each server answer, ending with a connection failure. The payment test checks that
 * PaymentManager hands out discount or regular links from the sign-in state and last order days.
 * TestSupport.waitFor runs the main looper while the app's threads reach the server, and idleFor
 * moves the looper clock on so the app's periodic checks fall due.
 */
package com.quavalia.spacevpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.quavalia.spacevpn.eventbus.CheckVipTimeEvent;
import com.quavalia.spacevpn.eventbus.TokenInvalidationEvent;
import com.quavalia.spacevpn.manager.PaymentManager;
import com.quavalia.spacevpn.model.User;
import com.quavalia.spacevpn.view.SignUpActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import de.greenrobot.event.EventBus;
import stubserver.StubServer;

/** The rules sign-up, sign-in and purchase rest on: VIP and token checks, sign-up checks and answers, first-order links. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    /**
     * Set anew before each test, together with the reset of the app's singletons.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = TestSupport.freshProcess();
    }

    /** What LoginStatus posts (EventBus 2 calls the public onEvent methods of a public class). */
    public static class Events {
        /**
         * Read by the test while events still arrive, so a copy-on-write list lets remainHours
         * iterate over it without a ConcurrentModificationException.
         */
        final List<Object> got = new CopyOnWriteArrayList<>();

        public void onEvent(CheckVipTimeEvent event) {
            got.add(event);
        }

        public void onEvent(TokenInvalidationEvent event) {
            got.add(event);
        }
    }

    @Test
    public void vipTimeAndTokenChecks() {
        String email = register("rules");
        Map<String, Object> account = server.accounts().get(email);
        // The id and token come from the server's own account record, so the account checks below
        // run against a real session; the last argument is the one setLast_order_days changes in
        // the payment test.
        User user = new User((Integer) account.get("id"), email, "pw", (String) account.get("token"), 1, "", "", "", "0", 0, "");
        SharedPreference saved = new SharedPreference(RuntimeEnvironment.getApplication());
        saved.saveUserInfo(user);
        Events events = new Events();
        // Registered before setUser, so the first VIP check it posts is not missed.
        EventBus.getDefault().register(events);

        LoginStatus.getInstance().setUser(user);
        // LoginStatus sets isExpired before it posts the check: wait for the check itself.
        TestSupport.waitFor("the VIP time is checked", () -> remainHours(events).stream().anyMatch(hours -> hours > 0));
        assertFalse(LoginStatus.getInstance().isExpired());
        assertTrue(lastRemainHours(events) > 0);
        // The user's deadline is the server's vip_until formatted as yyyy-MM-dd HH:mm:ss.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date((Long) account.get("vip_until"))), user.getVip_deadline());

        // Moving vip_until one second into the past on the server is what the next VIP check must
        // notice.
        TestSupport.setAccountField(email, "vip_until", System.currentTimeMillis() - 1000); // the VIP time ran out
        // Advances the main looper clock by 61 seconds so that the next periodic check falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        TestSupport.waitFor("the next VIP check", () -> remainHours(events).contains(0L));
        assertTrue(LoginStatus.getInstance().isExpired());
        assertEquals(0, lastRemainHours(events));
        // Running out of VIP time marks the session expired but keeps the same user signed in.
        assertSame(user, LoginStatus.getInstance().getUser());

        // A sign-in to the same account from another client; the next token check must then post
        // TokenInvalidationEvent.
        TestSupport.post("https://service-host.example/app/login", "email=" + email + "&password=pw"); // another device
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        TestSupport.waitFor("the token check signs out", () -> events.got.get(events.got.size() - 1) instanceof TokenInvalidationEvent);
        assertNull(LoginStatus.getInstance().getUser());
        // After the sign-out the saved user reads back with an empty email.
        assertEquals("", saved.getUser().getEmail());
    }

    @Test
    public void signUpChecksInputAndReportsTheServersAnswer() {
        String existing = register("exists");
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        TextView getCode = signUp.findViewById(R.id.btn_get_code);
        View loading = signUp.findViewById(R.id.loading_base);
        // The outbox size before any tap, to prove that a malformed address sends no mail.
        int mails = server.outbox().size();

        set(signUp, R.id.email, "not-an-email");
        getCode.performClick();
        assertEquals("email error！", ShadowToast.getTextOfLatestToast());
        // The button is still clickable and keeps its label, so no code countdown started for the
        // bad address.
        assertTrue(getCode.isClickable());
        assertEquals(signUp.getString(R.string.get_verification_code), getCode.getText().toString());
        assertEquals(mails, server.outbox().size());

        String email = "new-" + System.nanoTime() + "@example.com";
        set(signUp, R.id.email, email);
        getCode.performClick();
        TestSupport.waitFor("the code is sent", () -> signUp.getString(R.string.send_code_success).equals(ShadowToast.getTextOfLatestToast()));
        String code = null;
        for (String mail : server.outbox()) {
            // Finds a mail addressed to this email and captures its six-digit code; the loop keeps
            // the last match, so the newest mail for the address wins.
            Matcher m = Pattern.compile("To: " + Pattern.quote(email) + "\n[\\s\\S]*code is (\\d{6})").matcher(mail);
            if (m.find()) code = m.group(1);
        }

        set(signUp, R.id.et_verification_code, code);
        set(signUp, R.id.et_password, "secret1");
        set(signUp, R.id.et_password_confirm, "secret2");
        signUp.findViewById(R.id.btnSignup).performClick();
        assertEquals("Please make sure the password is the same！", ShadowToast.getTextOfLatestToast());
        set(signUp, R.id.et_password_confirm, "secret1");
        set(signUp, R.id.et_verification_code, code.equals("000000") ? "111111" : "000000");
        signUp.findViewById(R.id.btnSignup).performClick();
        assertEquals("Incorrect code", ShadowToast.getTextOfLatestToast());
        // The wrong code is answered while the loading view stays hidden, and idling the looper
        // then shows no account was made.
        assertEquals(View.INVISIBLE, loading.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(server.accounts().containsKey(email));

        set(signUp, R.id.et_verification_code, code);
        set(signUp, R.id.et_invite_code, "NOPE00");
        assertEquals(signUp.getString(R.string.invite_code_error), register(signUp, loading));
        set(signUp, R.id.et_invite_code, "");
        set(signUp, R.id.et_password, "");
        set(signUp, R.id.et_password_confirm, "");
        // The right code with empty passwords still fails with sign_up_failed and creates no
        // account.
        assertEquals(signUp.getString(R.string.sign_up_failed), register(signUp, loading));
        assertFalse(server.accounts().containsKey(email));
        set(signUp, R.id.email, existing);
        set(signUp, R.id.et_password, "secret1");
        set(signUp, R.id.et_password_confirm, "secret1");
        assertEquals(signUp.getString(R.string.account_already_exit), register(signUp, loading));
        // After a server refusal the sign-up button accepts taps again.
        assertTrue(signUp.findViewById(R.id.btnSignup).isClickable());

        // No answer at all: the sign-up says so and can be tried again.
        set(signUp, R.id.email, email);
        AtomicBoolean tried = new AtomicBoolean();
        SSLSocketFactory normal = HttpsURLConnection.getDefaultSSLSocketFactory();
        // Every HTTPS connection now fails to connect; tried records that a connection to
        // app-server.example was attempted. The finally block restores the factory so later tests
        // reach the server.
        HttpsURLConnection.setDefaultSSLSocketFactory(TestSupport.unreachable("app-server.example", tried));
        try {
            assertEquals(signUp.getString(R.string.network_anomaly), register(signUp, loading));
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(normal);
        }
        // Proves the network error came from an attempt at the sign-up host.
        assertTrue(tried.get());
        assertTrue(signUp.findViewById(R.id.btnSignup).isClickable());
    }

    @Test
    public void firstOrderUsersGetTheDiscountLinks() {
        // The expected links are read straight from the server, so the asserts below do not depend
        // on their values.
        JSONObject links = JSONObject.parseObject(TestSupport.get("https://vpn-service.example/stripe/payment-link"));
        PaymentManager payment = PaymentManager.getInstance();
        payment.requestLinks();
        TestSupport.waitFor("the links", () -> payment.getLink3_discount() != null);
        // Signed out counts as a first order.
        assertEquals(links.getString("link1_discount"), payment.getLink1());
        assertEquals(links.getString("link2_discount"), payment.getLink2());
        assertEquals(links.getString("link3_discount"), payment.getLink3());

        String email = register("old");
        Map<String, Object> account = server.accounts().get(email);
        // With last order days "90" the user is not a first order, so the regular links are
        // returned.
        User user = new User((Integer) account.get("id"), email, "pw", (String) account.get("token"), 1, "", "", "", "0", 0, "90");
        LoginStatus.getInstance().setUser(user);
        assertEquals(links.getString("link1"), payment.getLink1());
        assertEquals(links.getString("link2"), payment.getLink2());
        assertEquals(links.getString("link3"), payment.getLink3());
        user.setLast_order_days("");
        // The getters follow the current user each time they are called: clearing last order days
        // turns link2 back to the discount link.
        assertEquals(links.getString("link2_discount"), payment.getLink2());
    }

    /**
     * nanoTime makes each address unique, since the server's accounts persist from one test to the
     * next.
     */
    private static String register(String who) {
        String email = who + "-" + System.nanoTime() + "@example.com";
        assertEquals("success", TestSupport.register(email, "pw", ""));
        return email;
    }

    /** Taps sign up and returns the toast that reports the server's answer. */
    private static String register(SignUpActivity signUp, View loading) {
        signUp.findViewById(R.id.btnSignup).performClick();
        assertEquals(View.VISIBLE, loading.getVisibility());
        TestSupport.waitFor("the server's answer", () -> loading.getVisibility() != View.VISIBLE);
        return ShadowToast.getTextOfLatestToast().toString();
    }

    /**
     * The remaining hours of every CheckVipTimeEvent, in arrival order; token events are skipped.
     */
    private static List<Long> remainHours(Events events) {
        List<Long> hours = new ArrayList<>();
        for (Object event : events.got) {
            if (event instanceof CheckVipTimeEvent) hours.add(((CheckVipTimeEvent) event).getRemain_hours());
        }
        return hours;
    }

    private static long lastRemainHours(Events events) {
        List<Long> hours = remainHours(events);
        // Throws instead of returning a default, so a missing check fails with a clear message.
        if (hours.isEmpty()) throw new AssertionError("no VIP check");
        return hours.get(hours.size() - 1);
    }

    private static void set(SignUpActivity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }
}
