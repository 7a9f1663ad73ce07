/*
 * Checks that the dashboard starts the right screen for each button and for the enrolment routes,
 * and how it handles banners. The opened helper turns the next started intent into a short label
 * such as AllUsersActivity:Lock, so one table of buttons and labels can be checked in a loop.
 * Enrolment is reached in three ways: open_enroll at launch, an add-customer result carrying
 * enrol_now, and a new intent with open_enroll. The banner test reads the /banners reply, taps
 * both entries, then relaunches after the server is shut down to see the strip hidden.
 */
package com.fendeno.emilocker.retailer.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.fendeno.emilocker.retailer.R;
import com.fendeno.emilocker.retailer.TestSupport;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The hub opens the screens, shows the banners, and routes open_enroll and enrol_now to enrolment. */
@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {
    /**
     * Local portal server, restarted for each test; the banner test shuts it down midway to force
     * a failed fetch.
     */
    MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.portal();
        TestSupport.storeSession(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Clicks the button unless the id is 0, which only reads a launch already made. It returns the
     * class name after the last dot, plus a colon and the first of the surface, type or chip
     * extras that is set, for example ExtlockEnrollActivity:dlc.
     */
    private static String opened(Activity a, int buttonId) {
        if (buttonId != 0) a.findViewById(buttonId).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        String extra = i.getStringExtra("surface") != null ? i.getStringExtra("surface")
                : i.getStringExtra("type") != null ? i.getStringExtra("type") : i.getStringExtra("chip");
        return i.getComponent().getShortClassName().replaceAll(".*\\.", "") + (extra == null ? "" : ":" + extra);
    }

    @Test
    public void opensEveryScreenAndEnrolment() throws Exception {
        // An empty banner list answers the banner request the dashboard makes on launch.
        server.enqueue(new MockResponse().setBody("[]"));
        ActivityController<DashboardActivity> c = Robolectric.buildActivity(DashboardActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DashboardActivity.class).putExtra("open_enroll", true)).setup();
        DashboardActivity d = c.get();
        // Launching with open_enroll starts enrolment right away, with surface dlc.
        assertEquals("ExtlockEnrollActivity:dlc", opened(d, 0));
        // ids and want are parallel arrays: each button must start the screen listed at the same
        // index, with its extra.
        int[] ids = {R.id.dashboard_customers_all, R.id.dashboard_customers_locked, R.id.dashboard_customers_unlocked,
                R.id.dashboard_customers_due, R.id.dashboard_customers_inactive, R.id.dashboard_enrol_android,
                R.id.dashboard_enrol_iphone, R.id.dashboard_sold_devices, R.id.dashboard_sim_alerts,
                R.id.dashboard_sell_warranty, R.id.dashboard_ocr_scan, R.id.dashboard_notifications, R.id.dashboard_account};
        String[] want = {"AllUsersActivity", "AllUsersActivity:Lock", "AllUsersActivity:Unlock", "AllUsersActivity:due",
                "AllUsersActivity:notactive", "ExtlockEnrollActivity:dlc", "ExtlockEnrollActivity:ios", "SoldDeviceActivity",
                "SimAlertsActivity", "SellWarrantyActivity", "OcrScanActivity", "NotificationActivity", "AccountActivity"};
        for (int k = 0; k < ids.length; k++) assertEquals(want[k], opened(d, ids[k]));

        d.findViewById(R.id.dashboard_add_customer).performClick();
        Intent add = shadowOf(d).getNextStartedActivity();
        assertEquals(AddCustomerActivity.class.getName(), add.getComponent().getClassName());
        // A plain OK result from adding a customer starts nothing; only a result carrying
        // enrol_now moves on to enrolment.
        shadowOf(d).receiveResult(add, Activity.RESULT_OK, new Intent());
        assertEquals(null, shadowOf(d).getNextStartedActivity());
        shadowOf(d).receiveResult(add, Activity.RESULT_OK, new Intent().putExtra("enrol_now", true));
        assertEquals("ExtlockEnrollActivity:dlc", opened(d, 0));
        // The customer list brings this screen forward with open_enroll.
        c.newIntent(new Intent(d, DashboardActivity.class).putExtra("open_enroll", true));
        assertEquals("ExtlockEnrollActivity:dlc", opened(d, 0));
    }

    @Test
    public void bannersShowATapOpensTheLinkAndFailureHidesThem() throws Exception {
        // The first banner has an image and a link; the second has an empty link, so tapping it
        // must start nothing.
        server.enqueue(new MockResponse().setBody("[{\"image_url\":\"" + server.url("/b1.png")
                + "\",\"link_url\":\"https://offers.example/emi\"},{\"link_url\":\"\"}]"));
        server.enqueue(new MockResponse().setResponseCode(404));
        DashboardActivity d = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        ViewGroup banners = d.findViewById(R.id.dashboard_banners);
        TestSupport.idleUntil(() -> banners.getChildCount() > 0);
        assertEquals("/banners", server.takeRequest().getPath());
        assertEquals(View.VISIBLE, banners.getVisibility());
        assertEquals(2, banners.getChildCount());
        banners.getChildAt(1).performClick();
        assertEquals(null, shadowOf(d).getNextStartedActivity());
        banners.getChildAt(0).performClick();
        Intent view = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://offers.example/emi", view.getDataString());

        // With the server gone, a fresh dashboard's banner request fails and the strip ends up
        // hidden.
        server.shutdown();
        View strip = Robolectric.buildActivity(DashboardActivity.class).setup().get().findViewById(R.id.dashboard_banners);
        TestSupport.idleUntil(() -> strip.getVisibility() == View.GONE);
        assertEquals(View.GONE, strip.getVisibility());
    }
}
