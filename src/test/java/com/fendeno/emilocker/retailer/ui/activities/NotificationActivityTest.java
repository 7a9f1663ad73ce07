/*
 * Drives the notification screen under Robolectric against the portal rule's mock server. Each
 * test starts the activity with one canned JSON reply, then checks the form body the screen posted
 * and the texts shown in the recycler's rows. A pull on the swipe-refresh view must send the same
 * request again and replace the list, so a reload is judged by the body, the row count and the
 * name in the first row. The recycled-row test binds one view holder twice to show that binding
 * overwrites every field instead of keeping the previous user's text.
 */
package com.fendeno.emilocker.retailer.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import app.ui.adapter.UserSimpleAdapter;

import com.fendeno.emilocker.retailer.R;
import com.fendeno.emilocker.retailer.TestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** allUsers as UserSimpleAdapter rows, reloaded by a downward pull; error codes. */
@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {
    @Rule
    public final TestSupport.Portal portal = new TestSupport.Portal();
    private NotificationActivity screen;

    /**
     * Builds a success reply holding exactly one user whose name is the only thing that varies, so
     * a reload can be told apart from the first load by the name alone.
     */
    private static String reply(String name) {
        return "{\"code\":200,\"data\":[{\"name\":\"" + name + "\",\"imei\":\"3511\",\"model\":\"A15\",\"added_date\":\"2026-03-05 14:30:00\"}]}";
    }

    private ViewGroup rows() {
        return screen.findViewById(R.id.notification_recycler);
    }

    /**
     * Reads the four texts of the first row, each followed by "|" as the expected strings show, so
     * an empty field leaves only its separator.
     */
    private String row() {
        return TestSupport.Portal.texts(rows().getChildAt(0), R.id.nameText, R.id.imeiText, R.id.deviceModelText, R.id.addedDateText);
    }

    @Test
    public void listsCustomersAndReloadsOnPull() throws Exception {
        screen = portal.start(NotificationActivity.class, new Intent(), reply("Ravi"), R.id.notification_recycler);
        // The list request carries the stored shop id and login token, with every other filter
        // sent blank.
        assertEquals("shop_id=42&is_lock=&isDeleted=&id=&login_token=tok-42&oder_by_column=&with_ext=", portal.body);
        assertEquals("Notification", screen.getTitle().toString());
        // A full date-time value is shown reformatted with the month name, the weekday and a
        // 12-hour clock.
        assertEquals("User Name: Ravi|IMEI 1: 3511|A15|Added Date: 05 March 2026, Thursday,02:30 PM|", row());
        assertTrue(portal.pull(screen, R.id.swipeRefresh, reply("Asha")));
        assertEquals("shop_id=42&is_lock=&isDeleted=&id=&login_token=tok-42&oder_by_column=&with_ext=", portal.body);
        // A single child after the reload shows the old row was replaced, not appended to.
        assertEquals(1, rows().getChildCount());
        assertTrue(row().startsWith("User Name: Asha|"));
    }

    @Test
    public void rowShowsAnyDateAndARecycledRowKeepsNothing() throws Exception {
        screen = portal.start(NotificationActivity.class, new Intent(), "{\"code\":200,\"data\":[{\"name\":\"Ravi\",\"imei\":\"3511\","
                + "\"model\":\"A15\",\"added_date\":\"2026-03-05\"},{\"name\":\"\"}]}", R.id.notification_recycler);
        // A date with no time part is shown exactly as received instead of being reformatted.
        assertEquals("User Name: Ravi|IMEI 1: 3511|A15|Added Date: 2026-03-05|", row());
        UserSimpleAdapter.UserSimpleViewHolder recycled = screen.adapter.onCreateViewHolder(rows(), 0);
        // Binding position 0 first fills the holder with the first user's values, so the next bind
        // has text it must clear.
        screen.adapter.onBindViewHolder(recycled, 0);
        screen.adapter.onBindViewHolder(recycled, 1); // scrolled: the row is reused for the user with no name
        // Four empty fields give "||||", so nothing from the previous bind survives on the reused
        // row.
        assertEquals("||||", TestSupport.Portal.texts(recycled.itemView, R.id.nameText, R.id.imeiText, R.id.deviceModelText, R.id.addedDateText));
    }

    @Test
    public void errorCodesAndNetworkFailure() throws Exception {
        screen = portal.start(NotificationActivity.class, new Intent(), "{\"code\":406}", R.id.notification_recycler);
        // A 406 reply leaves the list with no rows.
        assertEquals(0, rows().getChildCount());
        assertTrue(portal.pull(screen, R.id.swipeRefresh, null));
        // After the failed pull the list's alpha is back at 1, so it is not left dimmed.
        assertEquals(1f, rows().getAlpha(), 0f);
        // The shared helper checks the screen's handling of the session-ending reply codes.
        portal.assertSessionCodes(NotificationActivity.class, new Intent(), R.id.notification_recycler);
    }
}
