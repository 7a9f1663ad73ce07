// Stand-in for the wireless-debugging pairing with the customer's phone, which is a device: it keeps the customer
// app and the status callback, reads the IP:PORT from the scanned pairing text and reports through the callback that
// no phone can be paired here.
package pairing;

import android.content.Context;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Holds the customer app package offered at pairing, and where pairing status is reported. */
public class WifiPairer {

    /** Receives each pairing status ("error" or other) with its title and message. */
    public interface StatusCallback {
        void onStatus(Context ctx, String status, String title, String message);
    }

    private static final Pattern address = Pattern.compile("(\\d{1,3}(?:\\.\\d{1,3}){3})\\s*:\\s*(\\d{2,5})");

    static String customerPackage;
    static StatusCallback statusCallback;

    /** The customer app package and the link its APK is downloaded from (a paired phone would get it). */
    public static void registerPackage(String pkg, String url) {
        customerPackage = pkg;
    }

    public static void setStatusCallback(StatusCallback callback) {
        statusCallback = callback;
    }

    /** Pairs with the phone whose IP:PORT the scanned text shows; here none can be, so "error". */
    public static void pair(Context ctx, String scannedText) {
        Matcher m = address.matcher(scannedText);
        String target = m.find() ? m.group(1) + ":" + m.group(2) : "no IP:PORT in the scanned text";
        statusCallback.onStatus(ctx, "error", "Pairing",
                "No phone can be paired here (" + target + "); " + customerPackage + " was not installed");
    }
}
