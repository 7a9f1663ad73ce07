package app.ui.dialog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fendeno.emilocker.retailer.data.RetailerApp;
import com.fendeno.emilocker.retailer.ui.activities.NotificationActivity;

import dialogs.DialogBuilder;

/**
 * The "OPEN_NEW_ACTIVITY" broadcast a push sends: a dialog in the screen that registered this
 * receiver, offering the notifications list, as the push notification does for a plain message.
 */
public class NewCustomerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Activity activity = context instanceof Activity ? (Activity) context : RetailerApp.getCurrentActivity();
        if (activity == null || activity.isFinishing()) return;
        DialogBuilder d = new DialogBuilder(activity)
                .setIcon("\uD83D\uDC64")
                .setTitle("New customer")
                .setMessage("A new customer update has arrived.");
        d.setNegativeButton("Later", d::dismiss);
        d.setPositiveButton("Open", () -> {
            d.dismiss();
            activity.startActivity(new Intent(activity, NotificationActivity.class));
        });
        d.show();
    }
}
