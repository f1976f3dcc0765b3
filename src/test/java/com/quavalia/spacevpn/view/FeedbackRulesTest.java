/*
 * Robolectric tests of FeedbackActivity against a StubServer. setUp registers a new account, puts
 * it in the LoginStatus singleton and builds the activity, and each test then types into the
 * content field and clicks send. One test checks that empty, whitespace-only and 101-character
 * texts leave the loading view hidden and send clickable, while a 100-character text reaches the
 * server exactly once. The other sends through an HTTPS socket factory that fails, then checks
 * that send is freed, the send_failed toast shows and a retry arrives.
 */
package com.quavalia.spacevpn.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quavalia.spacevpn.LoginStatus;
import com.quavalia.spacevpn.R;
import com.quavalia.spacevpn.TestSupport;
import com.quavalia.spacevpn.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import stubserver.StubServer;

/** FeedbackActivity: the 1..100 character rule with its counter, and a failed send. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackRulesTest {

    private StubServer server;
    private String email;
    private FeedbackActivity feedback;
    private EditText content;
    private View send;
    private View loading;

    @Before
    public void setUp() {
        server = TestSupport.freshProcess();
        // The nanoTime suffix gives each run its own address, so register is not asked twice for
        // the same email.
        email = "tdrules" + System.nanoTime() + "@example.com";
        assertEquals("success", TestSupport.register(email, "pw123456", ""));
        // The user is set before the activity is built, so FeedbackActivity starts with this
        // account and the token the server issued for it.
        LoginStatus.getInstance().setUser(new User(email, "pw123456", (String) server.accounts().get(email).get("token"), 0));
        feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        content = feedback.findViewById(R.id.content);
        send = feedback.findViewById(R.id.btn_send);
        loading = feedback.findViewById(R.id.loading_base);
    }

    @Test
    public void onlyOneToHundredCharactersAreSent() {
        // Feedback already stored is counted, so the later check looks only at entries this test
        // added.
        int before = server.feedback().size();
        String tooLong = repeat('a', 101);
        // The whitespace text has 5 characters, so its counter reads 5/100 and too_long_text stays
        // hidden, yet the click must still start no send.
        String[] refused = {"", "   \n ", tooLong};
        for (String text : refused) {
            content.setText(text);
            assertEquals(text.length() + "/100", length());
            // too_long_text shows only above 100: VISIBLE for the 101-character text, INVISIBLE
            // for the other two.
            assertEquals(text.length() > 100 ? View.VISIBLE : View.INVISIBLE, feedback.findViewById(R.id.too_long_text).getVisibility());
            send.performClick();
            // The refused text is the assertion message, so a failure names the input that started
            // a send.
            assertEquals(text, View.INVISIBLE, loading.getVisibility());
            assertTrue(send.isClickable());
        }

        String longest = repeat('b', 100);
        content.setText(longest);
        assertEquals("100/100", length());
        assertEquals(View.INVISIBLE, feedback.findViewById(R.id.too_long_text).getVisibility());
        // 100 characters is the largest accepted length: the click shows the loading view at once.
        send.performClick();
        assertEquals(View.VISIBLE, loading.getVisibility());
        TestSupport.waitFor("the feedback arrives", () -> server.feedback().size() > before);
        // The subList from the earlier count holds only this test's entries, and a size of 1 shows
        // a single click sent once.
        List<Map<String, String>> sent = server.feedback().subList(before, server.feedback().size());
        assertEquals(1, sent.size());
        assertEquals(longest, sent.get(0).get("content"));
    }

    @Test
    public void aFailedSendFreesSendAtOnceAndSaysSo() {
        AtomicBoolean tried = new AtomicBoolean();
        SSLSocketFactory normal = HttpsURLConnection.getDefaultSSLSocketFactory();
        // TestSupport.unreachable replaces the default HTTPS socket factory and is given tried, so
        // the test can later see that a connection was attempted.
        HttpsURLConnection.setDefaultSSLSocketFactory(TestSupport.unreachable("service.example", tried));
        try {
            content.setText("Is anyone there?");
            send.performClick();
            assertEquals(View.VISIBLE, loading.getVisibility());
            // While the request is pending, send is not clickable.
            assertFalse(send.isClickable());
            // The app's clock stands still: the failure itself, not the 10 s timeout, frees send.
            TestSupport.waitWithClockStill("the send fails", () -> loading.getVisibility() == View.INVISIBLE);
        } finally {
            // The default factory is restored in finally, so the retry below and later tests
            // connect normally even when an assertion fails.
            HttpsURLConnection.setDefaultSSLSocketFactory(normal);
        }
        // tried shows the failure came from a connection attempt rather than from a check before
        // sending.
        assertTrue(tried.get());
        assertTrue(send.isClickable());
        assertEquals(feedback.getString(R.string.send_failed), ShadowToast.getTextOfLatestToast());

        // The same text is sent again, and it must reach the server under this account's email.
        send.performClick();
        assertEquals(View.VISIBLE, loading.getVisibility());
        TestSupport.waitFor("the second send arrives", () -> server.feedback().stream()
                .anyMatch(f -> email.equals(f.get("email")) && "Is anyone there?".equals(f.get("content"))));
    }

    private String length() {
        return ((TextView) feedback.findViewById(R.id.tv_length)).getText().toString();
    }

    private static String repeat(char c, int n) {
        // new char[n] holds n '\0' characters, and replacing them gives n copies of c: repeat('a',
        // 3) is "aaa".
        return new String(new char[n]).replace('\0', c);
    }
}
