package com.fendeno.emilocker.retailer.enroll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.fendeno.emilocker.retailer.R;
import com.fendeno.emilocker.retailer.TestSupport;
import com.fendeno.emilocker.retailer.ui.activities.DashboardActivity;
import com.fendeno.emilocker.retailer.ui.activities.OcrScanActivity;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The pairing code scanned from the dashboard goes to WifiPairer, whose status the app start routed to CrashReporter. */
@RunWith(RobolectricTestRunner.class)
public class EnrollBootstrapTest {

    @Test
    public void pairingResultReportsThroughTheBootstrapCallback() {
        TestSupport.storeSession(RuntimeEnvironment.getApplication()); // RetailerApp.onCreate has run EnrollBootstrap.init
        // setup() resumes the dashboard, so its click listeners are in place before the tap.
        Activity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.dashboard_ocr_scan).performClick();
        Intent scan = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(OcrScanActivity.class.getName(), scan.getComponent().getClassName());
        assertNull(scan.getStringExtra("ocr_mode")); // pairing mode
        // Clears the log lines from startup and the dashboard, so the list below holds only what
        // the result produced.
        ShadowLog.clear();
        // receiveResult delivers to onActivityResult with the request code the scan was started
        // with.
        shadowOf(dashboard).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("ocr_text", "Wi-Fi pairing code 482913\nIP address & Port\n192.0.2.15 : 37123"));
        List<String> logged = ShadowLog.getLogsForTag("CrashReporter").stream()
                .map(l -> (l.type == Log.ERROR ? "E " : "I ") + l.msg).collect(Collectors.toList());
        assertEquals(List.of("E Pairing: No phone can be paired here (192.0.2.15:37123); com.safekeyplus.customer was not installed"), logged);
    }
}
