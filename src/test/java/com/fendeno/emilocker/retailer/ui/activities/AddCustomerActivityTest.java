/*
 * Drives the add-customer form end to end against a local portal server. setUp queues a two-entry
 * finance-name list, waits for the spinner to fill and selects HDFC. Each test first taps submit
 * with fields missing to step through the validation messages, then fills the form and reads back,
 * through the submit helper, the URL-encoded body sent to createCustomer. The device-plan test
 * also picks a gallery photo and leaves through enrol now. The instalment-plan test first meets a
 * dropped connection and a server refusal, then leaves through Done. Each reply is queued before
 * its tap, because the helper takes the request right after clicking.
 */
package com.fendeno.emilocker.retailer.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.fendeno.emilocker.retailer.R;
import com.fendeno.emilocker.retailer.TestSupport;

import java.io.File;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Validation order, both plans, finance names, first EMI date, gallery photo, createCustomer, Customer ID dialog, result. */
@RunWith(RobolectricTestRunner.class)
public class AddCustomerActivityTest {
    /**
     * Local HTTP server the activity talks to; setUp gives it the finance-name reply before the
     * screen starts, and tearDown shuts it down.
     */
    private MockWebServer server;
    private Activity a;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.portal();
        TestSupport.storeSession(RuntimeEnvironment.getApplication());
        // Queued before the activity is built because the screen asks for getAllFinanceName during
        // setup; entry 1 is HDFC with id 9, which is why every later body carries
        // finance_name_id=9.
        server.enqueue(new MockResponse().setBody("{\"data\":[{\"finance_name\":\"Bajaj\",\"finance_name_id\":\"7\"},"
                + "{\"finance_name\":\"HDFC\",\"finance_name_id\":\"9\"}]}"));
        a = Robolectric.buildActivity(AddCustomerActivity.class).setup().get();
        assertEquals("/Retailer/getAllFinanceName", server.takeRequest().getPath());
        Spinner s = a.findViewById(R.id.spinnerScheme);
        // The adapter is filled only after the reply is handled, so the test waits for it before
        // reading item 1 and selecting it.
        TestSupport.idleUntil(() -> s.getAdapter() != null);
        assertEquals("HDFC", s.getAdapter().getItem(1));
        s.setSelection(1);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void type(int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Taps submit; with a reply queued, returns the form body the portal received. */
    private String submit(MockResponse reply) throws Exception {
        // Cleared first so a toast left by an earlier tap is not taken as this tap's answer.
        ShadowToast.reset();
        if (reply != null) server.enqueue(reply);
        a.findViewById(R.id.btnSubmit).performClick();
        // With nothing queued, only a local validation toast can answer, so no request is awaited.
        if (reply == null) return ShadowToast.getTextOfLatestToast();
        RecordedRequest r = server.takeRequest();
        assertEquals("/Retailer/createCustomer", r.getPath());
        // Waits for either the result dialog or an error toast, so the reply has been handled
        // before the caller asserts on the screen.
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog().isShowing() || ShadowToast.getTextOfLatestToast() != null);
        return r.getBody().readUtf8();
    }

    private void pickDate() {
        a.findViewById(R.id.etFirstEmiDate).performClick();
        // The month argument is zero-based, so (2025, 2, 5) shows up as 2025-03-05.
        ExtlockDetailActivityTest.pickDate(2025, 2, 5);
        assertEquals("2025-03-05", ((TextView) a.findViewById(R.id.etFirstEmiDate)).getText().toString());
    }

    /**
     * Looks up the view carrying this text inside the latest dialog, using the helper shared with
     * ExtlockDetailActivityTest.
     */
    private TextView shown(String text) {
        return ExtlockDetailActivityTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    @Test
    public void devicePlanWithGalleryPhotoCreatesCustomerAndEnrolsNow() throws Exception {
        // Each tap reports only the first missing field, in the order name, mobile, amount,
        // instalments, first EMI date; filling one field moves the message on to the next.
        assertEquals("Enter customer name", submit(null));
        // The surrounding spaces are trimmed, so the body later carries name=Ravi.
        type(R.id.etCustomerName, " Ravi ");
        assertEquals("Enter a valid 10-digit mobile number", submit(null));
        type(R.id.etMobile, "9123456780");
        assertEquals("Enter the device / loan amount", submit(null));
        // The comma is stripped, so the body sends mobile_amount=12000.
        type(R.id.etDeviceAmount, "12,000");
        assertEquals("Enter the number of instalments", submit(null));
        type(R.id.etNumberOfInstalments, "10");
        assertEquals("Pick the first EMI date", submit(null));
        pickDate();
        type(R.id.etEmail, "r@x.in");
        type(R.id.etAddress, "MG Road");
        type(R.id.etDownPayment, "2000");
        type(R.id.etProcessingFee, "500");

        File png = new File(a.getCacheDir(), "pick.png");
        // A 40-by-30 image is written to the cache, so the preview width can prove that this file
        // was loaded.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, 1), "png", png);
        a.findViewById(R.id.btnTakePhoto).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT + " image/*", pick.getAction() + " " + pick.getType());
        // Returns the file's URI as the gallery result; a preview bitmap 40 pixels wide shows the
        // picked file was decoded.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        ImageView preview = a.findViewById(R.id.ivPhotoPreview);
        assertEquals(40, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());

        String body = submit(new MockResponse().setBody("{\"code\":200,\"id\":\"CUST-1001\"}"));
        // Only a prefix is compared, because the photo follows as a base64 JPEG data URI whose
        // bytes vary. The @ and the space are percent-encoded, and the amounts appear as typed or
        // cleaned.
        assertTrue(body, body.startsWith("shop_id=42&login_token=tok-42&name=Ravi&mobile=9123456780&email=r%40x.in&address=MG%20Road"
                + "&mobile_amount=12000&down_payment=2000&processing_fee=500&emi_duration=10&emi_date=2025-03-05"
                + "&finance_name_id=9&loan_kind=new_device&profile_img=data%3Aimage%2Fjpeg%3Bbase64%2C%2F9j%2F"));
        // A 200 reply opens a dialog showing the returned id; choosing enrol now finishes with
        // RESULT_OK and enrol_now set to true.
        assertNotNull(shown("Customer ID: CUST-1001\n"));
        ((android.view.View) shown("Enrol device now").getParent()).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("enrol_now", false));
    }

    @Test
    public void instalmentPlanSendsAmountTimesMonthsAfterNetworkFailureAndRefusal() throws Exception {
        // The down payment is typed before switching plans to show that it is dropped: the
        // instalment plan hides that field and sends down_payment=0.
        type(R.id.etCustomerName, "Meena");
        type(R.id.etMobile, "9000000001");
        type(R.id.etDownPayment, "999");
        ((RadioButton) a.findViewById(R.id.rbInstalmentPlan)).setChecked(true);
        assertEquals(android.view.View.GONE, a.findViewById(R.id.layoutDownPayment).getVisibility());
        // Under this plan the amount prompt reads differently, and since name and mobile are
        // filled it is the first failure.
        assertEquals("Enter the installment amount", submit(null));
        type(R.id.etDeviceAmount, "1500");
        type(R.id.etNumberOfInstalments, "12");
        pickDate();
        // A dropped connection and then a 406 each keep the form open with a toast: the generic
        // retry text for the first, the server's message for the second.
        submit(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        assertEquals("Couldn't create — try again", ShadowToast.getTextOfLatestToast());
        submit(new MockResponse().setBody("{\"code\":406,\"message\":\"Mobile already registered\"}"));
        assertEquals("Mobile already registered", ShadowToast.getTextOfLatestToast());
        // Here the amount is per instalment, so 1500 times 12 is sent as mobile_amount=18000. A
        // blank email and address go as empty fields, and with no photo profile_img is empty.
        assertEquals("shop_id=42&login_token=tok-42&name=Meena&mobile=9000000001&email=&address=&mobile_amount=18000&down_payment=0"
                + "&processing_fee=0&emi_duration=12&emi_date=2025-03-05&finance_name_id=9&loan_kind=new_device&profile_img=",
                submit(new MockResponse().setBody("{\"code\":200,\"id\":\"CUST-2\"}")));
        ((android.view.View) shown("Done").getParent()).performClick();
        // Done also finishes with RESULT_OK but attaches no result intent, unlike the enrol-now
        // choice.
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertNull(shadowOf(a).getResultIntent());
    }
}
