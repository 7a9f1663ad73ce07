/*
 * Covers the customer list screen across its modes against a canned portal reply. Each test starts
 * the screen through the Portal rule with one intent extra and one JSON reply, built from the user
 * and reply helpers, and checks both the form body the screen sent and what it shows: chip counts,
 * rows after filtering or search, titles and summaries. clickRow narrows the list by search text
 * and returns the intent the tapped row started. The due-mode test works with dates relative to
 * today, so its expected strings are formatted at run time. The last test covers error replies,
 * pull-to-refresh and the shared session-code checks.
 */
package com.fendeno.emilocker.retailer.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;


import com.fendeno.emilocker.retailer.R;
import com.fendeno.emilocker.retailer.TestSupport;
import com.fendeno.emilocker.retailer.data.models.AllUserModel;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Customers per type, chips with counts, search, due mode, details, error codes. */
@RunWith(RobolectricTestRunner.class)
public class AllUsersActivityTest {

    /**
     * Rule that sets up the local portal and session for each test; start and pull send one reply,
     * and the form body the screen sent is read back from portal.body.
     */
    @Rule
    public final TestSupport.Portal portal = new TestSupport.Portal();
    private AllUsersActivity screen;

    /**
     * Builds one customer JSON object; imei is 35 followed by the id, and extra is spliced in raw,
     * so callers add fields with a leading comma.
     */
    private static String user(String id, String name, String lock, String deleted, String extra) {
        return "{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"imei\":\"35" + id + "\",\"is_lock\":\"" + lock
                + "\",\"isDeleted\":\"" + deleted + "\"" + extra + "}";
    }

    private static String reply(String... users) {
        return "{\"code\":200,\"data\":[" + String.join(",", users) + "]}";
    }

    /**
     * Starts the screen with one intent extra and one queued reply, then returns the request body.
     * An unused key such as none gives the default mode.
     */
    private String open(String key, String value, String reply) throws Exception {
        screen = portal.start(AllUsersActivity.class, new Intent().putExtra(key, value), reply, R.id.recyclerViewAllUsers);
        return portal.body;
    }

    private ViewGroup list() {
        return screen.findViewById(R.id.recyclerViewAllUsers);
    }

    /**
     * Filters by search text, waits until exactly one row is left, taps it and returns the intent
     * the tap started.
     */
    private Intent clickRow(String search) throws Exception {
        ((EditText) screen.findViewById(R.id.emiSearchEt)).setText(search);
        TestSupport.idleUntil(() -> list().getChildCount() == 1);
        list().getChildAt(0).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void allCustomersChipsSearchAndDetails() throws Exception {
        // With no type given, the request leaves is_lock, isDeleted and id blank, orders by
        // isDeleted and asks for with_ext=1.
        assertEquals("shop_id=42&is_lock=&isDeleted=&id=&login_token=tok-42&oder_by_column=isDeleted&with_ext=1",
                open("none", "", reply(user("101", "Ravi", "1", "0", ""), user("102", "Sita", "0", "0", ",\"added_date\":\""
                        + new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date()) + "\""),
                        user("103", "Old", "0", "1", ""), user("104", "Ext", "0", "0", ",\"surface\":\"dlc\""))));
        // Of the four users, 103 is deleted and is left out of All 3. Unlocked 2 counts 102 and
        // 104, Locked 1 counts 101, Deleted 1 counts 103, and Added today 1 counts 102, whose
        // added_date is today.
        assertEquals("All 3|Unlocked 2|Locked 1|Deleted 1|Added today 1|Due in 7 days 0|Closed 0|", TestSupport.Portal.texts(screen, R.id.dashboardEmiAll,
                R.id.dashboardEmiLocker, R.id.dashboardEmiOverdue, R.id.dashboardEmiOffline, R.id.dashboardEmiActive, R.id.dashboardEmiNew, R.id.dashboardEmioldDevice));
        assertEquals(3, list().getChildCount());
        // The fourth chip, labelled Deleted, narrows the list to user 103; tapping All restores
        // all three rows before the searches.
        screen.findViewById(R.id.dashboardEmiOffline).performClick();
        assertEquals(1, list().getChildCount());
        screen.findViewById(R.id.dashboardEmiAll).performClick();

        // The search sita matches Sita regardless of case, and the row opens UserDetailsActivity
        // with the id, imei 35102 and the whole model.
        Intent details = clickRow("sita");
        assertEquals(UserDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("102/35102/Sita", details.getStringExtra("userId") + "/" + details.getStringExtra("userImei") + "/"
                + ((AllUserModel) details.getSerializableExtra("userData")).getName());
        // User 104 carries surface dlc, so its row opens ExtlockDetailActivity instead.
        Intent ext = clickRow("104");
        assertEquals(ExtlockDetailActivity.class.getName(), ext.getComponent().getClassName());
        assertEquals("104", ((AllUserModel) ext.getSerializableExtra("userData")).getId());
    }

    @Test
    public void lockedAndUnlockedTypesSendTheirFlags() throws Exception {
        // Lock sends is_lock=1 and Unlock sends is_lock=0, both with isDeleted=0 and no ordering
        // column, and each sets the screen title.
        assertEquals("shop_id=42&is_lock=1&isDeleted=0&id=&login_token=tok-42&oder_by_column=&with_ext=1",
                open("type", "Lock", reply(user("101", "Ravi", "1", "0", ""))));
        assertEquals("Locked", screen.getTitle().toString());
        assertEquals("shop_id=42&is_lock=0&isDeleted=0&id=&login_token=tok-42&oder_by_column=&with_ext=1", open("type", "Unlock", reply()));
        assertEquals("Unlocked", screen.getTitle().toString());
    }

    @Test
    public void dueModeSummarisesTheChosenDay() throws Exception {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH), shown = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
        Calendar cal = Calendar.getInstance();
        // Both customers owe 12000 over 6 instalments; only their first EMI dates differ.
        String today = shown.format(cal.getTime()), loan = ",\"mobile_amount\":\"12000\",\"emi_duration\":\"6\",\"emi_date\":\"";
        String dueToday = user("101", "Due", "0", "0", loan + day.format(cal.getTime()) + "\"");
        // Late's first EMI date is 65 days back, so by today at least one of its instalments is
        // past.
        cal.add(Calendar.DAY_OF_MONTH, -65);
        open("chip", "due", reply(dueToday, user("102", "Late", "0", "0", loan + day.format(cal.getTime()) + "\"")));
        // Due mode hides the search bar.
        assertEquals(View.GONE, screen.findViewById(R.id.emiSearchMain).getVisibility());
        // By default the date chip names today, and the overdue summary counts only Late, because
        // Due's first instalment falls on today itself.
        assertEquals("\uD83D\uDCC5  Today \u00B7 " + today + "|1 customer(s) with overdue installments as of " + today + "|",
                TestSupport.Portal.texts(screen, R.id.chipDueDate, R.id.dueTopSummary));
        // The instalment chip switches the summary to instalments falling on the chosen day, which
        // today is only Due's first.
        screen.findViewById(R.id.chipDueInst).performClick();
        assertEquals("1 installment(s) due on " + today + "|", TestSupport.Portal.texts(screen, R.id.dueTopSummary));

        screen.findViewById(R.id.chipDueDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // 66 days forward from 65 days back lands on tomorrow.
        cal.add(Calendar.DAY_OF_MONTH, 66);
        picker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the posted date callback, so the chips and the summary refresh before they are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        String tomorrow = shown.format(cal.getTime());
        // For tomorrow no instalment falls due, and the chip drops the Today label.
        assertEquals("\uD83D\uDCC5  " + tomorrow + "|0 installment(s) due on " + tomorrow + "|", TestSupport.Portal.texts(screen, R.id.chipDueDate, R.id.dueTopSummary));
        // As of tomorrow both first EMI dates are past, so both customers count as overdue and
        // both rows show.
        screen.findViewById(R.id.chipDueOvd).performClick();
        assertEquals("2 customer(s) with overdue installments as of " + tomorrow + "|", TestSupport.Portal.texts(screen, R.id.dueTopSummary));
        assertEquals(2, list().getChildCount());
    }

    @Test
    public void errorCodesAndPullToRefresh() throws Exception {
        // A 406 reply shows the empty view with its message and hides the list.
        open("none", "", "{\"code\":406}");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.emptyView).getVisibility());
        assertEquals(View.GONE, list().getVisibility());
        assertEquals("No customers found.|", TestSupport.Portal.texts(screen, R.id.messageEmptyList));
        // Neither a null reply nor an HTTP error leaves the list dimmed: its alpha is back at 1
        // after each failed refresh.
        for (String failed : new String[]{null, TestSupport.Portal.HTTP_ERROR}) {
            assertTrue(portal.pull(screen, R.id.swipeToRefreshAllUsers, failed));
            assertEquals(1f, list().getAlpha(), 0f);
        }
        // A 200 without data is accepted; after the next refresh brings one user, the list is
        // shown again and the empty view hidden.
        assertTrue(portal.pull(screen, R.id.swipeToRefreshAllUsers, "{\"code\":200}"));
        assertTrue(portal.pull(screen, R.id.swipeToRefreshAllUsers, reply(user("101", "Ravi", "0", "0", ""))));
        assertEquals(View.VISIBLE, list().getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.emptyView).getVisibility());
        // Reuses TestSupport's shared session-code assertions on a fresh launch of this screen and
        // list.
        portal.assertSessionCodes(AllUsersActivity.class, new Intent(), R.id.recyclerViewAllUsers);
    }
}
