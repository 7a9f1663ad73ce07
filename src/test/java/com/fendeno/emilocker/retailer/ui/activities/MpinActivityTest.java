/*
 * Exercises the app lock through AccountActivity's app-lock row and MpinActivity, whose mode extra
 * selects SET or VERIFY. SET accepts only a 4-digit PIN, stores it with the unlocked flag, closes
 * and sends it to setMpin, and keeps it locally when the server is not reached. VERIFY compares
 * the input with the stored PIN, or takes a fingerprint when the biometric preference is on, and
 * sets the unlocked flag on success without any network call. With a PIN already set, the row
 * opens an options dialog for changing the PIN, toggling fingerprint unlock and disabling the
 * lock, which clears the PIN and calls clearMpin.
 */
package com.fendeno.emilocker.retailer.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.retailer.emi.PrefsHelper;

import java.util.ArrayList;

import com.fendeno.emilocker.retailer.R;
import com.fendeno.emilocker.retailer.TestSupport;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

/** The app-lock row of the account screen and the PIN screen in SET and VERIFY modes. */
@RunWith(RobolectricTestRunner.class)
public class MpinActivityTest {
    MockWebServer server;
    SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.portal();
        prefs = TestSupport.storeSession(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private MpinActivity mpin(String mode) {
        return Robolectric.buildActivity(MpinActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MpinActivity.class).putExtra("mode", mode)).setup().get();
    }

    private static void enter(MpinActivity a, String pin) {
        ((EditText) a.findViewById(R.id.mpin_input)).setText(pin);
        // The click submits whatever text was set, so a short PIN reaches the validation.
        a.findViewById(R.id.mpin_button).performClick();
    }

    private static String message(MpinActivity a) {
        return ((TextView) a.findViewById(R.id.mpin_message)).getText().toString();
    }

    /** The row or button of the latest dialog labelled text, or null. */
    private static View option(String text) {
        ArrayList<View> hits = new ArrayList<>();
        // findViewsWithText also matches substrings regardless of case, so the loop keeps only
        // exact labels.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(hits, text, View.FIND_VIEWS_WITH_TEXT);
        // A plain label inside a clickable list row is swapped for its parent so that performClick
        // reaches the row.
        for (View v : hits) if (text.equals(((TextView) v).getText().toString())) return v.isClickable() ? v : (View) v.getParent();
        return null;
    }

    @Test
    public void noPinOpensSetWhichStoresAndSendsThePin() throws Exception {
        Activity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        account.findViewById(R.id.row_applock).performClick();
        Intent set = shadowOf(account).getNextStartedActivity();
        assertEquals(MpinActivity.class.getName(), set.getComponent().getClassName());
        assertEquals("SET", set.getStringExtra("mode"));

        MpinActivity a = Robolectric.buildActivity(MpinActivity.class, set).setup().get();
        enter(a, "12");
        assertEquals("The PIN must be 4 digits", message(a));
        // A rejected PIN leaves the screen open.
        assertFalse(a.isFinishing());
        server.enqueue(new MockResponse().setBody("{\"code\":200,\"message\":\"ok\"}"));
        enter(a, "4321");
        // Checked right after the click, before the reply is handled, so closing and saving do not
        // wait on the server.
        assertTrue(a.isFinishing());
        assertEquals("4321", PrefsHelper.readString(prefs, PrefsHelper.mpinKey));
        assertEquals("1", PrefsHelper.readString(prefs, PrefsHelper.mpinUnlockedKey));
        RecordedRequest req = server.takeRequest();
        assertEquals("/Retailer/setMpin", req.getPath());
        // The PIN goes out form-encoded after the session fields.
        assertEquals("shop_id=42&login_token=tok-42&mpin=4321", req.getBody().readUtf8());
        TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("App lock PIN set", ShadowToast.getTextOfLatestToast());

        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        ShadowToast.reset();
        // A fresh SET screen, this time with the connection dropped: the PIN is still stored and
        // the toast says the server was not reached.
        enter(mpin("SET"), "1111");
        TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("PIN saved on this phone; the server was not reached", ShadowToast.getTextOfLatestToast());
        assertEquals("1111", PrefsHelper.readString(prefs, PrefsHelper.mpinKey));
    }

    @Test
    public void verifyUnlocksOnlyOnTheStoredPin() {
        PrefsHelper.writeString(prefs, PrefsHelper.mpinKey, "4321");
        MpinActivity a = mpin("VERIFY");
        assertEquals("Enter your PIN to unlock", message(a));
        enter(a, "1234");
        assertEquals("Wrong PIN, try again", message(a));
        // A wrong PIN also clears the input.
        assertEquals("", ((EditText) a.findViewById(R.id.mpin_input)).getText().toString());
        a.onBackPressed();
        // Back does not get past the lock; the screen stays open and the unlocked flag stays
        // empty.
        assertFalse(a.isFinishing());
        assertEquals("", PrefsHelper.readString(prefs, PrefsHelper.mpinUnlockedKey));
        enter(a, "4321");
        assertTrue(a.isFinishing());
        assertEquals("1", PrefsHelper.readString(prefs, PrefsHelper.mpinUnlockedKey));
        // Verification is local only, so no request is made.
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void verifyTakesTheFingerprintWhenTurnedOn() {
        PrefsHelper.writeString(prefs, PrefsHelper.mpinKey, "4321");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        MpinActivity off = mpin("VERIFY");
        // The shadow taken from this first screen also serves the second one below, since both use
        // the same FingerprintManager.
        ShadowFingerprintManager sensor = Shadow.extract(off.getSystemService(FingerprintManager.class));
        // With the toggle off no authentication was started, so reporting success has no callback
        // to reach and throws.
        assertThrows(IllegalStateException.class, sensor::authenticationSucceeds); // toggle off: no prompt
        PrefsHelper.writeString(prefs, PrefsHelper.mpinBiometricKey, "1");
        MpinActivity a = mpin("VERIFY");
        ((EditText) a.findViewById(R.id.mpin_input)).setText("43");
        // A failed scan neither closes the screen nor clears the partly typed PIN.
        sensor.authenticationFails();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(a.isFinishing());
        assertEquals("43", ((EditText) a.findViewById(R.id.mpin_input)).getText().toString());
        sensor.authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        assertEquals("1", PrefsHelper.readString(prefs, PrefsHelper.mpinUnlockedKey));
    }

    @Test
    public void optionsChangeFingerprintAndDisable() throws Exception {
        PrefsHelper.writeString(prefs, PrefsHelper.mpinKey, "4321");
        // With a PIN and the unlocked flag set, the row opens the options dialog instead of the
        // SET screen.
        PrefsHelper.writeString(prefs, PrefsHelper.mpinUnlockedKey, "1");
        Activity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        View row = account.findViewById(R.id.row_applock);
        row.performClick();
        // Without the fingerprint system feature the option is not offered.
        assertNull(option("Turn on fingerprint unlock"));
        option("Change PIN").performClick();
        assertEquals("SET", shadowOf(account).getNextStartedActivity().getStringExtra("mode"));

        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        row.performClick();
        option("Turn on fingerprint unlock").performClick();
        assertEquals("1", PrefsHelper.readString(prefs, PrefsHelper.mpinBiometricKey));
        row.performClick();
        // Once fingerprint unlock is on, the same option shows a turn-off label, and turning it
        // off writes an empty string.
        option("Turn off fingerprint unlock").performClick();
        assertEquals("", PrefsHelper.readString(prefs, PrefsHelper.mpinBiometricKey));

        server.enqueue(new MockResponse().setBody("{\"code\":200}"));
        row.performClick();
        option("Disable app lock").performClick();
        // Disable asks for confirmation; confirming clears the PIN and shows the toast at once,
        // before the clearMpin request is checked.
        option("Disable").performClick();
        assertEquals("", PrefsHelper.readString(prefs, PrefsHelper.mpinKey));
        assertEquals("App lock disabled", ShadowToast.getTextOfLatestToast());
        RecordedRequest req = server.takeRequest();
        assertEquals("/Retailer/clearMpin", req.getPath());
        assertEquals("shop_id=42&login_token=tok-42", req.getBody().readUtf8());
    }
}
