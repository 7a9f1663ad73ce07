/*
 * Handles the profile reply for AccountActivity's UPI row: it checks the reply, opens a dialog
 * prefilled with the current UPI id and, on Save, sends the profile back with the new UPI. The
 * shop name, full name, email and address from the loaded profile are passed through unchanged, so
 * the update call carries every field along with the UPI. UpdateProfileCallback then reports the
 * outcome through the activity held here.
 */
package com.fendeno.emilocker.retailer.ui.activities;

import app.retailer.emi.ToastHelper;

import dialogs.DialogBuilder;

import android.widget.EditText;

import androidx.annotation.NonNull;

import com.fendeno.emilocker.retailer.data.api.Retrofit_Client;
import com.fendeno.emilocker.retailer.data.models.ProfileDataModel;
import com.fendeno.emilocker.retailer.data.models.ProfileModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class ProfileCallback implements Callback {
    /**
     * Shared with UpdateProfileCallback, which uses it to check isFinishing and to show its
     * toasts.
     */
    final AccountActivity activity;
    final int shopId;
    private final String token;

    ProfileCallback(AccountActivity accountActivity, int shopId, String token) {
        this.activity = accountActivity;
        this.shopId = shopId;
        this.token = token;
    }

    /** Saves the entered UPI together with the rest of the loaded profile. */
    private void saveUpi(EditText input, DialogBuilder db,
                         String shopName, String fullName, String email, String address,
                         int shopId, String token) {
        // The text is trimmed, and an empty value is still sent; UpdateProfileCallback then
        // reports it as cleared.
        String upi = input.getText().toString().trim();
        db.dismiss();
        Retrofit_Client.getInstance()
                .getApi()
                .updateProfile(shopName, fullName, email, address, upi, shopId, token)
                .enqueue(new UpdateProfileCallback(this, upi));
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) {
        // A reply that arrives while the activity is finishing is dropped, so no dialog is
        // attached to a closing window.
        if (activity.isFinishing()) return;
        // A null body, a code other than 200, or a null or empty profile list all give the same
        // error toast; only the first entry of the list is used.
        if (response.body() == null || ((ProfileModel) response.body()).getCode() != 200
                || ((ProfileModel) response.body()).getProfileData() == null
                || ((ProfileModel) response.body()).getProfileData().isEmpty()) {
            ToastHelper.showError(activity, "Couldn't load profile \u2014 try again");
            return;
        }
        ProfileDataModel profileDataModel =
                ((ProfileModel) response.body()).getProfileData().get(0);

        String shopName = profileDataModel.getShopName();
        String email   = profileDataModel.getEmail();
        String address = profileDataModel.getAddress();
        // Example: first name "A" and last name "B" give "A B"; a null last name gives "A"; both
        // null give an empty string after the trim.
        String fullName = ((profileDataModel.getFirstName() == null ? "" : profileDataModel.getFirstName())
                + " "
                + (profileDataModel.getLastName() == null ? "" : profileDataModel.getLastName())).trim();

        DialogBuilder db = new DialogBuilder(activity)
                .setIcon("\uD83D\uDCB3") // "credit card"
                .setTitle("UPI for Payments")
                .setMessage("Customers pay their EMI to this UPI \u2014 it's shown as a scan-to-pay QR on the locked device.");
        final EditText input = db.addInput("yourvpa@bank", 32);
        // Prefilled with the saved UPI id, or left empty when the profile has none.
        input.setText(profileDataModel.getUpiId() == null ? "" : profileDataModel.getUpiId());
        db.setNegativeButton("Cancel", db::dismiss);
        db.setPositiveButton("Save", () -> saveUpi(input, db, shopName, fullName, email, address, shopId, token));
        db.show();
    }

    @Override
    public void onFailure(@NonNull Call call, @NonNull Throwable t) {
        if (activity.isFinishing()) return;
        ToastHelper.showError(activity, "Network error");
    }
}
