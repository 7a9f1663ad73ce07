package com.fendeno.emilocker.retailer.ui.activities;

import app.retailer.emi.ToastHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Reply to clearMpin. The PIN is already cleared on the device, so only a failure to reach the
 * server is reported.
 */
class ClearMpinCallback implements Callback {
    final AccountActivity activity;

    ClearMpinCallback(AccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (!response.isSuccessful() && !activity.isFinishing()) {
            ToastHelper.showError(activity, "Server didn't confirm \u2014 app lock is off on this phone");
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        if (activity.isFinishing()) return;
        ToastHelper.showError(activity, "Couldn't reach the server \u2014 app lock is off on this phone");
    }
}
