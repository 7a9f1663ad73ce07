package navigation;

import android.app.Activity;
import android.content.Intent;

import com.fendeno.emilocker.retailer.ui.activities.AddCustomerActivity;
import com.fendeno.emilocker.retailer.ui.activities.ExtlockEnrollActivity;

public class NavigationHelper {

    /** The request code of openAddDevice, whose result the caller hands to onAddDeviceResult. */
    public static final int REQ_ADD_DEVICE = 9201;

    public static void closeScreen(Activity activity) {
        activity.finish();
    }

    /** Adding a device starts with adding its customer, for a result. */
    public static void openAddDevice(Activity activity) {
        activity.startActivityForResult(new Intent(activity, AddCustomerActivity.class), REQ_ADD_DEVICE);
    }

    /** "Enrol device now" ("enrol_now" in the result) goes on to enrolling an Android phone. */
    public static void onAddDeviceResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_ADD_DEVICE && resultCode == Activity.RESULT_OK
                && data != null && data.getBooleanExtra("enrol_now", false)) {
            activity.startActivity(new Intent(activity, ExtlockEnrollActivity.class).putExtra("surface", "dlc"));
        }
    }
}
