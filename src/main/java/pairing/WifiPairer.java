package pairing;

import android.content.Context;

/** Holds the customer app package offered at pairing, and where pairing status is reported. */
public class WifiPairer {

    /** Receives each pairing status ("error" or other) with its title and message. */
    public interface StatusCallback {
        void onStatus(Context ctx, String status, String title, String message);
    }

    static String customerPackage;
    static String customerApkUrl;
    static StatusCallback statusCallback;

    /** The customer app package and the link its APK is downloaded from. */
    public static void registerPackage(String pkg, String url) {
        customerPackage = pkg;
        customerApkUrl = url;
    }

    public static void setStatusCallback(StatusCallback callback) {
        statusCallback = callback;
    }
}
