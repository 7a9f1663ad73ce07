package app.retailer.emi;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import helper.SessionHelper;
import com.fendeno.emilocker.retailer.data.RetailerApp;

/**
 * Session guard: sends the current screen back to login with a "session expired" message.
 * Every step is try/catch-guarded so nothing thrown here can crash the caller.
 */
public abstract class SessionGuard {

  /** Screens that must NOT trigger a redirect. */
  static final String[] EXEMPT = {
      "LoginActivity", "SplashActivity", "RegisterActivity", "MpinActivity"
  };

  /** Debounce so a burst of redirect triggers produces a single redirect per window. */
  private static final long DEBOUNCE_MS = 8000L;
  /**
   * volatile so a timestamp written on one thread is seen by callers on others.
   */
  private static volatile long lastRedirectTime = 0L;

  /**
   * Runs on the main thread; does nothing with no current screen, a finishing one, or an exempt
   * one.
   */
  private static void redirectIfSessionExpired() {
    try {
      Activity activity = RetailerApp.getCurrentActivity();
      if (activity == null || activity.isFinishing()) return;

      // Exact simple-name match, so a subclass of an exempt screen is not exempt.
      String name = activity.getClass().getSimpleName();
      for (String exempt : EXEMPT) {
        if (name.equals(exempt)) return;
      }

      try {
        // A failing toast is swallowed on its own so logout still runs.
        ToastHelper.show(activity, "Session expired. Please log in again.");
      } catch (Throwable ignored) { }
      SessionHelper.logout(activity);
    } catch (Throwable ignored) {
      // Redirect is best-effort; never crash the host screen.
    }
  }

  /**
   * Posts the redirect to the main thread, at most once per debounce window, so it never
   * blocks the caller.
   */
  public static void checkSession() {
    long now = System.currentTimeMillis();
    if (now - lastRedirectTime < DEBOUNCE_MS) return;
    // The window starts at posting, even if the redirect then finds an exempt screen and does
    // nothing.
    lastRedirectTime = now;
    new Handler(Looper.getMainLooper()).post(SessionGuard::redirectIfSessionExpired);
  }
}
