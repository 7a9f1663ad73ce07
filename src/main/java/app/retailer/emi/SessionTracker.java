package app.retailer.emi;

import android.app.Activity;
import android.content.SharedPreferences;

import java.util.Arrays;

/** Checks each resumed screen for a stored session; one without, unless exempt, goes through SessionGuard. */
public abstract class SessionTracker {

  /** Logged in means the flag, a non-blank token and a shop id above 0, as the splash tests. */
  public static void check(Activity activity) {
    SharedPreferences pref = PrefsHelper.prefsOf(activity);
    String token = PrefsHelper.readString(pref, PrefsHelper.loginTokenKey);
    boolean authenticated = PrefsHelper.readBoolean(pref, PrefsHelper.loginFlagKey)
        && token != null && !token.trim().isEmpty()
        && PrefsHelper.readInt(pref, PrefsHelper.shopIdKey) > 0;
    // Screens SessionGuard exempts (login, splash, ...) are skipped: they start no debounce window.
    boolean exempt = Arrays.asList(SessionGuard.EXEMPT).contains(activity.getClass().getSimpleName());
    if (!authenticated && !exempt) SessionGuard.checkSession();
  }
}
