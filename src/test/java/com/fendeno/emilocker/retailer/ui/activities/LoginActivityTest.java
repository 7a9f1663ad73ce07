/*
 * Drives LoginActivity and ApprovalPendingActivity against a MockWebServer portal with queued
 * replies. submit fills in mobile and password, taps login and reports the simple class name of
 * the next screen, or the toast when no screen was started. A code of 200 in the body stores the
 * session and opens the dashboard, and 403 stores it with the approval pending flag and opens the
 * approval screen; the refusals tested leave preferences empty. The approval screen polls
 * approvalStatus until the shop is active, then opens the dashboard once and clears the flag, and
 * it stops polling once destroyed.
 */
package com.fendeno.emilocker.retailer.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import app.retailer.emi.BrandConfig;
import app.retailer.emi.PrefsHelper;

import com.fendeno.emilocker.retailer.R;
import com.fendeno.emilocker.retailer.TestSupport;

import java.util.TreeMap;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Login and approval pending: the session stored, dashboard or approval screen, refusals shown. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * The tail of a login reply, without its opening brace or code, so each test prepends its own
     * code.
     */
    static final String SESSION = "\"data\":[{\"id\":7,\"login_token\":\"t-7\",\"name\":\"Ravi\"}]}";
    MockWebServer server;
    LoginActivity login;
    SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.portal();
        prefs = PrefsHelper.prefsOf(RuntimeEnvironment.getApplication());
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private String submit(String mobile, MockResponse reply) throws Exception {
        // A null reply means the login is expected to be refused before any request goes out.
        if (reply != null) server.enqueue(reply);
        ((EditText) login.findViewById(R.id.login_mobile)).setText(mobile);
        ((EditText) login.findViewById(R.id.login_password)).setText("secret");
        ShadowToast.reset();
        login.findViewById(R.id.login_button).performClick();
        // Either outcome ends the wait: the activity finishing after a successful login, or a
        // toast on refusal.
        TestSupport.idleUntil(() -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        // The regex strips everything up to the last dot, so the component name becomes plain
        // DashboardActivity.
        return next == null ? ShadowToast.getTextOfLatestToast() : next.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    @Test
    public void successStoresSessionAndOpensDashboard() throws Exception {
        assertEquals("DashboardActivity", submit("9876543210", new MockResponse().setBody("{\"code\":200," + SESSION)));
        // A TreeMap sorts the preference keys so the stored session prints in a fixed order;
        // shopId 7 and loginToken t-7 come from the data entry.
        assertEquals("{isApprovalPending=false, isUserLogin=true, loginToken=t-7, mobileNumber=9876543210, shopId=7, userName=Ravi}",
                new TreeMap<>(prefs.getAll()).toString());
        RecordedRequest req = server.takeRequest();
        assertEquals("/Retailer/loginRetailer", req.getPath());
        String body = req.getBody().readUtf8();
        // Only a prefix is checked because device_name depends on the device running the test.
        assertTrue(body, body.startsWith("mobile=9876543210&password=secret&admin_id=0&device_name="));
    }

    @Test
    public void refusalsShowTheirMessage() throws Exception {
        assertEquals("Enter mobile number and password", submit("", null));
        assertEquals(0, server.getRequestCount());
        // The HTTP status is 200 here; the code in the body makes this a refusal, and its message
        // is shown.
        assertEquals("Invalid password", submit("98", new MockResponse().setBody("{\"code\":401,\"message\":\"Invalid password\"}")));
        assertEquals("Network error, try again", submit("98", new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START)));
        assertTrue(prefs.getAll().isEmpty());
    }

    @Test
    public void pendingApprovalPollsUntilActiveThenOpensDashboardOnce() throws Exception {
        assertEquals("ApprovalPendingActivity", submit("98", new MockResponse().setBody("{\"code\":403," + SESSION)));
        assertTrue(PrefsHelper.readBoolean(prefs, PrefsHelper.approvalPendingKey));
        // Consumes the login request so that later takeRequest calls see the requests that follow.
        server.takeRequest();
        server.enqueue(new MockResponse().setBody("{\"support_number\":\" 18001234567 \"}"));
        BrandConfig.refresh(RuntimeEnvironment.getApplication()); // as the app start does, from Config/app
        assertEquals("/Config/app?shop_id=7", server.takeRequest().getPath());
        // The support number is stored once the Config/app reply is handled; the dial intents
        // below show it trimmed of its spaces.
        TestSupport.idleUntil(() -> !PrefsHelper.readString(prefs, PrefsHelper.supportNumberKey).isEmpty());
        String approval = "{\"code\":200,\"key\":[{\"isActive\":\"%s\",\"isDeleted\":\"0\"}]}";
        // Three poll answers in order: an empty list, inactive, then active.
        server.enqueue(new MockResponse().setBody("{\"code\":200,\"key\":[]}"));
        server.enqueue(new MockResponse().setBody(String.format(approval, "0")));
        server.enqueue(new MockResponse().setBody(String.format(approval, "1")));
        ActivityController<ApprovalPendingActivity> c = Robolectric.buildActivity(ApprovalPendingActivity.class).setup();
        ApprovalPendingActivity a = c.get();
        for (int id : new int[] {R.id.dialImage, R.id.buttonSupport}) {
            a.findViewById(id).performClick();
            Intent dial = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals("tel:18001234567", dial.getDataString());
        }
        // The first poll goes out after 10 s; "not yet" and an empty list ask again at once.
        for (int i = 0; i < 600 && !a.isFinishing(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(DashboardActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertFalse(PrefsHelper.readBoolean(prefs, PrefsHelper.approvalPendingKey));
        for (int i = 0; i < 3; i++) {
            RecordedRequest req = server.takeRequest();
            assertEquals("/Retailer/approvalStatus", req.getPath());
            assertEquals("id=7&login_token=t-7", req.getBody().readUtf8());
        }
        // Closed, it polls no more.
        c.pause().stop().destroy();
        server.enqueue(new MockResponse().setBody(String.format(approval, "0")));
        // Longer than the 10-second first delay, so a poll that was still scheduled would have
        // gone out by now.
        Thread.sleep(10500);
        assertEquals(5, server.getRequestCount()); // login, Config/app, three polls
        // Left before approval, it asks no more when the "not yet" comes.
        server.enqueue(new MockResponse().setBody(String.format(approval, "0")));
        ActivityController<ApprovalPendingActivity> left = Robolectric.buildActivity(ApprovalPendingActivity.class).setup();
        // Waits for the sixth request, the new screen's first poll, and then destroys the screen
        // while that reply is still pending.
        for (int i = 0; i < 600 && server.getRequestCount() < 6; i++) {
            Thread.sleep(25);
        }
        left.pause().stop().destroy();
        TestSupport.idleUntil(() -> server.getRequestCount() > 6);
        // The count stays at six: the "not yet" answer arriving after destruction schedules no
        // further poll.
        assertEquals(6, server.getRequestCount());
    }
}
