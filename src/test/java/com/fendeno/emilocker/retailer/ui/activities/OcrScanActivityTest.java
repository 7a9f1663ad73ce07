/*
 * Checks the OCR scan screen's camera permission flow and its result contract with the enrolment
 * screen. The denial test lets the screen ask for the camera, answers that request with a denial
 * and expects a toast and a finish. The enrolment test clicks the scan button for the first IMEI,
 * starts the scan screen with the very intent that click launched, cancels it, then hands the
 * enrolment screen an OK result carrying scanned text. The result must land in the IMEI 1 field.
 */
package com.fendeno.emilocker.retailer.ui.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.fendeno.emilocker.retailer.R;
import com.fendeno.emilocker.retailer.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Camera permission, cancel, and the scanned IMEI into the enrolment screen (the camera is a device: no frames here). */
@RunWith(RobolectricTestRunner.class)
public class OcrScanActivityTest {

    @Test
    public void deniedCameraPermissionCloses() {
        TestSupport.storeSession(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        Activity a = Robolectric.buildActivity(OcrScanActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        // The screen must ask for the camera permission alone, under request code 71.
        assertEquals(71, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked.requestedPermissions);
        // The denial is delivered with the same request code the screen used, so it reaches the
        // screen's permission handler.
        a.onRequestPermissionsResult(71, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Camera permission needed", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void enrolmentScanCancelsOrFillsImei1() {
        TestSupport.storeSession(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity enrol = Robolectric.buildActivity(ExtlockEnrollActivity.class).setup().get();
        enrol.findViewById(R.id.imei1ScanButton).performClick();
        Intent scan = shadowOf(enrol).getNextStartedActivity();
        // The scan is launched in the "imei" mode, which selects the IMEI prompt checked below.
        assertEquals("imei", scan.getStringExtra("ocr_mode"));
        OcrScanActivity a = Robolectric.buildActivity(OcrScanActivity.class, scan).setup().get();
        // With the camera already granted, the screen requests no permission at all.
        assertNull(shadowOf(a).getLastRequestedPermission());
        assertEquals("Point at the IMEI (dial *#06#)…", ((TextView) a.findViewById(R.id.txt_status)).getText().toString());
        a.findViewById(R.id.btn_cancel).performClick();
        // Cancel ends the scan with RESULT_CANCELED and closes the screen.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());

        // receiveResult pairs the result with the intent the enrolment screen started, so the
        // captured scan intent must be passed back; the ocr_text extra becomes the IMEI 1 text.
        shadowOf(enrol).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("ocr_text", "356789012345678"));
        assertEquals("356789012345678", ((TextView) enrol.findViewById(R.id.imei1Input)).getText().toString());
    }
}
