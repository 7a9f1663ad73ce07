/*
 * Drives ExtlockDetailActivity in Robolectric against a MockWebServer portal and checks both what
 * the screen shows and the exact request each action sends. A dispatcher answers every
 * extlockSingle refresh from the shared field single and every other call from the shared field
 * reply, so a test changes the next server answer by assigning one of them. Helpers find views by
 * visible text or hint in the frontmost dialog or the activity, tap the nearest clickable
 * ancestor, and fill or confirm dialogs. act skips refresh requests to reach the action request,
 * compares its JSON body and returns the resulting toast.
 */
package com.fendeno.emilocker.retailer.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendeno.emilocker.retailer.R;
import com.fendeno.emilocker.retailer.TestSupport;
import com.fendeno.emilocker.retailer.data.models.AllUserModel;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.util.concurrent.TimeUnit;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Tabs from the passed customer refreshed by extlockSingle; each action's JSON body on DLC and iOS; server errors; removal. */
@RunWith(RobolectricTestRunner.class)
public class ExtlockDetailActivityTest {
    /**
     * Left without its closing brace so a test can append fields, such as loan data, before
     * closing it; the iOS record below is complete. Quotes are single here and become double
     * quotes in the dispatcher.
     */
    private static final String DLC = "{'name':'Ravi','mobile':'9123456780','reg_num':'DLC-77','surface':'dlc'";
    private static final String IOS = "{'name':'Meena','mobile':'9000000001','reg_num':'IOS-9','surface':'ios','serial_no':'F2LX','is_lock':'1'}";
    private MockWebServer server;
    /**
     * Written on the test thread and read on the server's dispatcher thread, hence volatile; it is
     * the record the next extlockSingle reply wraps.
     */
    private volatile String single;
    /**
     * The answer for every path other than extlockSingle; tests swap it for an error or a dropped
     * connection and then back to an empty object.
     */
    private volatile MockResponse reply = new MockResponse().setBody("{}");
    private Activity a;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.portal();
        TestSupport.storeSession(RuntimeEnvironment.getApplication());
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                // For example, single set to DLC plus "}" produces {"data":[{"name":"Ravi",...}]},
                // since every single quote becomes a double quote.
                return r.getPath().endsWith("extlockSingle") ? new MockResponse().setBody("{\"data\":[" + single.replace('\'', '"') + "]}") : reply;
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void start(String passed, String fresh, String query) throws Exception {
        single = fresh;
        // Set before the activity is built so the refresh fired during setup already sees the
        // fresh record.
        a = Robolectric.buildActivity(ExtlockDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ExtlockDetailActivity.class).putExtra("userData", new Gson().fromJson(passed, AllUserModel.class))).setup().get();
        // The first request is the form-encoded refresh; the session prefix comes from
        // storeSession and the query names the device and surface.
        assertEquals("shop_id=42&login_token=tok-42&" + query, server.takeRequest().getBody().readUtf8());
        String name = new Gson().fromJson(fresh, AllUserModel.class).getName();
        // In the DLC test the fresh name ("Ravi K") differs from the passed one ("Ravi"), so
        // waiting for it proves the screen repainted from the refresh rather than from the intent
        // extra.
        TestSupport.idleUntil(() -> name.equals(((TextView) a.findViewById(R.id.userName)).getText().toString()));
    }

    private View root() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A dismissed dialog can still be the latest one, so isShowing decides whether searches go
        // to it or back to the activity.
        return d != null && d.isShowing() ? d.getWindow().getDecorView() : a.getWindow().getDecorView();
    }

    /** The first visible TextView whose text starts with the given one (an EditText by its hint). */
    static TextView find(View v, String text) {
        // A hidden view ends the search for its whole subtree, so text on a collapsed tab never
        // matches.
        if (v.getVisibility() != View.VISIBLE) return null;
        // EditTexts match on the exact hint and other TextViews on a text prefix. The first match
        // in depth-first child order wins, so a short label such as "Edit" or "Add" hits the
        // earliest view that starts with it.
        if (v instanceof EditText ? text.equals(String.valueOf(((EditText) v).getHint()))
                : v instanceof TextView && ((TextView) v).getText().toString().startsWith(text)) return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    private boolean shows(String text) {
        return find(root(), text) != null;
    }

    private void tap(String text) {
        View v = find(root(), text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        // Idling the main looper runs whatever the click posted, such as showing a dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void type(String hint, String text) {
        find(root(), hint).setText(text);
    }

    static void save(Dialog d) {
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void save() {
        save(ShadowDialog.getLatestDialog());
    }

    /** Picks the date in the open date picker. */
    static void pickDate(int y, int m, int d) {
        // The month is zero-based as in DatePicker, so pickDate(2025, 0, 5) yields 2025-01-05.
        DatePickerDialog p = (DatePickerDialog) ShadowDialog.getLatestDialog();
        p.updateDate(y, m, d);
        save(p);
    }

    /** Runs the trigger, checks the action's path and JSON body (past the reloads), returns the toast. */
    private String act(Runnable trigger, String path, String json) throws Exception {
        // Reset so that the wait below sees only a toast raised by this action.
        ShadowToast.reset();
        trigger.run();
        RecordedRequest r;
        // An action is often followed by a refresh, which may reach the server first, so refresh
        // requests are drained until the action request arrives, waiting at most 5 seconds for
        // each.
        do r = server.takeRequest(5, TimeUnit.SECONDS); while (r.getPath().endsWith("extlockSingle"));
        assertEquals("/Retailer/" + path, r.getPath());
        // Parsing both sides compares JSON trees, so key order and quote style do not matter but
        // types do: shop_id must be the number 42, not a string. The json argument needs no
        // leading comma.
        assertEquals(JsonParser.parseString("{'shop_id':42,'login_token':'tok-42'," + json + "}"), JsonParser.parseString(r.getBody().readUtf8()));
        TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private String act(String row, String path, String json) throws Exception {
        return act(() -> tap(row), path, json);
    }

    @Test
    public void dlcTabsEditsLoanPaymentControlsAndUnregister() throws Exception {
        start(DLC + "}", DLC.replace("Ravi", "Ravi K") + "}", "reg_num=DLC-77&surface=dlc");
        assertTrue(shows("DLC-77") && shows("UNLOCKED") && shows("No loan added yet"));
        tap("Edit");
        type("Customer name", "Ravi Kumar");
        // Customer and loan calls name the device deviceRegNum; the DLC control calls further down
        // use deviceRegistrationNumber instead.
        String dev = "'surface':'dlc','deviceRegNum':'DLC-77'";
        assertEquals("Customer updated", act(this::save, "extlockUpdateCustomer", dev + ",'customerName':'Ravi Kumar','customerMobile':'9123456780'"));
        tap("Installments");
        assertTrue(shows("No loan yet") && !shows("Customer"));
        tap("Details");
        tap("Add");
        // Saving the empty loan form only raises a validation toast and sends nothing.
        save();
        assertEquals("Enter amount, instalments and first EMI date", ShadowToast.getTextOfLatestToast());
        tap("Add");
        Dialog loan = ShadowDialog.getLatestDialog();
        // The comma in "12,000" is stripped, which gives productPrice 12000.
        type("Device / loan amount", "12,000");
        type("Down payment", "2000");
        type("Processing fee", "500");
        type("Number of instalments", "3");
        tap("First EMI date (YYYY-MM-DD)");
        pickDate(2025, 0, 5);
        // Set before saving so the refresh that follows returns the loan, with amount_paid equal
        // to one instalment.
        single = DLC + ",'mobile_amount':'12000','down_payment':'2000','processing_fee':'500','emi_duration':'3','emi_date':'2025-01-05','amount_paid':'3500'}";
        // balanceAmount is price minus down payment plus fee, 12000 - 2000 + 500 = 10500, and
        // perMonthEmi is 10500 / 3 = 3500.
        assertEquals("Loan saved", act(() -> save(loan), "extlockEmiAdd", dev + ",'deviceId':'DLC-77','loanNo':'DLC-77','productPrice':12000,"
                + "'downPayment':2000,'otherCharges':500,'balanceAmount':10500,'tenure':3,'tenureType':'MONTHLY','totalEmiAmount':10500,"
                + "'perMonthEmi':3500,'dueDate':'2025-01-05'"));
        TestSupport.idleUntil(() -> shows("Financed"));
        assertTrue(shows("₹3,500 × 3"));
        tap("Installments");
        assertTrue(shows("₹3,500   (1/3)") && shows("EMI 3  •  ₹3,500"));
        tap("Record payment");
        type("Amount received", "1,000");
        // Both amount and paidAmount carry the typed 1,000 as the number 1000.
        assertEquals("Payment recorded", act(this::save, "extlockEmiPay", dev + ",'deviceId':'DLC-77','amount':1000,'paidAmount':1000"));

        tap("Options");
        dev = "'surface':'dlc','deviceRegistrationNumber':'DLC-77'";
        // DLC actions are numeric codes: 3 locks, 4 unlocks and 1 sends a notification.
        assertEquals("Lock sent", act("Lock device", "extlockDlcAction", dev + ",'action':3"));
        assertEquals("Unlock sent", act("Unlock device", "extlockDlcAction", dev + ",'action':4"));
        assertEquals("App lock sent", act("App lock (restrict apps)", "extlockDlcAppLock", dev + ",'applockFlag':1"));
        assertEquals("App unlock sent", act("App unlock", "extlockDlcAppLock", dev + ",'applockFlag':0"));
        assertEquals("Notification sent", act("Notify", "extlockDlcAction",
                dev + ",'action':1,'title':'Reminder','message':'Please clear your pending EMI.'"));
        // The temporary unlock takes its date from a picker; month 3 is April, so the body carries
        // 2025-04-01.
        assertEquals("Temporary unlock set", act(() -> { tap("Temporary unlock"); pickDate(2025, 3, 1); },
                "extlockDlcTempUnlock", dev + ",'extendedDate':'2025-04-01'"));
        // Locate is offered only on the iOS surface.
        assertFalse(shows("Locate device"));
        reply = new MockResponse().setResponseCode(400).setBody("{\"message\":\"Device offline\"}");
        // A failing status with a message body shows that message as the toast.
        assertEquals("Device offline", act("Lock device", "extlockDlcAction", dev + ",'action':3"));
        reply = new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START);
        // A dropped connection carries no message, so the generic failure text is shown.
        assertEquals("Action failed — try again", act("Lock device", "extlockDlcAction", dev + ",'action':3"));
        reply = new MockResponse().setBody("{}");
        tap("Unregister device");
        // Unregister asks for confirmation; save presses the dialog's positive button, and success
        // closes the screen.
        assertEquals("Device removed", act(this::save, "extlockDlcUnregister", dev));
        assertTrue(a.isFinishing());
    }

    @Test
    public void iosControlsLocateAndUninstall() throws Exception {
        // Without a userData extra the activity finishes during create.
        assertTrue(Robolectric.buildActivity(ExtlockDetailActivity.class).create().get().isFinishing());
        start(IOS, IOS, "reg_num=IOS-9&surface=ios");
        // is_lock '1' shows as LOCKED, and the serial number appears on iOS records.
        assertTrue(shows("LOCKED") && shows("F2LX") && shows("iPhone (iOS)   ·   9000000001"));
        tap("Options");
        // The lock row's icon, the first child of the label's parent, keeps its own colour with no
        // tint applied.
        assertNull(((ImageView) ((ViewGroup) find(root(), "Lock device").getParent()).getChildAt(0)).getColorFilter()); // own colour
        assertFalse(shows("Notify") || shows("Temporary unlock"));
        String dev = "'surface':'ios','deviceRegNum':'IOS-9'";
        // iOS sends the action as a word, LOCK, where DLC sends a number, and its app lock uses
        // flag instead of applockFlag.
        assertEquals("Lock sent", act("Lock device", "extlockIosAction", dev + ",'action':'LOCK'"));
        assertEquals("App lock sent", act("App lock (restrict apps)", "extlockIosAppLock", dev + ",'flag':1"));
        act("Locate device", "extlockIosLocation", dev);
        // The toast only starts with a fixed phrase, so both the wait and the check use a prefix.
        TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("Location requested"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Location requested"));
        reply = new MockResponse().setResponseCode(500).setBody("{\"message\":\"MDM busy\"}");
        tap("Uninstall (remove MDM)");
        // A failed uninstall shows a fixed text even though the body has a message, and the screen
        // stays open.
        assertEquals("Couldn't remove the device", act(this::save, "extlockIosUninstall", dev));
        assertFalse(a.isFinishing());
        reply = new MockResponse().setBody("{}");
        tap("Uninstall (remove MDM)");
        assertEquals("Device removed", act(this::save, "extlockIosUninstall", dev));
        assertTrue(a.isFinishing());
    }
}
