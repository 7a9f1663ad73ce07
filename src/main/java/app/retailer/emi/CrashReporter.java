/*
 * Writes events, info and errors to the Android log under one tag; no method reads its Context.
 */
package app.retailer.emi;

import android.content.Context;
import android.util.Log;

/** Reports app events, info and errors (crashes included) to the log. */
public abstract class CrashReporter {

  private static final String TAG = "CrashReporter";

  /**
   * Info level, like logInfo; only the "event" prefix tells the two apart in the log.
   */
  public static void logEvent(Context context, String event, String message) {
    Log.i(TAG, "event " + event + ": " + message);
  }

  public static void logInfo(Context context, String title, String message) {
    Log.i(TAG, title + ": " + message);
  }

  public static void logError(Context context, String title, String message) {
    Log.e(TAG, title + ": " + message);
  }
}
