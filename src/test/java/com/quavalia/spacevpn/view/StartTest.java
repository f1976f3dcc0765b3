/*
 * Robolectric test that launches the app in a fresh state, checks that the main screen's tab bar
 * holds three tabs, then agrees to the disclaimer dialog and expects the agreement to be recorded
 * while the activity stays open.
 */
package com.quavalia.spacevpn.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.quavalia.spacevpn.R;
import com.quavalia.spacevpn.SharedPreference;
import com.quavalia.spacevpn.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The launcher opens the main screen with its three tabs; the first run asks for the disclaimer. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        TestSupport.freshProcess();
    }

    @Test
    public void firstRunAgreesToTheDisclaimerOnce() {
        MainActivity main = TestSupport.launch().get();
        assertEquals(3, ((TabLayout) main.findViewById(R.id.tab_layout)).getTabCount());
        // The test polls for the dialog instead of reading it straight after launch, because it
        // may appear only after later main-thread work has run.
        TestSupport.waitFor("the disclaimer shows", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.disclaimer), ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        // Clicking the sure button is the agreeing path; the test then waits for the dialog to
        // close before reading the stored flag.
        dialog.findViewById(R.id.btnSure).performClick();
        TestSupport.waitFor("the dialog closes", () -> !dialog.isShowing());
        assertTrue(new SharedPreference(main).isAgreeDisclaimer());
        // Agreeing must leave the main screen running; isFinishing would be true had the activity
        // closed itself.
        assertFalse(main.isFinishing());
    }
}
