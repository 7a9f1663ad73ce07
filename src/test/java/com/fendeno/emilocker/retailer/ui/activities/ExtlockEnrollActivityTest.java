/*
 * Drives ExtlockEnrollActivity for the dlc and ios surfaces against a MockWebServer portal whose
 * replies are queued one per request. The DLC flow loads brands on start, checks eligibility,
 * registers and adds a loan; the iOS flow skips brands and eligibility and needs a serial number
 * instead. Registration is refused until the required fields are filled, and the loan section
 * opens only once a registration number comes back, which then names the device in the loan body.
 * send queues a reply, taps a button and checks the request path and JSON body before returning
 * the toast.
 */
package com.fendeno.emilocker.retailer.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.fendeno.emilocker.retailer.R;
import com.fendeno.emilocker.retailer.TestSupport;
import com.google.gson.JsonParser;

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

/** External enrolment on the DLC and iOS surfaces: brands, eligibility, register, add loan. */
@RunWith(RobolectricTestRunner.class)
public class ExtlockEnrollActivityTest {
    /**
     * A format string whose %s is the loan number. Price 12000 minus down payment 2500 plus
     * charges 500 gives 10000, and 10000 over 3 months is 3333.33, sent as 3334 per month; the due
     * date is the one loanForm picks.
     */
    private static final String LOAN = ",'loanNo':'%s','productPrice':12000,'downPayment':2500,'otherCharges':500,"
            + "'balanceAmount':10000,'tenure':3,'tenureType':'MONTHLY','totalEmiAmount':10000,'perMonthEmi':3334,'dueDate':'2025-03-05'";
    private MockWebServer server;
    private Activity a;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.portal();
        TestSupport.storeSession(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void start(String surface, String title) {
        a = Robolectric.buildActivity(ExtlockEnrollActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ExtlockEnrollActivity.class).putExtra("surface", surface)).setup().get();
        assertEquals(title, ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
    }

    private void type(int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private String tap(int id) {
        // Validation toasts come straight from the click, so the latest toast is read at once with
        // no idling.
        ShadowToast.reset();
        a.findViewById(id).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private int shown(int id) {
        return a.findViewById(id).getVisibility();
    }

    /** Taps the button with the reply queued; checks the path and JSON body, returns the toast. */
    private String send(int id, MockResponse reply, String path, String json) throws Exception {
        // The reply must be queued before the tap, because the request may go out as soon as the
        // click runs.
        server.enqueue(reply);
        tap(id);
        RecordedRequest r = server.takeRequest();
        assertEquals("/Retailer/" + path, r.getPath());
        // The json argument starts with its own comma; bodies are compared as parsed JSON, so key
        // order is free but numbers must stay numbers.
        assertEquals(JsonParser.parseString("{'shop_id':42,'login_token':'tok-42'" + json + "}"), JsonParser.parseString(r.getBody().readUtf8()));
        TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static MockResponse reply(int code, String body) {
        return new MockResponse().setResponseCode(code).setBody(body);
    }

    private void loanForm() {
        type(R.id.priceInput, "12,000");
        type(R.id.downPaymentInput, "2500");
        type(R.id.otherChargesInput, "500");
        type(R.id.tenureInput, "3");
        // With every amount filled but no date, adding the loan is refused.
        assertEquals("Pick the first EMI date", tap(R.id.addLoanButton));
        a.findViewById(R.id.dateInput).performClick();
        // Month 2 is zero-based, so the first EMI date becomes 2025-03-05.
        ExtlockDetailActivityTest.pickDate(2025, 2, 5);
    }

    @Test
    public void dlcBrandsEligibilityRegisterAndLoan() throws Exception {
        // The two brands use different key pairs, brand_id/brand_name and id/name. Both must be
        // read, since Vivo's id 6 is later sent as brandId.
        server.enqueue(reply(200, "{\"data\":[{\"brand_id\":5,\"brand_name\":\"Samsung\"},{\"id\":6,\"name\":\"Vivo\"}]}"));
        start("dlc", "Enrol Android (DLC)");
        RecordedRequest brands = server.takeRequest();
        // Path and body are joined with a space so one assertion checks both; the brands call
        // sends only the session as JSON.
        assertEquals("/Retailer/extlockBrands {\"shop_id\":42,\"login_token\":\"tok-42\"}", brands.getPath() + " " + brands.getBody().readUtf8());
        Spinner spinner = a.findViewById(R.id.brandSpinner);
        // The adapter is set only once the brands reply has been handled, so the test waits for
        // it.
        TestSupport.idleUntil(() -> spinner.getAdapter() != null);
        assertEquals("Vivo", spinner.getAdapter().getItem(1));
        assertEquals(View.GONE, shown(R.id.serialLabel));

        // Tapping eligibility before a brand is picked only raises a toast.
        assertEquals("Select a brand", tap(R.id.eligibilityButton));
        spinner.setSelection(1);
        type(R.id.imei1Input, "356938035643809");
        type(R.id.imei2Input, "356938035643817");
        String imeis = "'imei2':'356938035643817'";
        // Eligibility names the first IMEI imei, while registration below names it imei1.
        assertEquals("Eligible: Vivo Y21", send(R.id.eligibilityButton, reply(200, "{\"brand\":\"Vivo\",\"model\":\"Y21\"}"),
                "extlockDlcEligibility", ",'brandId':6,'imei':'356938035643809'," + imeis));

        // Before a registration number exists, adding a loan is refused, and registering with
        // empty customer fields is refused too.
        assertEquals("Register the device first", tap(R.id.addLoanButton));
        assertEquals("Enter customer name", tap(R.id.registerButton));
        type(R.id.customerNameInput, "Ravi");
        type(R.id.customerMobileInput, "9123456780");
        type(R.id.emailInput, "r@x.in");
        // The number comes from data.device_registration_number; it is shown, disables the
        // register button and opens the loan section.
        assertEquals("Device registered", send(R.id.registerButton, reply(200, "{\"data\":{\"device_registration_number\":\"DLC-77\"}}"),
                "extlockDlcRegister", ",'brandId':6,'imei1':'356938035643809'," + imeis + ",'name':'Ravi','mobileNumber':'9123456780','emailId':'r@x.in'"));
        assertTrue(((TextView) a.findViewById(R.id.registeredText)).getText().toString().contains("Reg #: DLC-77"));
        assertFalse(a.findViewById(R.id.registerButton).isEnabled());
        assertEquals(View.VISIBLE, shown(R.id.loanSection));

        loanForm();
        assertEquals("Loan added — enrolment complete", send(R.id.addLoanButton, reply(200, "{}"), "extlockEmiAdd",
                ",'surface':'dlc','deviceId':'DLC-77'" + String.format(LOAN, "DLC-77")));
        // A successful loan ends enrolment by closing the screen.
        assertTrue(a.isFinishing());
    }

    @Test
    public void iosRegisterRefusedFailedThenRegisteredAndLoan() throws Exception {
        start("ios", "Enrol iPhone (iOS)");
        assertEquals(View.GONE, shown(R.id.brandSpinner));
        assertEquals(View.GONE, shown(R.id.eligibilityButton));
        assertEquals(View.VISIBLE, shown(R.id.serialLabel));
        type(R.id.imei1Input, "353000000000001");
        // iOS registration asks for the serial before the customer details.
        assertEquals("Enter the iPhone serial number", tap(R.id.registerButton));
        type(R.id.serialNumberInput, "F2LXK0ABCD");
        type(R.id.customerNameInput, "Meena");
        type(R.id.customerMobileInput, "9000000001");
        // The unfilled second IMEI and email are still sent, as empty strings.
        String reg = ",'imei':'353000000000001','imei2':'','serialNumber':'F2LXK0ABCD','customerName':'Meena','customerMobile':'9000000001','customerEmail':''";
        // A 409 body message is shown unchanged; a dropped connection then falls back to a fixed
        // text.
        assertEquals("Serial already enrolled", send(R.id.registerButton, reply(409, "{\"message\":\"Serial already enrolled\"}"), "extlockIosRegister", reg));
        assertEquals("Registration failed — try again", send(R.id.registerButton,
                new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START), "extlockIosRegister", reg));
        // The iOS reply gives the number as regNum at the top level.
        assertEquals("Device registered", send(R.id.registerButton, reply(200, "{\"regNum\":\"IOS-9\"}"), "extlockIosRegister", reg));
        // Exactly three register requests, one per attempt.
        assertEquals(3, server.getRequestCount());

        loanForm();
        // The iOS loan names the device deviceRegNum instead of deviceId.
        assertEquals("Loan added — enrolment complete", send(R.id.addLoanButton, reply(200, "{}"), "extlockEmiAdd",
                ",'surface':'ios','deviceRegNum':'IOS-9'" + String.format(LOAN, "IOS-9")));
        assertTrue(a.isFinishing());
    }
}
