/*
 * Drives FrpAccountActivity, whose sign-in button starts a Google sign-in intent; the test answers
 * that intent with a crafted result instead of running Google services. A result with both id and
 * email stores them as the affiliate id and bypass mail in preferences, shows the email and sends
 * both with updateRetailerData. Signing out clears them and sends empty values. The tested results
 * that carry a status code or lack an id only raise a toast and send nothing.
 */
package com.fendeno.emilocker.retailer.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import app.retailer.emi.PrefsHelper;

import com.fendeno.emilocker.retailer.R;
import com.fendeno.emilocker.retailer.TestSupport;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The Google sign-in result becomes the FRP account, stored and sent with updateRetailerData. */
@RunWith(RobolectricTestRunner.class)
public class FrpAccountActivityTest {
    private MockWebServer server;
    private SharedPreferences prefs;
    private Activity a;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.portal();
        prefs = TestSupport.storeSession(RuntimeEnvironment.getApplication());
        a = Robolectric.buildActivity(FrpAccountActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void signIn(Intent result) {
        a.findViewById(R.id.btn_sign_in).performClick();
        // The started-for-result intent is both checked and handed back, so receiveResult reaches
        // the activity's result handler.
        Intent signIn = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", signIn.getAction());
        shadowOf(a).receiveResult(signIn, Activity.RESULT_OK, result);
    }

    private String account() {
        return ((TextView) a.findViewById(R.id.tv_account)).getText().toString();
    }

    private void sent(String id, String email) throws Exception {
        // The expected text is the path, a space and the form body; token, app_version and
        // with_ext go out empty here, and the session fields follow the account ones.
        assertEquals("/Retailer/updateRetailerData token=&app_version=&affilicant_id=" + id + "&bypassmail=" + email
                + "&shop_id=42&login_token=tok-42&with_ext=", AccountActivityTest.sent(server));
    }

    @Test
    public void signInStoresAndSendsTheAccountAndRemoveClearsIt() throws Exception {
        assertEquals("No FRP account set", account());
        assertEquals(View.GONE, a.findViewById(R.id.btn_sign_out).getVisibility());
        server.enqueue(new MockResponse().setBody("{\"code\":200}"));
        signIn(new Intent().putExtra("id", "g-117").putExtra("email", "shop@gmail.com"));
        assertEquals("g-117", PrefsHelper.readString(prefs, PrefsHelper.affiliateIdKey));
        assertEquals("shop@gmail.com", PrefsHelper.readString(prefs, PrefsHelper.bypassMailKey));
        assertEquals("shop@gmail.com", account());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_sign_out).getVisibility());
        sent("g-117", "shop@gmail.com");
        AccountActivityTest.toast("FRP account saved");

        // The removal request is cut off, which shows that the local clear does not wait for the
        // server.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        a.findViewById(R.id.btn_sign_out).performClick();
        assertEquals("", PrefsHelper.readString(prefs, PrefsHelper.affiliateIdKey));
        assertEquals("", PrefsHelper.readString(prefs, PrefsHelper.bypassMailKey));
        assertEquals("No FRP account set", account());
        // Removal still sends the now empty id and email.
        sent("", "");
        AccountActivityTest.toast("Saved on device; will sync when online");
    }

    @Test
    public void signInErrorsGiveTheirTexts() {
        // Status 10 has its own setup text; another status, such as 16, shows its code.
        signIn(new Intent().putExtra("status", 10));
        assertEquals("Setup error: this app is not registered for Google Sign-In (SHA-1 missing in the project). Contact support.",
                ShadowToast.getTextOfLatestToast());
        signIn(new Intent().putExtra("status", 16));
        assertEquals("Sign-in failed (code 16)", ShadowToast.getTextOfLatestToast());
        // An email without an id counts as unreadable.
        signIn(new Intent().putExtra("email", "shop@gmail.com"));
        assertEquals("Could not read the account, try again", ShadowToast.getTextOfLatestToast());
        assertEquals("No FRP account set", account());
        // None of the failed results reach the server.
        assertEquals(0, server.getRequestCount());
    }
}
