/*
 * Checks a brand-specific server for a newer retailer app build and, when the remote versionCode
 * is greater than the installed one, offers the download link either as a system notification or
 * as an in-app dialog. Both paths start a new thread, build the base URL from the brand id, fetch
 * retailer-version.json through fetchJson and compare version codes. check() ends in a
 * notification, while checkInApp() posts back to the Activity's UI thread to show a dialog. The
 * volatile updateInProgress flag is used only by the notification path and is cleared when
 * checkForUpdate finishes. Failures are swallowed, so a network or JSON error just produces no
 * prompt.
 */
package com.fendeno.emilocker.retailer;

import notification.NotificationChannels;

import app.retailer.emi.BrandConfig;

import dialogs.DialogBuilder;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import compat.NotificationChannelFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class RetailerSelfUpdate {

    public static final int DEFAULT_STATE = 0;

    // Guards against spawning multiple simultaneous check threads.
    private static volatile boolean updateInProgress = false;

    /**
     * Starts a background update check that shows a notification if a newer
     * version exists. Ignored while a check is already running.
     */
    public static void check(Context context) {
        // The flag is set here, before the thread starts, and cleared by checkForUpdate; a null
        // context returns without setting it.
        if (updateInProgress || context == null) return;
        updateInProgress = true;
        // The worker thread keeps only the application context, so it does not hold on to
        // whichever Activity or service called in.
        final Context appCtx = context.getApplicationContext();
        new Thread(() -> checkForUpdate(appCtx)).start();
    }

    /**
     * In-app update check — call from any Activity.
     * Shows a dialog if a newer version exists.
     */
    public static void checkInApp(Activity activity) {
        if (activity == null) return;
        // The thread keeps the Activity so it can later post the dialog onto that Activity's UI
        // thread.
        new Thread(() -> checkInAppUpdate(activity)).start();
    }

    // ── Helpers ────────────────────────────────────────────────────────────

    private static String buildApkUrl(Context ctx) {
        return buildBaseUrl(ctx) + "/retailer.apk";
    }

    private static String buildBaseUrl(Context ctx) {
        int brandId = BrandConfig.getBrandId(ctx);
        return brandId > 0
                ? "https://dl.vendor.example/branded/" + brandId
                : "https://dl.vendor.example";
    }

    /** Fetches a JSON object from a URL. Returns null on any failure. */
    private static JSONObject fetchJson(String urlString) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(urlString).openConnection();
            conn.setConnectTimeout(15_000);
            conn.setReadTimeout(15_000);
            // Any status other than 200 returns null without reading the body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The whole body is buffered and then decoded as UTF-8; I/O and JSON parse errors both
            // fall into the catch and return null.
            try (InputStream is = conn.getInputStream()) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = is.read(buf)) > 0) baos.write(buf, 0, n);
            }
            return new JSONObject(new String(baos.toByteArray(), StandardCharsets.UTF_8));
        } catch (Throwable ignored) {
            return null;
        } finally {
            // Runs on success, on early return and on failure alike.
            if (conn != null) conn.disconnect();
        }
    }

    // ── Background check (runs on background thread) ───────────────────────

    private static void checkForUpdate(Context ctx) {
        try {
            JSONObject info = fetchJson(buildVersionUrl(ctx));
            if (info == null) return;
            // A missing "enabled" key defaults to 1, so only an explicit 0 turns the prompt off.
            if (info.optInt("enabled", 1) == 0) return;
            // A missing versionCode reads as 0, which cannot exceed a local versionCode of 0 or
            // more, so nothing is shown.
            int remoteVersion = info.optInt("versionCode", 0);
            // Without a "url" key, the download falls back to retailer.apk under the same brand
            // base URL.
            String downloadUrl = info.optString("url", buildApkUrl(ctx));
            String note = info.optString("versionName", "");
            int localVersion = ctx.getPackageManager()
                    .getPackageInfo(ctx.getPackageName(), 0).versionCode;
            // Remote 42 against local 41 notifies; 41 against 41 does not.
            if (remoteVersion > localVersion) {
                showUpdateNotification(ctx, downloadUrl, note);
            }
        } catch (Throwable ignored) {
        } finally {
            // Cleared in finally so an early return or exception still lets the next check() run.
            updateInProgress = false;
        }
    }

private static void openUpdateUrl(DialogBuilder d, Activity activity, String downloadUrl) {
    d.dismiss();
    try {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    } catch (Throwable ignored) {}
}

private static void showUpdateDialog(Activity activity, String note, String downloadUrl) {
    // The check finishes on a background thread, so the Activity may have closed before this runs;
    // the dialog is skipped then.
    if (activity.isFinishing() || activity.isDestroyed()) return;

    try {
        DialogBuilder d = new DialogBuilder(activity)
                .setIcon("⬆️")
                .setTitle("Update available" + (note.isEmpty() ? "" : " (" + note + ")"))
                .setMessage("A newer retailer app is available. Update now for the latest enrollment methods and fixes.");

        d.setPositiveButton("Update", () -> openUpdateUrl(d, activity, downloadUrl));
        d.setNegativeButton("Later", () -> d.dismiss());

        d.show();

    } catch (Throwable ignored) {}
}

    // ── In-app update (runs on background thread) ──────────────────────────

    private static void checkInAppUpdate(Activity activity) {
        try {
            JSONObject info = fetchJson(buildVersionUrl(activity));
            if (info == null) return;
            if (info.optInt("enabled", 1) == 0) return;
            int remoteVersion = info.optInt("versionCode", 0);
            String downloadUrl = info.optString("url", buildApkUrl(activity));
            String note = info.optString("versionName", "");
            int localVersion = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), 0).versionCode;
            if (remoteVersion > localVersion) {
                // Dialog work has to happen on the UI thread, so only the result is handed over
                // from the background thread.
                activity.runOnUiThread(() ->
                        showUpdateDialog(activity, note, downloadUrl));
            }
        } catch (Throwable ignored) {
        }
    }

    private static String buildVersionUrl(Context ctx) {
        return buildBaseUrl(ctx) + "/retailer-version.json";
    }

    private static void showUpdateNotification(Context ctx, String downloadUrl, String note) {
        try {
            NotificationManager nm =
                    (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm == null) return;

            // Notification channels exist only from API 26; the channel id must match the one
            // passed to the builder below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannels.prepare();

                nm.createNotificationChannel(NotificationChannelFactory.createChannel(
                        "retailer_update", "App updates",
                        NotificationManager.IMPORTANCE_HIGH));
            }

            Intent openIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
            openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // From API 31 a PendingIntent needs an explicit mutability flag; FLAG_UPDATE_CURRENT
            // lets a later check refresh the URL held by an existing pending intent.
            PendingIntent pi = PendingIntent.getActivity(ctx, 0, openIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT
                            | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                            ? PendingIntent.FLAG_IMMUTABLE : 0));

            Notification n = new NotificationCompat.Builder(ctx, "retailer_update")
                    .setSmallIcon(android.R.drawable.stat_sys_download_done)
                    .setContentTitle("Update available" + (note.isEmpty() ? "" : " (" + note + ")"))
                    .setContentText("Tap to download & install the latest retailer app.")
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setAutoCancel(true)
                    .setContentIntent(pi)
                    .build();

            // A fixed id makes repeated checks replace the earlier notification instead of
            // stacking new ones.
            nm.notify(9912, n);
        } catch (Throwable ignored) {}
    }
}
