package network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.retailer.emi.ToastHelper;

import com.fendeno.emilocker.retailer.data.api.Connection;

/** On a connectivity change, tells the user when the device has gone offline. */
public class ConnectivityReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Connection.checkConnection(context)) {
            ToastHelper.showError(context, "No internet connection");
        }
    }
}
