package navigation;

import android.app.Activity;
import android.content.Intent;

import com.fendeno.emilocker.retailer.ui.activities.AddCustomerActivity;

public class NavigationHelper {

    public static void closeScreen(Activity activity) {
        activity.finish();
    }

    /** Adding a device starts with adding its customer. */
    public static void openAddDevice(Activity activity) {
        activity.startActivity(new Intent(activity, AddCustomerActivity.class));
    }
}
