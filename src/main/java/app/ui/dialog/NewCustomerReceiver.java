package app.ui.dialog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fendeno.emilocker.retailer.data.RetailerApp;
import com.fendeno.emilocker.retailer.ui.activities.NotificationActivity;
import com.fendeno.emilocker.retailer.ui.activities.UserDetailsActivity;

import dialogs.DialogBuilder;

/**
 * The "OPEN_NEW_ACTIVITY" broadcast a push sends: a dialog in the screen that registered this
 * receiver. With a "userId" extra it offers that customer's details, as the push notification
 * does, else the notifications list; the broadcast's extras are passed on.
 */
public class NewCustomerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Activity activity = context instanceof Activity ? (Activity) context : RetailerApp.getCurrentActivity();
        if (activity == null || activity.isFinishing()) return;
        String userId = intent.getStringExtra("userId");
        String title = intent.getStringExtra("title");
        String body = intent.getStringExtra("body");
        boolean hasCustomer = userId != null && !userId.isEmpty();
        Intent open = new Intent(activity, hasCustomer ? UserDetailsActivity.class : NotificationActivity.class)
                .putExtras(intent);
        DialogBuilder d = new DialogBuilder(activity)
                .setIcon("\uD83D\uDC64")
                .setTitle(title != null && !title.isEmpty() ? title : "New customer")
                .setMessage(body != null && !body.isEmpty() ? body : "A new customer update has arrived.");
        d.setNegativeButton("Later", d::dismiss);
        d.setPositiveButton(hasCustomer ? "View customer" : "Open", () -> {
            d.dismiss();
            activity.startActivity(open);
        });
        d.show();
    }
}
