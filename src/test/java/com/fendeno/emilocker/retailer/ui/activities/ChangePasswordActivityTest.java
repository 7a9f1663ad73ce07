/*
 * Drives the change-password screen through a local refusal, a dropped connection, a server
 * refusal and a success. The submit helper queues the reply, fills both fields, taps change and
 * returns the toast that answers. Requests pile up on the server in order, so the test drains the
 * two failed ones before reading the successful request's path and body.
 */
package com.fendeno.emilocker.retailer.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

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
import org.robolectric.shadows.ShadowToast;

/** changePassword with the two passwords and the shop id; the server's answer is shown. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {
    MockWebServer server;
    ChangePasswordActivity screen;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.portal();
        TestSupport.storeSession(RuntimeEnvironment.getApplication());
        screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Queues the reply before the click and clears old toasts, then waits for a new toast; with no
     * reply queued, only the local check can answer.
     */
    private String submit(String current, String next, MockResponse reply) throws Exception {
        if (reply != null) server.enqueue(reply);
        ((EditText) screen.findViewById(R.id.change_password_current)).setText(current);
        ((EditText) screen.findViewById(R.id.change_password_new)).setText(next);
        ShadowToast.reset();
        screen.findViewById(R.id.change_password_button).performClick();
        TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void refusalsAreShownThenTheChangeClosesTheScreen() throws Exception {
        // A blank new password is refused on the device, and no request reaches the server.
        assertEquals("Enter the current and the new password", submit("old", "", null));
        assertEquals(0, server.getRequestCount());
        assertEquals("Network error, try again", submit("old", "new",
                new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START)));
        assertEquals("Current password is wrong", submit("bad", "new",
                new MockResponse().setBody("{\"code\":406,\"message\":\"Current password is wrong\"}")));
        // Neither failure closes the screen; only the successful change finishes it.
        assertFalse(screen.isFinishing());
        server.takeRequest(); // the dropped connection
        server.takeRequest(); // the refused change
        assertEquals("Password changed", submit("old pass", "n3w&pass",
                new MockResponse().setBody("{\"code\":200,\"message\":\"Password changed\"}")));
        assertTrue(screen.isFinishing());
        // With the earlier two drained, this is the successful request: the space and the
        // ampersand are percent-encoded, and shop_id 42 comes from the stored session.
        RecordedRequest req = server.takeRequest();
        assertEquals("/Retailer/changePassword", req.getPath());
        assertEquals("password=old%20pass&newpassword=n3w%26pass&shop_id=42", req.getBody().readUtf8());
    }
}
