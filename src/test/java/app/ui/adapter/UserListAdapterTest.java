/*
 * Drives the customer list adapter inside a real RecyclerView, set up the way the list screen does
 * it. It uses five customers parsed from JSON and a fixed reference day. It then reads the names
 * of the laid-out rows to check each filter mode, the per-mode counts, text search, row binding
 * and clicks. Search and filter mode combine, and the rendered children reflect both.
 */
package app.ui.adapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fendeno.emilocker.retailer.R;
import com.fendeno.emilocker.retailer.TestSupport;
import com.fendeno.emilocker.retailer.data.models.AllUserModel;
import com.google.gson.Gson;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The customer rows of AllUsersActivity: filter modes, search, counts, binding, click. */
@RunWith(RobolectricTestRunner.class)
public class UserListAdapterTest {

    // Loans: price 11500 + fee 500 - down 2000 = 10 x 1000 monthly.
    private static final String LOAN = "'mobile_amount':'11500','processing_fee':'500','down_payment':'2000',"
            + "'emi_amount':'1000','emi_duration':'10','emi_frequency':'monthly','last_seen':'2024-05-01 10:00:00',";
    /**
     * Three days after the real current day, so customer 103's first instalment is always still
     * ahead when its overdue line is checked.
     */
    private static final String SOON = LocalDate.now().plusDays(3).toString();

    private final AllUserModel asha = user("'id':'101','name':'Asha Rao','mobile':'9000000001','imei':'351111111111111',"
            + "'imei2':'352222222222222','is_lock':'1','isDeleted':'0','installation_type':'New Device',"
            + "'emi_date':'2024-01-08','amount_paid':'2000'");
    private final AllUserModel ravi = user("'id':'102','name':'Ravi Kumar','mobile':'9000000002','is_lock':'0',"
            + "'installation_type':'Old Device','last_seen':'','emi_date':'2024-01-10','amount_paid':'0'");
    private final AllUserModel meena = user("'id':'103','name':'Meena Iyer','mobile':'9000000003','is_lock':'0',"
            + "'lock_pending':'1','emi_date':'" + SOON + "','amount_paid':'0'");
    private final AllUserModel gone = user("'id':'104','name':'Gone Away','mobile':'9000000004','isDeleted':'1',"
            + "'emi_date':'2024-01-08','amount_paid':'10000'");
    /**
     * Its mobile and closed status are padded with spaces; search and the closed badge still match
     * them.
     */
    private final AllUserModel closed = user("'id':'105','name':'Closed Twin','mobile':' 9000000001 ',"
            + "'loan_status':' Closed ','emi_date':'2024-01-08','amount_paid':'0'");

    private Activity activity;
    private RecyclerView list;
    private UserListAdapter adapter;
    private final List<AllUserModel> clicked = new ArrayList<>();

    /**
     * Gson reads this lenient single-quoted JSON. Each customer's fields follow the shared loan
     * fields, so a repeated key, such as 102's empty last_seen, replaces the shared value.
     */
    private static AllUserModel user(String fields) {
        return new Gson().fromJson("{" + LOAN + fields + "}", AllUserModel.class);
    }

    @Before
    public void joinAsAllUsersActivityDoes() {
        // A plain activity with the list layout is enough. The reference day is fixed so due
        // counts do not follow the clock.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.activity_all_user_list);
        list = activity.findViewById(R.id.recyclerViewAllUsers);
        list.setLayoutManager(new LinearLayoutManager(activity));
        List<AllUserModel> users = new ArrayList<>(List.of(asha, ravi, meena, gone, closed));
        adapter = new UserListAdapter(activity, users, clicked::add);
        list.setAdapter(adapter);
        Calendar ref = Calendar.getInstance();
        ref.set(2024, Calendar.MARCH, 8, 10, 0);
        adapter.setReferenceDate(ref.getTime());
        adapter.setFilterMode(0);
    }

    private TextView text(int row, int id) { return list.getChildAt(row).findViewById(id); }

    private String shown() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) s.append(text(i, R.id.nameText).getText()).append(';');
        return s.toString();
    }

    private String shownFor(int mode) {
        adapter.setFilterMode(mode);
        return shown();
    }

    private String search(String q) throws InterruptedException {
        boolean[] done = {false};
        // Filtering publishes its result asynchronously, so the listener's flag is awaited before
        // the rows are read.
        adapter.getFilter().filter(q, n -> done[0] = true);
        TestSupport.idleUntil(() -> done[0]);
        return shown();
    }

    @Test
    public void filterModesAndCounts() {
        // Mode 0 leaves out the deleted customer 104. Mode 3 shows only 104, and mode 6 shows 104
        // alongside the closed 105.
        assertEquals("Asha Rao;Ravi Kumar;Meena Iyer;Closed Twin;", shown());
        assertEquals("Ravi Kumar;Meena Iyer;Closed Twin;", shownFor(1));
        assertEquals("Asha Rao;", shownFor(2));
        assertEquals("Gone Away;", shownFor(3));
        assertEquals("Meena Iyer;", shownFor(5));
        assertEquals("Gone Away;Closed Twin;", shownFor(6));
        assertEquals("Ravi Kumar;", shownFor(7));
        assertEquals("Asha Rao;", shownFor(8));
        assertEquals("Ravi Kumar;", shownFor(9));
        assertEquals("Asha Rao;Ravi Kumar;", shownFor(10));
        assertEquals("Asha Rao;Ravi Kumar;Meena Iyer;", shownFor(11));
        assertEquals("Asha Rao;", shownFor(12));
        assertEquals("Ravi Kumar;", shownFor(13));
        // One count per mode, 0 to 13.
        assertArrayEquals(new int[]{4, 3, 1, 1, 0, 1, 2, 1, 1, 1, 2, 4, 1, 1}, adapter.countByFilter());
    }

    @Test
    public void searchMatchesDigitsAgainstIdImeisMobileAndElseTheName() throws InterruptedException {
        // Digit queries match the id, part of either IMEI, or the mobile once the query is
        // trimmed. Letters match the name without case, and a mix of digits and letters matches
        // nothing.
        assertEquals("Meena Iyer;", search("103"));
        assertEquals("Asha Rao;", search("35111"));
        assertEquals("Asha Rao;", search("352222"));
        assertEquals("Ravi Kumar;", search(" 9000000002 "));
        assertEquals("Ravi Kumar;", search("rAVI"));
        assertEquals("", search("Ravi1"));
        // Two customers share this mobile. The filter mode then narrows the search result, yet
        // that mode's count still covers all five customers.
        assertEquals("Asha Rao;Closed Twin;", search("9000000001"));
        assertEquals("Closed Twin;", shownFor(1));
        assertEquals(3, adapter.countByFilter()[1]);
    }

    @Test
    public void rowsShowTheCustomerStateAndAClickHandsItOn() {
        assertEquals(activity.getString(R.string.lock_locked), text(0, R.id.lockStatusBadge).getText().toString());
        assertEquals(activity.getString(R.string.badge_active), text(0, R.id.accountStatusBadge).getText().toString());
        // 2000 paid at 1000 each counts two instalments, and the total is price plus fee minus
        // down payment.
        assertEquals("2/10", text(0, R.id.installmentsText).getText().toString());
        assertEquals("₹10,000", text(0, R.id.totalAmountText).getText().toString());
        // Overdue days run from customer 102's first instalment day to the real current day, not
        // to the adapter's reference day.
        long days = ChronoUnit.DAYS.between(LocalDate.of(2024, 1, 10), LocalDate.now());
        assertEquals(View.VISIBLE, text(1, R.id.overdueText).getVisibility());
        assertEquals(activity.getString(R.string.overdue_days, days), text(1, R.id.overdueText).getText().toString());
        // With is_lock 0 and lock_pending set, the lock badge shows the unlock-pending text. Its
        // instalment three days ahead shows no overdue line.
        assertEquals(activity.getString(R.string.unlock_pending), text(2, R.id.lockStatusBadge).getText().toString());
        assertEquals(View.GONE, text(2, R.id.overdueText).getVisibility());
        assertEquals(View.GONE, text(3, R.id.overdueText).getVisibility());
        // In mode 0 row 3 is the closed customer 105, whose EMI badge reads closed even though
        // nothing is paid.
        assertEquals(activity.getString(R.string.emi_closed), text(3, R.id.emiStatusBadge).getText().toString());

        // A click hands the row's own model object to the listener.
        list.getChildAt(1).performClick();
        assertSame(ravi, clicked.get(0));

        // In the deleted mode the account badge says deleted and the lock badge is hidden, while
        // clicks still reach the listener.
        adapter.setFilterMode(3);
        assertEquals(activity.getString(R.string.badge_deleted), text(0, R.id.accountStatusBadge).getText().toString());
        assertEquals(View.GONE, text(0, R.id.lockStatusBadge).getVisibility());
        list.getChildAt(0).performClick();
        assertSame(gone, clicked.get(1));
    }
}
