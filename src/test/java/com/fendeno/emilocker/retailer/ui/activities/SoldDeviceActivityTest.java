/*
 * Tests the sold devices screen over the portal rule's mock server. Each open starts the screen
 * with one reply, after which the test reads the card list, the empty view and the list's alpha.
 * The first test also follows the add-device button into AddCustomerActivity and feeds back an OK
 * result with enrol_now set, which must start the enrolment screen with the "dlc" surface. The
 * recycled-card test binds one holder to two users to show every field is overwritten.
 */
package com.fendeno.emilocker.retailer.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import app.ui.adapter.UserCardAdapter;

import com.fendeno.emilocker.retailer.R;
import com.fendeno.emilocker.retailer.TestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sold devices as UserCardAdapter cards, the empty view, error codes, the add-device button and its enrol-now result. */
@RunWith(RobolectricTestRunner.class)
public class SoldDeviceActivityTest {
    @Rule
    public final TestSupport.Portal portal = new TestSupport.Portal();
    private SoldDeviceActivity screen;

    private void open(String reply) throws Exception {
        screen = portal.start(SoldDeviceActivity.class, new Intent(), reply, R.id.deviceList);
    }

    private int empty() {
        return screen.findViewById(R.id.emptyView).getVisibility();
    }

    @Test
    public void listsSoldDevicesAndOpensAddDevice() throws Exception {
        open("{\"code\":200,\"data\":[{\"name\":\"Ravi\",\"imei\":\"3511\",\"model\":\"A15\",\"added_date\":\"2026-03-05 14:30:00\"},"
                + "{\"name\":\"Sita\",\"imei\":\"3512\",\"model\":\"Redmi 13\",\"added_date\":\"2026-03-06 09:05:00\"}]}");
        // The list request carries the stored shop id and token, with every other filter sent
        // blank.
        assertEquals("shop_id=42&is_lock=&isDeleted=&id=&login_token=tok-42&oder_by_column=&with_ext=", portal.body);
        ViewGroup cards = screen.findViewById(R.id.deviceList);
        assertEquals(2, cards.getChildCount());
        // The second card shows its full date-time reformatted with month name, weekday and a
        // 12-hour clock.
        assertEquals("User Name: Sita|IMEI 1: 3512|Redmi 13|Added Date: 06 March 2026, Friday,09:05 AM|", TestSupport.Portal.texts(
                cards.getChildAt(1), R.id.nameText, R.id.imeiText, R.id.deviceModelText, R.id.addedDateText));
        // With cards present, the empty view is hidden.
        assertEquals(View.GONE, empty());
        screen.findViewById(R.id.Fab_mob).performClick();
        Intent add = shadowOf(screen).getNextStartedActivity();
        assertEquals(AddCustomerActivity.class.getName(), add.getComponent().getClassName());
        // The result is paired with the captured AddCustomerActivity intent, so it reaches the
        // screen's result handler.
        shadowOf(screen).receiveResult(add, Activity.RESULT_OK, new Intent().putExtra("enrol_now", true));
        Intent enrol = shadowOf(screen).getNextStartedActivity();
        // The class name and the surface extra are joined, so one assertion checks both.
        assertEquals(ExtlockEnrollActivity.class.getName() + ":dlc", enrol.getComponent().getClassName() + ":" + enrol.getStringExtra("surface"));
    }

    @Test
    public void cardShowsAnyDateAndARecycledCardKeepsNothing() throws Exception {
        // The first user has an empty date, the second only an empty name.
        open("{\"code\":200,\"data\":[{\"name\":\"Ravi\",\"imei\":\"3511\",\"model\":\"A15\",\"added_date\":\"\"},{\"name\":\"\"}]}");
        ViewGroup cards = screen.findViewById(R.id.deviceList);
        // An empty date leaves "Added Date: " with nothing after it; the second user gives four
        // empty fields.
        String[] shown = {"User Name: Ravi|IMEI 1: 3511|A15|Added Date: |", "||||"};
        UserCardAdapter.UserCardViewHolder recycled = screen.deviceAdapter.onCreateViewHolder(cards, 0);
        for (int i = 0; i < 2; i++) {
            screen.deviceAdapter.onBindViewHolder(recycled, i); // scrolled: the card is reused for the next user
            assertEquals(shown[i], TestSupport.Portal.texts(recycled.itemView, R.id.nameText, R.id.imeiText, R.id.deviceModelText, R.id.addedDateText));
        }
    }

    @Test
    public void emptyListErrorCodesAndNetworkFailure() throws Exception {
        open("{\"code\":200,\"data\":[]}");
        assertEquals(View.VISIBLE, empty());
        // A 406 reply also shows the empty view.
        open("{\"code\":406}");
        assertEquals(View.VISIBLE, empty());
        assertTrue(portal.pull(screen, R.id.deviceListSwiperefresh, null));
        // After the failed pull the list is not left dimmed, and the same holds after an HTTP
        // error below.
        assertEquals(1f, screen.findViewById(R.id.deviceList).getAlpha(), 0f);
        open(TestSupport.Portal.HTTP_ERROR);
        assertEquals(1f, screen.findViewById(R.id.deviceList).getAlpha(), 0f);
        // The shared helper checks the session-ending reply codes for this screen too.
        portal.assertSessionCodes(SoldDeviceActivity.class, new Intent(), R.id.deviceList);
    }
}
