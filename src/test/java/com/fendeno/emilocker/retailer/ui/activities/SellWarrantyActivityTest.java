/*
 * Tests the warranty sale screen against a mock server whose dispatcher answers by request path
 * from the answers map, so a test can swap one endpoint's reply before acting. open builds the
 * screen and waits until the key balance no longer ends in an ellipsis and either the plan spinner
 * holds the expected count or a new toast has appeared. activate fills the form, taps activate,
 * waits for the next toast and returns its text. The tests cover a successful activation that
 * posts the form, reloads the key balance and writes a certificate file, then the local checks,
 * empty or failed loads, and each refusal message.
 */
package com.fendeno.emilocker.retailer.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.fendeno.emilocker.retailer.R;
import com.fendeno.emilocker.retailer.TestSupport;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.mockwebserver.Dispatcher;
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
import org.robolectric.shadows.ShadowToast;

/** Plans and key balance load, activation checks, warrantyActivate, the certificate file. */
@RunWith(RobolectricTestRunner.class)
public class SellWarrantyActivityTest {
    private static final String PLANS = "{\"plans\":[{\"id\":7,\"tenure\":\"6 months\",\"range\":\"A\",\"price\":499},"
            + "{\"id\":9,\"tenure\":\"12 months\",\"range\":\"B\",\"price\":999}]}";
    /**
     * Replies keyed by the request's encoded path, which holds no query string.
     */
    private final Map<String, MockResponse> answers = new HashMap<>();
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.storeSession(RuntimeEnvironment.getApplication());
        server = TestSupport.portal();
        server.setDispatcher(new Dispatcher() {
            // encodedPath leaves out the query, so the keys request sent with ?shop_id=42 still
            // matches the "/warranty/keys" entry.
            @Override public MockResponse dispatch(RecordedRequest r) { return answers.get(r.getRequestUrl().encodedPath()); }
        });
        answers.put("/warranty/plans", json(PLANS));
        answers.put("/warranty/keys", json("{\"balance\":5}"));
    }

    @After
    public void tearDown() throws Exception { server.shutdown(); }

    private static MockResponse json(String body) { return new MockResponse().setBody(body); }

    private Activity open(int expectedPlans) throws Exception {
        // Counting toasts before the build lets the wait spot a new toast when no plans are
        // expected.
        int toasts = ShadowToast.shownToastCount();
        Activity a = Robolectric.buildActivity(SellWarrantyActivity.class).setup().get();
        TextView balance = a.findViewById(R.id.warrantyKeyBalanceText);
        Spinner spinner = a.findViewById(R.id.planSpinner);
        // A balance text still ending in "…" is taken to mean the balance has not loaded yet.
        TestSupport.idleUntil(() -> !balance.getText().toString().endsWith("…")
                && (expectedPlans > 0 ? spinner.getCount() == expectedPlans : ShadowToast.shownToastCount() > toasts));
        return a;
    }

    private String activate(Activity a, String imei) throws Exception {
        ((EditText) a.findViewById(R.id.warrantyImeiEditText)).setText(imei);
        ((EditText) a.findViewById(R.id.warrantyCustomerNameEditText)).setText("Ravi Kumar");
        ((EditText) a.findViewById(R.id.warrantyCustomerMobileEditText)).setText("9123456780");
        ((EditText) a.findViewById(R.id.warrantyCustomerEmailEditText)).setText("ravi@example.com");
        // The same toast snapshot, so the wait ends only on a toast raised by this tap.
        int toasts = ShadowToast.shownToastCount();
        a.findViewById(R.id.activateWarrantyButton).performClick();
        TestSupport.idleUntil(() -> ShadowToast.shownToastCount() > toasts);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void activationWritesCertificate() throws Exception {
        answers.put("/warranty/activate", json("{\"ok\":true,\"warranty\":{\"warrantyNo\":\"W-77\",\"label\":\"Gold 12M\","
                + "\"startDate\":\"2025-01-01\",\"expiryDate\":\"2026-01-01\",\"price\":999}}"));
        Activity a = open(2);
        Spinner spinner = a.findViewById(R.id.planSpinner);
        // Each plan is labelled as tenure · range — ₹price.
        assertEquals("12 months · B — ₹999", spinner.getItemAtPosition(1));
        assertEquals("Warranty keys available: 5", ((TextView) a.findViewById(R.id.warrantyKeyBalanceText)).getText().toString());
        // The two loads may reach the server in either order, so their paths are compared as a
        // set.
        assertEquals(Set.of("/warranty/plans", "/warranty/keys?shop_id=42"),
                Set.of(server.takeRequest().getPath(), server.takeRequest().getPath()));
        spinner.setSelection(1);
        assertEquals("Warranty activated", activate(a, "356789012345678"));
        RecordedRequest req = server.takeRequest();
        assertEquals("/warranty/activate", req.getPath());
        // The form body percent-escapes the space and the @; user_id is sent as 0 and plan_id is
        // 9, the id of the second plan selected above.
        assertEquals("shop_id=42&imei=356789012345678&user_id=0&plan_id=9&customer_name=Ravi%20Kumar"
                + "&customer_mobile=9123456780&customer_email=ravi%40example.com", req.getBody().readUtf8());
        // A successful activation fetches the key balance again.
        assertEquals("/warranty/keys?shop_id=42", server.takeRequest().getPath());
        // The certificate file is named after the warranty number and kept in a warranty folder
        // under the app's files directory.
        File cert = new File(a.getFilesDir(), "warranty/warranty_W-77.txt");
        String text = new String(Files.readAllBytes(cert.toPath()), "UTF-8");
        for (String s : new String[]{"W-77", "Gold 12M", "₹999", "2026-01-01", "356789012345678",
                "Ravi Kumar (9123456780)", "Asha Rao (9876543210)"}) {
            assertTrue(s, text.contains(s));
        }
    }

    @Test
    public void checksAndLoadFailures() throws Exception {
        Activity a = open(2);
        // A five-digit IMEI fails the local check before any request.
        assertEquals("Enter a valid IMEI", activate(a, "12345"));
        answers.put("/warranty/plans", json("{\"plans\":[]}"));
        Activity empty = open(0);
        assertEquals("No warranty plans available", ShadowToast.getTextOfLatestToast());
        // With no plans loaded, activation stops at the plan check.
        assertEquals("Pick a plan", activate(empty, "356789012345678"));
        // Four requests, the two loads of each opened screen, so neither rejected activation
        // reached the server.
        assertEquals(4, server.getRequestCount());
        answers.put("/warranty/plans", new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        answers.put("/warranty/keys", new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        Activity down = open(0);
        assertEquals("Could not load plans", ShadowToast.getTextOfLatestToast());
        // When the keys load fails, the balance shows a dash placeholder.
        assertEquals("Warranty keys: —", ((TextView) down.findViewById(R.id.warrantyKeyBalanceText)).getText().toString());
    }

    @Test
    public void refusalsShowTheirMessages() throws Exception {
        Activity a = open(2);
        answers.put("/warranty/activate", json("{\"ok\":false,\"needsPayment\":true}"));
        // A needsPayment refusal without a message gets the fixed buy-keys text.
        assertEquals("No warranty keys left — buy keys from admin.", activate(a, "356789012345678"));
        answers.put("/warranty/activate", json("{\"ok\":false,\"message\":\"IMEI already covered\"}"));
        assertEquals("IMEI already covered", activate(a, "356789012345678"));
        answers.put("/warranty/activate", json("{\"ok\":false,\"message\":null}"));
        // A null message falls back to the generic refusal text.
        assertEquals("Could not activate", activate(a, "356789012345678"));
        answers.put("/warranty/activate", new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        assertEquals("Network error", activate(a, "356789012345678"));
        // After every refusal the button is usable again and no warranty folder was created.
        assertTrue(a.findViewById(R.id.activateWarrantyButton).isEnabled());
        assertTrue(!new File(a.getFilesDir(), "warranty").exists());
    }
}
