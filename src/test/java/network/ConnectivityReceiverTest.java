/*
 * Robolectric tests of the broadcast receivers that an open NotificationActivity listens to.
 * Before each test, a session is stored and the mock portal is set to answer the screen's first
 * request with code 406. Setup then waits for that request, sleeps and drains the main looper, so
 * the reply is handled before the test begins. One test sends connectivity broadcasts and expects
 * the offline toast only after the active network is removed. The other sends OPEN_NEW_ACTIVITY,
 * checks the dialog's texts and clicks the last one, which must open NotificationActivity.
 */
package network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.fendeno.emilocker.retailer.TestSupport;
import com.fendeno.emilocker.retailer.ui.activities.NotificationActivity;

import java.util.ArrayList;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The receivers an open screen registers: offline notice and the new-customer dialog. */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MockWebServer server;
    private Activity screen;

    @Before
    public void openNotifications() throws Exception {
        TestSupport.storeSession(app);
        server = TestSupport.portal();
        // The screen sends one request when it starts; without a queued reply that request would
        // get no answer.
        server.enqueue(new MockResponse().setBody("{\"code\":406}"));
        screen = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        // takeRequest blocks until the request arrives; the sleep then gives the reply time to
        // reach the client before the looper is drained.
        server.takeRequest();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() throws Exception { server.shutdown(); }

    @Test
    public void offlineNoticeOnlyWhenOffline() {
        // Counting the toasts first keeps any toast from the setup reply out of the comparison.
        int toasts = ShadowToast.shownToastCount();
        // The shadow connectivity service still reports an active network here, so this broadcast
        // must add no toast.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(toasts, ShadowToast.shownToastCount());
        // A null active network is what the receiver must treat as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Requires the newest dialog to be showing, with each given text in exactly one view. It then
     * clicks the view of the last text; the dialog must close, and the activity the screen started
     * is returned.
     */
    private Intent dialogOpens(Intent broadcast, String... shown) {
        app.sendBroadcast(broadcast);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        ArrayList<View> found = new ArrayList<>();
        for (String text : shown) {
            found.clear();
            d.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            // The text is the failure message, naming which label was missing or repeated.
            assertEquals(text, 1, found.size());
        }
        found.get(0).performClick();
        assertFalse(d.isShowing());
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void pushBroadcastShowsNewCustomerDialog() {
        // Open is the last text, so it is the one clicked; the started intent must target
        // NotificationActivity.
        Intent open = dialogOpens(new Intent("OPEN_NEW_ACTIVITY"), "New customer update", "Later", "Open");
        assertEquals(NotificationActivity.class.getName(), open.getComponent().getClassName());
    }
}
