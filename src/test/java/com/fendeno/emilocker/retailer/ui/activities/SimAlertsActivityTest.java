/*
 * Covers the SIM alerts screen. It loads alerts with the shop id and token, sets the switch from
 * the reply's enabled flag and renders one card per alert; with an unseen alert in the reply it
 * also posts markSimAlertsSeen. Replies are queued on the portal rule's server in the order the
 * screen will ask, and take checks each recorded request's path and body in turn. A tap on the
 * switch posts setSimAlert with the new state. On success the list is loaded again; on failure the
 * switch flips back and a toast is shown.
 */
package com.fendeno.emilocker.retailer.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fendeno.emilocker.retailer.R;
import com.fendeno.emilocker.retailer.TestSupport;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** SIM alerts, the switch from "enabled", rows, unseen marked seen, the toggle and its rollback. */
@RunWith(RobolectricTestRunner.class)
public class SimAlertsActivityTest {
    @Rule
    public final TestSupport.Portal portal = new TestSupport.Portal();
    private SimAlertsActivity screen;

    private void open(String reply) throws Exception {
        // The screen is started waiting on the status text view, and the first request carries
        // only the shop id and token.
        screen = portal.start(SimAlertsActivity.class, new Intent(), reply, R.id.status_text);
        assertEquals("shop_id=42&login_token=tok-42", portal.body);
    }

    private String take(String path) throws Exception {
        RecordedRequest request = portal.server.takeRequest();
        assertEquals(path, request.getPath());
        return request.getBody().readUtf8();
    }

    private CompoundButton alertSwitch() {
        return screen.findViewById(R.id.alert_switch);
    }

    /** A finger tap on the switch (down, up), so it is pressed while it toggles. */
    private void tapSwitch() {
        alertSwitch().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        alertSwitch().dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 5, 5, 0));
        // Idling the main looper runs the work the toggle posted before the test checks the
        // requests.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String status() {
        return TestSupport.Portal.texts(screen, R.id.status_text);
    }

    private String row(int index) {
        ViewGroup card = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.alerts_container)).getChildAt(index);
        StringBuilder s = new StringBuilder();
        // Each card is read as TextView children joined with "|", so any other kind of child would
        // fail the cast.
        for (int i = 0; i < card.getChildCount(); i++) s.append(((TextView) card.getChildAt(i)).getText()).append('|');
        return s.toString();
    }

    @Test
    public void showsAlertsMarksUnseenSeenAndTurnsAlertsOff() throws Exception {
        open("{\"code\":200,\"enabled\":1,\"unseen\":1,\"alerts\":[{\"customerName\":\"Ravi\",\"imei\":\"3511\",\"seen\":\"0\",\"simnumber1\":\"98765\","
                + "\"simnetwork1\":\"Jio\",\"simnetwork2\":\"Airtel\",\"createdAt\":\"2026-03-05 10:00:00\"},{\"customerName\":\"Sita\",\"seen\":\"1\"}]}");
        // Queued for the markSimAlertsSeen call that follows a load with an unseen alert.
        portal.enqueue("{\"code\":200}");
        TestSupport.idleUntil(() -> alertSwitch().isChecked());
        assertEquals("shop_id=42&login_token=tok-42", take("/Retailer/markSimAlertsSeen"));
        assertEquals(View.GONE, screen.findViewById(R.id.status_text).getVisibility());
        // The unseen alert gets a leading dot, and a missing SIM number is shown as an em dash
        // while its network is still listed.
        assertEquals("\u25CF  Ravi|SIM 1: 98765 (Jio)\nSIM 2: \u2014 (Airtel)|IMEI 3511  \u00B7  2026-03-05 10:00:00|", row(0));
        // A seen alert without SIM fields shows "SIM changed" in place of the SIM lines and dashes
        // for IMEI and time.
        assertEquals("Sita|SIM changed|IMEI \u2014  \u00B7  \u2014|", row(1));

        // The toggle's reply, then the reply for the reload that follows it, in call order.
        portal.enqueue("{\"code\":200}");
        portal.enqueue("{\"code\":200,\"enabled\":0}");
        tapSwitch();
        assertEquals("shop_id=42&login_token=tok-42&enabled=0", take("/Retailer/setSimAlert"));
        TestSupport.idleUntil(() -> status().equals("SIM change alerts are off.|"));
        assertEquals("SIM change alerts are off.|", status());
        // The reload after the toggle is taken off the queue so the request count below adds up.
        take("/Retailer/simAlerts");
        assertFalse(alertSwitch().isChecked());
        // Four requests: the load, mark seen, the toggle and the reload.
        assertEquals(4, portal.server.getRequestCount());
    }

    @Test
    public void refusedListAndFailedToggleFlipsBack() throws Exception {
        open("{\"code\":401}");
        // A refused list shows the empty-list message and leaves the switch off.
        TestSupport.idleUntil(() -> status().equals("No SIM change alerts yet.|"));
        assertEquals("No SIM change alerts yet.|", status());
        assertFalse(alertSwitch().isChecked());
        portal.enqueue(null);
        tapSwitch();
        // The tap asks to turn alerts on, since the switch was off.
        assertEquals("shop_id=42&login_token=tok-42&enabled=1", take("/Retailer/setSimAlert"));
        TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // The switch is back off once the failure is handled.
        assertFalse(alertSwitch().isChecked());
        assertEquals("Couldn't update \u2014 try again", ShadowToast.getTextOfLatestToast());
        // Two requests, so a failed toggle triggers no reload.
        assertEquals(2, portal.server.getRequestCount());
    }
}
