/*
 * Robolectric tests of the screens reached from MainActivity's account tab: settings with language
 * switching and password change, feedback, share with the invite code and QR code, and about us
 * with the update check, privacy page and disclaimer. Each test starts from a new StubServer with
 * the disclaimer agreed. Follow-up screens are built through opened, which takes the application's
 * next started Intent and builds that activity, so screens are chained by hand in the order the
 * clicks start them. Accounts come from newAccount and, where needed, are saved before launch so
 * the app signs them in by itself, and the default Locale saved in setUp is put back in tearDown.
 */
package com.quavalia.spacevpn.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.quavalia.spacevpn.LoginStatus;
import com.quavalia.spacevpn.R;
import com.quavalia.spacevpn.SharedPreference;
import com.quavalia.spacevpn.TestSupport;
import com.quavalia.spacevpn.model.User;
import com.quavalia.spacevpn.util.LanguageUtils;
import com.quavalia.spacevpn.util.SharePreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Locale;
import java.util.Map;

import stubserver.StubServer;

/** Settings, feedback, share and about us: each opened from the account tab. */
@RunWith(RobolectricTestRunner.class)
public class MoreScreensTest {

    /**
     * The password of every account newAccount makes, typed again when signing in or changing the
     * password.
     */
    private static final String PASSWORD = "secret12";

    private StubServer server;
    private Locale locale;

    @Before
    public void setUp() {
        server = TestSupport.freshProcess();
        TestSupport.agreeDisclaimer();
        // Saved here and restored in tearDown, so a language change in one test does not carry
        // into the next.
        locale = Locale.getDefault();
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    @Test
    public void languageSwitchIsSavedAndAppliedByRestartingAtTheLauncher() {
        MainActivity main = TestSupport.launch().get();
        // Each row holds the language group to click, the value expected under the "language"
        // preference, and the Settings label expected after the restart in that language.
        Object[][] picks = {{R.id.ft_group, "zh_rTW", "設定"}, {R.id.zh_group, "zh", "设置"}, {R.id.en_group, "en", "Settings"}};
        for (Object[] pick : picks) {
            // The account tab is selected again each round because main is replaced by the
            // activity rebuilt after the restart.
            accountTab(main).findViewById(R.id.settings_group).performClick();
            SettingActivity setting = opened(SettingActivity.class);
            setting.findViewById((Integer) pick[0]).performClick();
            // 600 ms of main-looper time let the work the click posted run before the preference,
            // finish and restart are checked.
            idle(600);
            assertEquals(pick[1], SharePreferenceUtils.getString(setting, "language"));
            assertTrue(setting.isFinishing());
            Intent restart = shadowOf(setting).getNextStartedActivity();
            assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
            // The flag is tested by masking, since other flags may be set as well.
            assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
            // Building SplashActivity from the restart Intent and idling a second lets it start
            // MainActivity, which opened then builds in the new language.
            Robolectric.buildActivity(SplashActivity.class, restart).setup();
            idle(1000);
            main = opened(MainActivity.class);
            assertEquals(pick[2], ((TextView) accountTab(main).findViewById(R.id.settings)).getText().toString());
        }
    }

    @Test
    public void modifyPasswordFromSettingsChangesItOnTheServer() {
        String email = newAccount("");
        MainActivity main = launchSignedIn(email);
        accountTab(main).findViewById(R.id.settings_group).performClick();
        opened(SettingActivity.class).findViewById(R.id.modify_password_group).performClick();
        ModifyPasswordActivity modify = opened(ModifyPasswordActivity.class);
        type(modify, R.id.et_old_password, PASSWORD);
        type(modify, R.id.et_new_password, "n3wSecret");
        type(modify, R.id.et_new_password_confirm, "n3wSecret");
        modify.findViewById(R.id.btn_submit).performClick();
        // The activity finishes only after the change has gone through, and then the server's
        // record must hold the new password.
        TestSupport.waitFor("the password is changed", modify::isFinishing);
        assertEquals(modify.getString(R.string.modify_password_success), ShadowToast.getTextOfLatestToast());
        assertEquals("n3wSecret", server.accounts().get(email).get("password"));
    }

    @Test
    public void feedbackRemindsGuestsAndIsSentBySignedInUsers() {
        MainActivity main = TestSupport.launch().get();
        View account = accountTab(main);
        account.findViewById(R.id.feedback_group).performClick();
        // A guest gets a sign-in reminder dialog rather than the feedback screen.
        Dialog reminder = dialogSaying(main.getString(R.string.please_sign_in));
        reminder.findViewById(R.id.btnSure).performClick();
        // idle(0) runs only what is already due on the main looper, here the dismissal.
        idle(0);
        assertFalse(reminder.isShowing());

        String email = newAccount("");
        account.findViewById(R.id.login).performClick();
        LoginActivity login = opened(LoginActivity.class);
        type(login, R.id.et_email, email);
        type(login, R.id.et_password, PASSWORD);
        login.findViewById(R.id.btn_sign_in).performClick();
        // LoginActivity finishing marks the sign-in; the same account view is reused since
        // MainActivity stays open.
        TestSupport.waitFor("the user is signed in", login::isFinishing);

        account.findViewById(R.id.feedback_group).performClick();
        FeedbackActivity feedback = opened(FeedbackActivity.class);
        type(feedback, R.id.content, "Tokyo line is fast");
        // "Tokyo line is fast" has 18 characters, so the counter reads 18/100.
        assertEquals("18/100", ((TextView) feedback.findViewById(R.id.tv_length)).getText().toString());
        feedback.findViewById(R.id.btn_send).performClick();
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.loading_base).getVisibility());
        Dialog done = dialogSaying(feedback.getString(R.string.send_success));
        // The latest feedback entry is taken as this send and checked for the signed-in email and
        // the typed text.
        Map<String, String> sent = server.feedback().get(server.feedback().size() - 1);
        assertEquals(email, sent.get("email"));
        assertEquals("Tokyo line is fast", sent.get("content"));
        done.findViewById(R.id.btnSure).performClick();
        // The success dialog's button also finishes FeedbackActivity.
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void shareShowsInviteCodeRewardLinkAndQrCode() throws Exception {
        String email = newAccount("");
        // The first account's own invite code is used to register a second account, so the first
        // has one invitation to show.
        String code = (String) server.accounts().get(email).get("invite_code");
        newAccount(code);
        MainActivity main = launchSignedIn(email);
        View account = accountTab(main);
        account.findViewById(R.id.share_group).performClick();
        ShareActivity share = opened(ShareActivity.class);
        assertEquals(code, text(share, R.id.tv_invitation_code));
        // The reward is a number of days followed by the localized days string: 30 for the one
        // invitation here.
        assertEquals("30 " + share.getString(R.string.days), text(share, R.id.tv_rewarded));

        share.findViewById(R.id.share_link_btn).performClick();
        ClipboardManager clipboard = (ClipboardManager) share.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link is stored as a URI item on the clipboard, and the copy_text toast
        // confirms it.
        assertEquals("http://app-server.example/downloadPage", clipboard.getPrimaryClip().getItemAt(0).getUri().toString());
        assertEquals(share.getString(R.string.copy_text), ShadowToast.getTextOfLatestToast());

        share.findViewById(R.id.qrcode_btn).performClick();
        QrcodeActivity qr = opened(QrcodeActivity.class);
        // The QR image is read back pixel by pixel and decoded with ZXing, so the drawn code is
        // checked, not just the text that produced it.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qrcode)).getDrawable()).getBitmap();
        // getPixels fills the array row by row with the width as stride, so it needs width times
        // height entries.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)));
        assertEquals(QrcodeActivity.DOWNLOAD_LINK, new QRCodeReader().decode(image).getText());
        assertEquals(code, text(qr, R.id.tv_invitation_code));

        account.findViewById(R.id.login).performClick();   // signs out
        account.findViewById(R.id.share_group).performClick();
        // After signing out, the share screen shows login_to_display where the code was.
        assertEquals(main.getString(R.string.login_to_display), text(opened(ShareActivity.class), R.id.tv_invitation_code));
    }

    @Test
    public void aboutUsShowsVersionChecksUpdatesAndOpensPrivacyAndDisclaimer() throws Exception {
        // Version 1 named 1.0 is set as the latest, so the first check finds the app up to date.
        server.setLatestVersion(1, "1.0", "VPN 1.0", false);
        MainActivity main = TestSupport.launch().get();
        accountTab(main).findViewById(R.id.about_us).performClick();
        AboutUsActivity about = opened(AboutUsActivity.class);
        assertEquals("Version 1.0", text(about, R.id.tv_version));

        about.findViewById(R.id.check_update_group).performClick();
        String upToDate = about.getString(R.string.about_us_up_to_date);
        TestSupport.waitFor("the up to date toast", () -> upToDate.equals(ShadowToast.getTextOfLatestToast()));
        try {
            // A higher version makes the check show an update dialog with its notes; finally
            // restores version 1 even if that dialog never shows.
            server.setLatestVersion(2, "2.0", "Faster lines", false);
            about.findViewById(R.id.check_update_group).performClick();
            dialogSaying("Faster lines");
        } finally {
            server.setLatestVersion(1, "1.0", "VPN 1.0", false);
        }

        about.findViewById(R.id.privacy_group).performClick();
        Intent privacy = shadowOf(about).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), privacy.getComponent().getClassName());
        String[] languages = {"en", "zh", "zh_rTW"};
        for (String language : languages) {
            // The app language is set before PrivacyActivity is built from the same Intent each
            // time, so one Intent gives three localized pages.
            LanguageUtils.setAppLanguage(RuntimeEnvironment.getApplication(), language);
            WebView web = Robolectric.buildActivity(PrivacyActivity.class, privacy).setup().get().findViewById(R.id.mWebView);
            assertEquals("file:///android_asset/" + language + "/privacy.html", shadowOf(web).getLastLoadedUrl());
            // Opening and closing the asset fails the test if that language's privacy page is
            // missing.
            RuntimeEnvironment.getApplication().getAssets().open(language + "/privacy.html").close();
        }

        about.findViewById(R.id.disclaimer_group).performClick();
        assertEquals(about.getString(R.string.disclaimer), text(opened(DisclaimerActivity.class), R.id.tv_title));
    }

    /** Registers an account on the stand-in server (sign-up itself is AccountTest's) and returns its email. */
    private static String newAccount(String invite) {
        String email = "td" + System.nanoTime() + "@example.com";
        // Registration must succeed, or the test stops here.
        assertEquals("success", TestSupport.register(email, PASSWORD, invite));
        return email;
    }

    /** A user signed in on an earlier start: the app signs in again by itself. */
    private MainActivity launchSignedIn(String email) {
        // The server's token is saved with the user, so the start-up sign-in has what it needs.
        String token = (String) server.accounts().get(email).get("token");
        new SharedPreference(RuntimeEnvironment.getApplication()).saveUserInfo(new User(email, PASSWORD, token, 0));
        MainActivity main = TestSupport.launch().get();
        // The user is set first; signing out needs the rest of LoginStatus.setUser, which sets the user type last.
        TestSupport.waitFor("the saved user is signed in", () -> LoginStatus.getInstance().getUser() != null
                && LoginStatus.getInstance().getUserType() == LoginStatus.TYPE_REGISTRATION);
        return main;
    }

    private static View accountTab(MainActivity main) {
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(MainActivity.USER_INFO_FRAGMENT_POSITION).select();
        idle(0);
        return main.getUserInfoFragment().getView();
    }

    /** The activity the last click started, built as Android would. */
    private static <T extends Activity> T opened(Class<T> type) {
        // The application's shadow sees starts from any activity, and each call takes one Intent
        // off the queue, so two screens started by one click need two calls.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(type.getSimpleName() + " is started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup drives the activity through create, start, resume and visible, as a launch would.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Dialog dialogSaying(String content) {
        // A dialog counts only while showing and only if its tv_content equals the text; dialogs
        // without that view are skipped.
        TestSupport.waitFor("a dialog saying " + content, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.tv_content) != null
                    && content.equals(((TextView) d.findViewById(R.id.tv_content)).getText().toString());
        });
        return ShadowDialog.getLatestDialog();
    }

    private static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by millis and runs what falls due; 0 runs only what is
        // due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
