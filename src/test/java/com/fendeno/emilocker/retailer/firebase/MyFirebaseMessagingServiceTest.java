/*
 * Starts MyFirebaseMessagingService with plain Intents whose extras stand in for a push. It then
 * inspects the shadow NotificationManager and the broadcasts recorded on the application. In the
 * foreground a new_customer push should open UserDetailsActivity with its id and IMEI and send two
 * broadcasts. When the app appears to be in the background it should open NotificationActivity
 * instead. A NEW_TOKEN intent should store the token and send no broadcast.
 */
package com.fendeno.emilocker.retailer.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import app.retailer.emi.PrefsHelper;

import com.fendeno.emilocker.retailer.ui.activities.NotificationActivity;
import com.fendeno.emilocker.retailer.ui.activities.UserDetailsActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A push posts the notification and sends the broadcasts; a new token is stored. */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    /**
     * The application the service runs in, so shadowOf(app) sees every broadcast the service
     * sends.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private void start(Intent intent) {
        // create() then startCommand with flags 0 and start id 1; each call builds a fresh service
        // instance, but the notifications and broadcasts pile up across calls within one test.
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    private List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        // Actions are returned in send order and include every start made so far in the test.
        for (Intent i : shadowOf(app).getBroadcastIntents()) actions.add(i.getAction());
        return actions;
    }

    private NotificationManager nm() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Intent contentIntent() {
        // Requires exactly one notification; after the second push in the first test this holds
        // only if that push replaced the first notification instead of adding another.
        assertEquals(1, shadowOf(nm()).getAllNotifications().size());
        // getSavedIntent recovers the Intent the notification's PendingIntent wraps.
        return shadowOf(shadowOf(nm()).getNotification(0).contentIntent).getSavedIntent();
    }

    @Test
    public void newCustomerPushOpensDetailsAndBroadcasts() {
        start(new Intent().putExtra("title", "New customer").putExtra("body", "Ravi enrolled")
                .putExtra("action", "new_customer").putExtra("id", "17").putExtra("imei", "356789012345678"));
        Intent open = contentIntent();
        assertEquals(UserDetailsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("17", open.getStringExtra("userId"));
        assertEquals("356789012345678", open.getStringExtra("userImei"));
        assertEquals("New customer", shadowOf(shadowOf(nm()).getNotification(0)).getContentTitle().toString());
        assertEquals("Ravi enrolled", shadowOf(shadowOf(nm()).getNotification(0)).getContentText().toString());
        // NEW comes before OPEN_NEW_ACTIVITY.
        assertEquals(List.of("NEW", "OPEN_NEW_ACTIVITY"), broadcasts());
        // A push with no title or body still produces a notification carrying the new id.
        start(new Intent().putExtra("action", "new_customer").putExtra("id", "18"));
        assertEquals("18", contentIntent().getStringExtra("userId"));
    }

    @Test
    public void otherPushInBackgroundOpensNotifications() {
        // A single process entry for the package at service importance, below foreground, makes
        // the app look as if it is in the background.
        ActivityManager.RunningAppProcessInfo own = new ActivityManager.RunningAppProcessInfo();
        own.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
        own.pkgList = new String[]{app.getPackageName()};
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(own));
        // Same action as the foreground test, but here the tap target is NotificationActivity and
        // NEW is not broadcast.
        start(new Intent().putExtra("title", "Payment").putExtra("action", "new_customer"));
        assertEquals(NotificationActivity.class.getName(), contentIntent().getComponent().getClassName());
        assertEquals(List.of("OPEN_NEW_ACTIVITY"), broadcasts());
        // Clears the earlier notification, so the emptiness check below is about the extras-free
        // push alone.
        nm().cancelAll();
        // An intent with no extras posts no notification but still broadcasts OPEN_NEW_ACTIVITY.
        start(new Intent());
        assertEquals(List.of("OPEN_NEW_ACTIVITY", "OPEN_NEW_ACTIVITY"), broadcasts());
        assertTrue(shadowOf(nm()).getAllNotifications().isEmpty());
    }

    @Test
    public void newTokenIsStored() {
        // The intent action the messaging library uses to deliver a refreshed token, with the
        // token in the token extra.
        start(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "fcm-abc"));
        assertEquals("fcm-abc", PrefsHelper.readString(PrefsHelper.prefsOf(app), PrefsHelper.fcmTokenKey));
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }
}
