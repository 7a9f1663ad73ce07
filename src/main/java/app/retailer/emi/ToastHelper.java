/*
 * Shows user messages as Android toasts; only showError uses the long duration, the other two the
 * short one.
 */
package app.retailer.emi;

import android.content.Context;
import android.widget.Toast;

/** Short user messages as toasts. */
public abstract class ToastHelper {

  public static void show(Context context, String message) {
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
  }

  /** Errors stay on screen longer. */
  public static void showError(Context context, String message) {
    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
  }

  /**
   * Behaves exactly like show: short duration and no extra styling.
   */
  public static void showSuccess(Context context, String message) {
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
  }
}
