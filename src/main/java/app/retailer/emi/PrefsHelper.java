/*
 * Keeps every key string for the retailer app's settings and routes all reads and writes through
 * one private preferences file named by prefsFileName. Readers fall back to "", false or 0 when a
 * key is missing, and writers open an editor, put one value and persist it. Callers get the store
 * from prefsOf and pass it to a helper together with one of the key constants.
 */
package app.retailer.emi;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Centralized SharedPreferences access for retailer app.
 * All keys, file name, and read/write helpers are defined here.
 */
public abstract class PrefsHelper {

  // ── Prefs file & login/session keys ────────────────────────────────────────
  public static String prefsFileName   = "RetailerSharedPref";
  public static String loginFlagKey    = "isUserLogin";
  public static String localeKey       = "locale";
  public static String userNameKey     = "userName";
  public static String mobileNumberKey = "mobileNumber";
  public static String shopIdKey       = "shopId";
  public static String loginKeyName    = "loginKey";
  /**
   * The stored string, not the field name, is what lands on disk, so changing any key value leaves
   * data saved under the old string unread.
   */
  public static String affiliateIdKey  = "affilicantId";
  public static String bypassMailKey   = "bypassMail";
  public static String frpMasterKey    = "frpMaster";
  public static String emailKey        = "email";
  public static String loginTokenKey   = "loginToken";
  public static String mpinKey              = "mpin";
  public static String mpinUnlockedKey      = "mpinUnlocked";
  public static String mpinBiometricKey     = "mpinBiometric";
  public static String profileImageKey = "profileImage";
  public static String fcmTokenKey     = "fcmToken";
  public static String qrBitmapKey     = "qrBitmap";
  public static String approvalPendingKey = "isApprovalPending";
  public static String supportNumberKey = "supportNumber";

  // ── Release, registration & enrollment-method keys ──────────────────────────
  public static String showReleaseKey        = "showRelease";
  public static String appSelfRegisterKey    = "appSelfRegister";
  public static String enrollDirectKey       = "enrollMethodDirect";
  public static String enrollWirelessKey     = "enrollMethodWireless";
  public static String enrollPcKey           = "enrollMethodPc";
  public static String enrollQr2Key          = "enrollMethodQr2";
  public static String enrollSelfKey         = "enrollMethodSelf";
  public static String enrollRunningKey      = "enrollMethodRunning";
  public static String enrollRunningFrpKey   = "enrollMethodRunningFrp";

  /** Returns the retailer app SharedPreferences instance. */
  public static SharedPreferences prefsOf(Context context) {
    // Every helper relies on this same file name, so all keys share one store that is private to
    // the app.
    return context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
  }

  public static String readString(SharedPreferences prefs, String key) {
    // A missing key and a stored empty string both come back as "", so callers cannot tell the two
    // apart.
    return prefs.getString(key, "");
  }

  public static void writeString(SharedPreferences prefs, String key, String value) {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString(key, value);
    editor.apply();
  }

  public static Boolean readBoolean(SharedPreferences prefs, String key) {
    // An absent flag reads as false, which is why flags such as the login flag count as off until
    // written.
    return prefs.getBoolean(key, false);
  }

  public static void writeBoolean(SharedPreferences prefs, String key, Boolean value) {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean(key, value);
    // Unlike the other writers, commit writes to disk synchronously before returning; its success
    // result is dropped here.
    editor.commit();
  }

  public static int readInt(SharedPreferences prefs, String key) {
    // An absent key reads as 0.
    return prefs.getInt(key, 0);
  }

  public static void writeInt(SharedPreferences prefs, String key, int value) {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putInt(key, value);
    editor.apply();
  }

  /** Clears all data stored in the retailer prefs file. */
  public static void clearPrefs(Activity activity) {
    SharedPreferences.Editor editor = prefsOf(activity).edit();
    editor.clear();
    // Clearing removes every key in the file, login, session and MPIN values included; apply
    // updates memory at once and writes to disk in the background.
    editor.apply();
  }
}
