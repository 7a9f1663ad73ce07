/*
 * Exercises the profile screen over the portal rule's mock server. load queues one reply, builds
 * the activity, checks the getProfile request and waits until the loading dialog is gone or the
 * screen is finishing. The main test reads the five fields, then presses update with a blank shop
 * name, valid edits, a refused reply and a dropped connection, checking the request count, the
 * posted updateProfile body, each toast and the saved user name. Other tests expect session-ending
 * codes to leave preferences empty and expect replies without a profile to close the loading
 * dialog.
 */
package com.fendeno.emilocker.retailer.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import app.retailer.emi.PrefsHelper;

import com.fendeno.emilocker.retailer.R;
import com.fendeno.emilocker.retailer.TestSupport;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The profile is loaded into the fields, validated and sent back with updateProfile. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
    @Rule
    public final TestSupport.Portal portal = new TestSupport.Portal();
    /**
     * A getProfile success with one record: first and last name fill the retailer name field
     * together, and upi_id, though not among the five fields read, is sent back with the update.
     */
    private static final String PROFILE = "{\"code\":200,\"data\":[{\"shop_name\":\"Rao Mobiles\",\"first_name\":\"Asha\","
            + "\"last_name\":\"Rao\",\"email\":\"a@r.in\",\"address\":\"MG Road\",\"mobile\":\"9876543210\",\"upi_id\":\"asha@upi\"}]}";
    private MockWebServer server;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        server = portal.server;
        prefs = PrefsHelper.prefsOf(RuntimeEnvironment.getApplication());
    }

    private Activity load(MockResponse reply) throws Exception {
        server.enqueue(reply);
        Activity a = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // The load posts the stored mobile, shop id and login token to getProfile.
        assertEquals("/Retailer/getProfile mobile=9876543210&shop_id=42&login_token=tok-42", AccountActivityTest.sent(server));
        // Waiting on either condition lets load serve both replies that keep the screen open and
        // replies that end it.
        TestSupport.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing() || a.isFinishing());
        return a;
    }

    private TextView field(Activity a, int id) {
        return a.findViewById(id);
    }

    @Test
    public void loadsValidatesAndUpdates() throws Exception {
        Activity a = load(new MockResponse().setBody(PROFILE));
        String shown = "";
        for (int id : new int[]{R.id.edt_shopName, R.id.edt_retailerName, R.id.edt_emailAdd, R.id.edt_mobileNum, R.id.edt_address}) {
            shown += field(a, id).getText() + "|";
        }
        // First and last name are joined with a single space in the retailer name field.
        assertEquals("Rao Mobiles|Asha Rao|a@r.in|9876543210|MG Road|", shown);

        // A whitespace-only shop name counts as missing.
        field(a, R.id.edt_shopName).setText(" ");
        a.findViewById(R.id.btn_update).performClick();
        assertEquals("Shop name and retailer name are required", ShadowToast.getTextOfLatestToast());
        // Still one request, so the failed check sends nothing to the server.
        assertEquals(1, server.getRequestCount());

        field(a, R.id.edt_shopName).setText("Rao Phones");
        // The surrounding spaces are trimmed before sending and saving, as the posted body and the
        // stored name below show.
        field(a, R.id.edt_retailerName).setText(" Asha K Rao ");
        server.enqueue(new MockResponse().setBody("{\"code\":200}"));
        a.findViewById(R.id.btn_update).performClick();
        assertEquals("/Retailer/updateProfile shop_name=Rao Phones&retailer_name=Asha K Rao&email=a@r.in&address=MG Road"
                + "&upi_id=asha@upi&shop_id=42&login_token=tok-42", AccountActivityTest.sent(server));
        AccountActivityTest.toast("Profile updated");
        // On success the new retailer name is also written to preferences under the user name key.
        assertEquals("Asha K Rao", PrefsHelper.readString(prefs, PrefsHelper.userNameKey));

        server.enqueue(new MockResponse().setBody("{\"code\":500,\"message\":\"Shop name taken\"}"));
        a.findViewById(R.id.btn_update).performClick();
        // A refused update shows the server's message as the toast.
        AccountActivityTest.toast("Shop name taken");
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        a.findViewById(R.id.btn_update).performClick();
        // A dropped connection gives the generic network toast instead.
        AccountActivityTest.toast("Network error, try again");
    }

    @Test
    public void sessionCodes() throws Exception {
        portal.assertSessionCodes(ProfileActivity.class, new Intent(), R.id.profile_container);
        // Empty preferences after the session codes show the stored session was cleared.
        assertTrue(prefs.getAll().isEmpty());
    }

    @Test
    public void errorRepliesShowTheMessageAndCloseTheLoading() throws Exception {
        load(new MockResponse().setBody("{\"code\":406,\"message\":\"No profile found\"}"));
        assertEquals("No profile found", ShadowToast.getTextOfLatestToast());
        // Both an HTTP 500 and a code-200 reply with no data must still close the loading dialog.
        for (MockResponse noProfile : new MockResponse[]{new MockResponse().setResponseCode(500), new MockResponse().setBody("{\"code\":200}")}) {
            load(noProfile);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }
}
