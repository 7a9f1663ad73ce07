package app.retailer.emi;

import android.app.Activity;
import android.content.SharedPreferences;

/** Checks each resumed screen for a stored session; one without goes through SessionGuard. */
public abstract class SessionTracker {

  /** Logged in means the flag, a non-blank token and a shop id above 0, as the splash tests. */
  public static void check(Activity activity) {
    try {
      SharedPreferences pref = PrefsHelper.prefsOf(activity);
      String token = PrefsHelper.readString(pref, PrefsHelper.loginTokenKey);
      boolean authenticated = PrefsHelper.readBoolean(pref, PrefsHelper.loginFlagKey)
          && token != null && !token.trim().isEmpty()
          && PrefsHelper.readInt(pref, PrefsHelper.shopIdKey) > 0;
      // SessionGuard leaves exempt screens (login, splash, ...) alone.
      if (!authenticated) SessionGuard.checkSession();
    } catch (Throwable ignored) {
      // A resumed screen must never crash here.
    }
  }
}
