package helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.retailer.emi.PrefsHelper;
import app.retailer.emi.ToastHelper;

import com.fendeno.emilocker.retailer.ui.activities.ApprovalPendingActivity;
import com.fendeno.emilocker.retailer.ui.activities.LoginActivity;

/** Logout, support contact, app version and the approval-pending hand-over. */
public class SessionHelper {

    /** Clears the stored session and opens login as the only screen. */
    public static void logout(Activity activity) {
        PrefsHelper.clearPrefs(activity);
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /** Opens the dialer with the support number the app config gave (BrandConfig.refresh). */
    public static void openSupport(Activity activity) {
        String phone = getSupportPhone(activity);
        if (phone.trim().isEmpty()) {
            ToastHelper.show(activity, "Support number not available");
            return;
        }
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone.trim())));
    }

    public static String getSupportPhone(Context context) {
        return PrefsHelper.readString(PrefsHelper.prefsOf(context), PrefsHelper.supportNumberKey);
    }

    /** The installed versionName, "" if it can't be read. */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /** A 403: the account awaits approval; the flag is stored and this screen hands over. */
    public static void handleForbidden(Activity activity) {
        PrefsHelper.writeBoolean(PrefsHelper.prefsOf(activity), PrefsHelper.approvalPendingKey, true);
        activity.startActivity(new Intent(activity, ApprovalPendingActivity.class));
        activity.finish();
    }
}
