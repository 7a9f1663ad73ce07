/*
 * Reports the result of the update sent from ProfileCallback's UPI dialog as a toast on the
 * activity that ProfileCallback holds. A reply that is not a success is handed to onFailure with a
 * null throwable, so a rejected save and a network error show the same message.
 */
package com.fendeno.emilocker.retailer.ui.activities;

import app.retailer.emi.ToastHelper;

import com.fendeno.emilocker.retailer.data.models.ProfileModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class UpdateProfileCallback implements Callback {
    final ProfileCallback profileCallback;
    /**
     * The trimmed UPI as it was sent; an empty value selects the "UPI cleared" message.
     */
    final String upi;

    UpdateProfileCallback(ProfileCallback profileCallback, String upi) {
        this.profileCallback = profileCallback;
        this.upi = upi;
    }

    @Override
    public void onResponse(Call call, Response response) {
        // Only code 200 counts as saved; its message depends on whether the entered UPI was empty.
        if (profileCallback.activity.isFinishing()) return;
        if (response.body() == null || ((ProfileModel) response.body()).getCode() != 200) {
            // Passing null as the throwable works because onFailure never reads it.
            onFailure(call, null);
            return;
        }
        ToastHelper.showSuccess(profileCallback.activity, upi.isEmpty()
                ? "UPI cleared" : "UPI saved");
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        if (profileCallback.activity.isFinishing()) return;
        ToastHelper.showError(profileCallback.activity, "Save failed \u2014 try again");
    }
}
