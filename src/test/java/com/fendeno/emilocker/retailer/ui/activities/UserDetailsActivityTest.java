/*
 * Robolectric tests of the customer-details screen and its two ways in. An AllUserModel passed in
 * the userData extra is shown without any request to the server. A push intent carrying userId and
 * userImei makes the screen post a form to the mock server of the TestSupport.Portal rule and show
 * the first record of the reply. Both paths must fill the same ten views with the text in SHOWN.
 * Error replies must end in toasts, and the session-code cases are left to
 * Portal.assertSessionCodes.
 */
package com.fendeno.emilocker.retailer.ui.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.fendeno.emilocker.retailer.R;
import com.fendeno.emilocker.retailer.TestSupport;
import com.fendeno.emilocker.retailer.data.models.AllUserModel;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The customer from the "userData" extra, or fetched with SingleUser for a push's id and IMEI. */
@RunWith(RobolectricTestRunner.class)
public class UserDetailsActivityTest {
    /**
     * One customer record, used both as the extra and as the single element of the fetched data
     * array; it has no second IMEI field.
     */
    private static final String USER = "{\"id\":\"101\",\"name\":\"Ravi Kumar\",\"mobile\":\"9000000101\",\"imei\":\"3511\",\"model\":\"A15\","
            + "\"mobile_amount\":\"12000\",\"down_payment\":\"2000\",\"processing_fee\":\"1000\",\"emi_duration\":\"5\",\"amount_paid\":\"4400\",\"emi_date\":\"2026-01-10\"}";
    @Rule
    public final TestSupport.Portal portal = new TestSupport.Portal();
    /**
     * The extras a notification tap carries; the request body checked below shows them sent as
     * imei and id.
     */
    private final Intent push = new Intent().putExtra("userId", "101").putExtra("userImei", "3511");

    /**
     * Reads these ten views in this order, in the format SHOWN spells out.
     */
    private static String shown(UserDetailsActivity screen) {
        return TestSupport.Portal.texts(screen, R.id.user_details_name, R.id.user_details_mobile, R.id.user_details_imei, R.id.user_details_imei2,
                R.id.user_details_model, R.id.user_details_total, R.id.user_details_installment, R.id.user_details_paid, R.id.user_details_next_due, R.id.user_details_balance);
    }

    /**
     * The figures fit the record: 12000 − 2000 + 1000 = 11,000 total, 11,000 / 5 = 2,200 a month,
     * 4400 / 2200 = 2 paid, 11,000 − 4,400 = 6,600 left, and the due date is two months after
     * emi_date; the missing IMEI 2 shows a dash.
     */
    private static final String SHOWN = "Name: Ravi Kumar|Mobile: 9000000101|IMEI 1: 3511|IMEI 2: \u2014|Model: A15|Total amount: \u20B911,000|"
            + "Installment: \u20B92,200|Installments paid: 2/5|Next due: 10 Mar 2026|Balance: \u20B96,600|";

    /**
     * Starts the pushed screen against the given reply; a null reply is expected to end in the
     * network-error toast.
     */
    private String toastFor(String reply) throws Exception {
        portal.start(UserDetailsActivity.class, push, reply, R.id.user_details_container);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void showsTheCustomerOfTheExtraOrFetchesThePushedOne() throws Exception {
        Intent extra = new Intent(RuntimeEnvironment.getApplication(), UserDetailsActivity.class).putExtra("userData", new Gson().fromJson(USER, AllUserModel.class));
        UserDetailsActivity screen = Robolectric.buildActivity(UserDetailsActivity.class, extra).setup().get();
        assertEquals(SHOWN, shown(screen));
        assertEquals("Customer details", screen.getTitle().toString());
        // A request count of zero shows that the extra path never calls the server.
        assertEquals(0, portal.server.getRequestCount());

        screen = portal.start(UserDetailsActivity.class, push, "{\"code\":200,\"data\":[" + USER + "]}", R.id.user_details_container);
        // The field order is pinned as well; shop_id 42 and token tok-42 come from the session the
        // Portal setup provides, not from the intent.
        assertEquals("imei=3511&shop_id=42&id=101&login_token=tok-42", portal.body);
        assertEquals(SHOWN, shown(screen));
    }

    @Test
    public void errorReplies() throws Exception {
        // A 406 code inside the JSON body maps to the not-found toast.
        assertEquals("Customer not found", toastFor("{\"code\":406}"));
        assertEquals("Network error, try again", toastFor(null));
        portal.assertSessionCodes(UserDetailsActivity.class, push, R.id.user_details_container);
    }
}
