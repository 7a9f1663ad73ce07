/*
 * Handles the result of the uninstall or unregister request: a 2xx response shows a toast and
 * closes the given detail activity, while an error status or a network failure only shows a toast
 * and leaves the screen open.
 */
package com.fendeno.emilocker.retailer.ui.activities;

import app.retailer.emi.ToastHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

    // Result handler for the uninstall / unregister request.
    class RemoveDeviceCallback implements Callback {
        /**
         * The activity is kept so the callback can show toasts and finish it.
         */
        final ExtlockDetailActivity activity;

        RemoveDeviceCallback(ExtlockDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onFailure(Call c, Throwable t) {
            ToastHelper.show(activity, "Couldn't remove — try again");
        }

        @Override
        public void onResponse(Call c, Response r) {
            if (r.isSuccessful()) {
                ToastHelper.show(activity, "Device removed");
                activity.finish();
            } else {
                ToastHelper.show(activity, "Couldn't remove the device");
            }
        }
    }
