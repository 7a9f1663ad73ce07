/*
 * Receives Firebase Cloud Messaging events: a message with a data payload becomes a system
 * notification whose tap target depends on its "action" key, and a new registration token is
 * stored in the app's preferences. onMessageReceived reads title, body, action, id and imei from
 * the data map and hands them to showNotification. showNotification builds the tap intent, makes
 * sure the "OnlineEmi" channel exists on Android 8 and later, and posts the notification. When a
 * foreground process of this app is running, it also sends a "NEW" broadcast. Every received
 * message, with or without data, then ends in an "OPEN_NEW_ACTIVITY" broadcast.
 */
package com.fendeno.emilocker.retailer.firebase;

import app.retailer.emi.PrefsHelper;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.Html;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.fendeno.emilocker.retailer.R;
import com.fendeno.emilocker.retailer.ui.activities.NotificationActivity;
import com.fendeno.emilocker.retailer.ui.activities.UserDetailsActivity;

import compat.NotificationChannelFactory;

import java.util.List;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /** Returns false when a foreground process of this app is running, true otherwise. */
    public static boolean isAppInBackground(Context context) {
        // Starts true and turns false once any foreground process lists this package.
        boolean background = true;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : appProcesses) {
            if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                // A foreground process can host several packages, so each entry of its pkgList is
                // compared with this app's package name; one match is enough.
                for (String activeProcess : info.pkgList) {
                    if (activeProcess.equals(context.getPackageName())) {
                        background = false;
                    }
                }
            }
        }
        return background;
    }

    private void showNotification(String title, String body, String action, String customerId, String customerImei) {
        // New-customer notifications open that customer's detail screen.
        Intent intent;
        // Example: action "new_customer" with id "42" opens UserDetailsActivity with userId "42"
        // and the payload's imei, or "" when imei is absent. A null or empty id falls back to
        // NotificationActivity, as any other action does.
        if ("new_customer".equals(action) && customerId != null && !customerId.isEmpty()) {
            intent = new Intent(this, UserDetailsActivity.class);
            intent.putExtra("userId", customerId);
            intent.putExtra("userImei", customerImei != null ? customerImei : "");
        } else {
            intent = new Intent(this, NotificationActivity.class);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT means a later notification for the same target
        // activity overwrites the extras of the earlier PendingIntent, so only the latest customer
        // id is carried.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // The channel id "OnlineEmi" has to match the channel created below; Html.fromHtml renders
        // any HTML markup in the title and body.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "OnlineEmi")
                .setSmallIcon(R.drawable.logo)
                .setContentTitle(Html.fromHtml(title))
                .setContentText(Html.fromHtml(body)).setAutoCancel(true).setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_HIGH);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel that already exists only updates its name and description, so
        // repeating this on every message keeps the user's settings for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                    NotificationChannelFactory.createChannel("OnlineEmi", "Default channel", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The notification id is always 0, so a new message replaces the one still showing instead
        // of adding another.
        notificationManager.notify(0, mBuilder.build());
        // The "NEW" broadcast is sent only while a foreground process of this app is running.
        if (!isAppInBackground(getApplicationContext())) {
            Intent intentBroadCast = new Intent("NEW");
            intentBroadCast.putExtra("action", "Hi");
            sendBroadcast(intentBroadCast);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Handle data payload first so we can route based on the "action" key.
        Map<String, String> data = remoteMessage.getData();
        // A message without data posts no notification but still reaches the broadcast below. A
        // missing title or body becomes an empty string; action, id and imei may stay null and are
        // handled in showNotification.
        if (!data.isEmpty()) {
            String title = data.get("title");
            String body = data.get("body");
            String action = data.get("action");
            String customerId = data.get("id");
            String customerImei = data.get("imei");
            showNotification(title != null ? title : "", body != null ? body : "", action, customerId, customerImei);
        }
        Intent intent = new Intent();
        intent.setAction("OPEN_NEW_ACTIVITY");
        sendBroadcast(intent);
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Each refreshed token overwrites the previous value under fcmTokenKey.
        SharedPreferences prefs = PrefsHelper.prefsOf(this);
        PrefsHelper.writeString(prefs, PrefsHelper.fcmTokenKey, token);
    }
}
