package com.fendeno.emilocker.retailer.enroll;

import pairing.WifiPairer;

import app.retailer.emi.CrashReporter;

import android.content.Context;

/**
 * Registers the customer APK with the pairing helper and routes the helper's
 * status messages into the app log.
 */
public final class EnrollBootstrap {

    /**
     * Registers the customer package and its download link, then routes every status from the
     * pairing helper into this class's logger.
     */
    public static void init(Context app) {
        // Customer app's installable APK.
        WifiPairer.registerPackage(
                "com.safekeyplus.customer",
                "https://dl.vendor.example/user.apk");

        WifiPairer.setStatusCallback(EnrollBootstrap::logStatus);
    }

    /**
     * Only the status "error" goes to the error log; any other value, including null, is logged as
     * info.
     */
    private static void logStatus(Context ctx, String status, String title, String message) {
        if ("error".equals(status)) {
            CrashReporter.logError(ctx, title, message);
        } else {
            CrashReporter.logInfo(ctx, title, message);
        }
    }
}
