/*
 * Shows and edits the retailer's profile. onCreate runs initViews, which reads the mobile number,
 * token and shop id from preferences, wires the inputs and buttons, and calls loadProfile.
 * loadProfile fetches the profile and fills the fields from the first entry of the returned list.
 * The update button calls updateProfile, which sends the edited fields together with the UPI ID
 * kept from that loaded entry, and on success stores the retailer name in preferences. A 401 reply
 * runs the session check. A 403 reply marks approval as pending and replaces this screen with
 * ApprovalPendingActivity.
 */
package com.fendeno.emilocker.retailer.ui.activities;

import app.retailer.emi.PrefsHelper;
import app.retailer.emi.SessionGuard;
import app.retailer.emi.ToastHelper;

import network.ConnectivityReceiver;

import helper.ActivityHeader;
import helper.MessageHelper;
import helper.LoadingHelper;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.fendeno.emilocker.retailer.R;
import com.fendeno.emilocker.retailer.data.api.Retrofit_Client;
import com.fendeno.emilocker.retailer.data.models.ProfileDataModel;
import com.fendeno.emilocker.retailer.data.models.ProfileModel;

import dialogs.LoadingDialog;
import app.ui.dialog.NewCustomerReceiver;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileActivity extends AppCompatActivity {

    SharedPreferences prefs;
    int shopId;

    TextInputEditText
            shopNameInput,
            retailerNameInput,
            emailInput,
            mobileInput,
            addressInput;

    LoadingDialog loadingDialog;
    TextView changePasswordView;

    /**
     * Set by loadProfile on a 200 reply. It stays null until then, and updateProfile then sends an
     * empty UPI ID.
     */
    List<ProfileDataModel> profileData;

    String token, mobileNumber;

    ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver();
    NewCustomerReceiver openActivityReceiver = new NewCustomerReceiver();

    private void initViews() {

        loadingDialog = MessageHelper.createLoadingDialog(this, getResources().getString(R.string.updating_data));

        shopNameInput = findViewById(R.id.edt_shopName);
        retailerNameInput = findViewById(R.id.edt_retailerName);
        emailInput = findViewById(R.id.edt_emailAdd);
        mobileInput = findViewById(R.id.edt_mobileNum);
        addressInput = findViewById(R.id.edt_address);
        prefs = PrefsHelper.prefsOf(this);

        mobileNumber = PrefsHelper.readString(prefs, PrefsHelper.mobileNumberKey);
        token = PrefsHelper.readString(prefs, PrefsHelper.loginTokenKey);
        shopId = PrefsHelper.readInt(prefs, PrefsHelper.shopIdKey);

        ActivityHeader.setTitle(this, getResources().getString(R.string.profile));
        changePasswordView = findViewById(R.id.txt_name);
        changePasswordView.setOnClickListener(this::openChangePassword);

        // mobileInput is not enabled here, and updateProfile never sends its contents.
        shopNameInput.setEnabled(true);
        retailerNameInput.setEnabled(true);
        emailInput.setEnabled(true);
        addressInput.setEnabled(true);

        Button updateBtn = findViewById(R.id.btn_update);

        // The null check lets a layout without btn_update still load the profile.
        if (updateBtn != null) {
            updateBtn.setVisibility(View.VISIBLE);
            updateBtn.setText("Update Profile");
            updateBtn.setOnClickListener(this::onUpdateClicked);
        }

        // loadProfile uses the dialog, the preference values and the input views set above, so it
        // must come last.
        loadProfile();
    }

    private void openChangePassword(View view) {
        startActivity(new Intent(this, ChangePasswordActivity.class));
    }

    private void onUpdateClicked(View view) {
        updateProfile();
    }

    /**
     * Returns "" for a missing view or null text, so the empty checks in updateProfile cover
     * those cases too.
     */
    private String getTrimmedText(TextInputEditText editText) {
        return editText != null && editText.getText() != null ? editText.getText().toString().trim() : "";
    }

    private void updateProfile() {
        String shopName = getTrimmedText(shopNameInput);
        String retailerName = getTrimmedText(retailerNameInput);
        String email = getTrimmedText(emailInput);
        String address = getTrimmedText(addressInput);

        // Send back the UPI ID from the loaded profile
        String existingUpi = "";
        // Guards against both a null list and an empty list. Otherwise an empty UPI ID is sent.
        if (profileData != null && !profileData.isEmpty() && profileData.get(0).getUpiId() != null) {
            existingUpi = profileData.get(0).getUpiId();
        }

        // Only these two fields are required. An empty email or address is sent as "".
        if (shopName.isEmpty() || retailerName.isEmpty()) {
            ToastHelper.show(this, "Shop name and retailer name are required");
            return;
        }

        // The loading state on profile_container is cleared in both callbacks.
        LoadingHelper.setLoading(this, true, R.id.profile_container);
        Retrofit_Client.getInstance().getApi()
                .updateProfile(shopName, retailerName, email, address, existingUpi, shopId, token)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, Throwable t) {
                        loadingDialog.dismiss();
                        LoadingHelper.setLoading(ProfileActivity.this, false, R.id.profile_container);
                        ToastHelper.show(ProfileActivity.this, "Network error, try again");
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        loadingDialog.dismiss();
                        LoadingHelper.setLoading(ProfileActivity.this, false, R.id.profile_container);
                        // Only code 200 counts as success. An HTTP error with no body, or a reply
                        // with no message, shows "Update failed".
                        if (response.body() != null && ((ProfileModel) response.body()).getCode() == 200) {
                            // Only the trimmed retailer name is cached locally; the other fields
                            // are not stored.
                            PrefsHelper.writeString(prefs, PrefsHelper.userNameKey, retailerName);
                            ToastHelper.show(ProfileActivity.this, "Profile updated");
                        } else {
                            String msg = (response.body() != null && ((ProfileModel) response.body()).getMessage() != null)
                                    ? ((ProfileModel) response.body()).getMessage()
                                    : "Update failed";
                            ToastHelper.show(ProfileActivity.this, msg);
                        }
                    }
                });
    }

    public void loadProfile() {

        // Shown here, and every callback path dismisses it before looking at the reply code.
        loadingDialog.show();

        Retrofit_Client.getInstance().getApi()
                .getProfile(mobileNumber, shopId, token).enqueue(new Callback() {
                    @Override
                    public void onFailure(@NonNull Call call, @NonNull Throwable throwable) {
                        loadingDialog.dismiss();
                        LoadingHelper.setLoading(ProfileActivity.this, false, R.id.profile_container);
                    }

                    @Override
                    public void onResponse(@NonNull Call call, @NonNull Response response) {
                        // An HTTP error (no body) or another code closes the loading dialog too.
                        loadingDialog.dismiss();
                        if (response.body() != null) {
                            // Codes other than these four are ignored after the dialog is
                            // dismissed.
                            switch (((ProfileModel) response.body()).getCode()) {
                                case 200:
                                    loadingDialog.show();
                                    // updateProfile reads the UPI from the first entry of this
                                    // list.
                                    profileData = ((ProfileModel) response.body()).getProfileData();
                                    if (profileData != null && !profileData.isEmpty()) {
                                        // String concatenation turns a null first or last name
                                        // into the text "null".
                                        String name = profileData.get(0).getFirstName()
                                                + " " + profileData.get(0).getLastName();

                                        // The combined name goes into a single field, so an update
                                        // sends it back as one retailerName string.
                                        retailerNameInput.setText(name);
                                        addressInput.setText(profileData.get(0).getAddress());
                                        shopNameInput.setText(profileData.get(0).getShopName());
                                        emailInput.setText(profileData.get(0).getEmail());
                                        mobileInput.setText(profileData.get(0).getMobile());
                                    }
                                    loadingDialog.dismiss();
                                    LoadingHelper.setLoading(ProfileActivity.this, false, R.id.profile_container);
                                    break;
                                case 401:
                                    SessionGuard.checkSession();
                                    break;
                                case 403:
                                    // The flag is written before the switch to
                                    // ApprovalPendingActivity. finish() removes this screen, so
                                    // Back does not return to it.
                                    PrefsHelper.writeBoolean(prefs, PrefsHelper.approvalPendingKey, Boolean.TRUE);
                                    LoadingHelper.setLoading(ProfileActivity.this, false, R.id.profile_container);
                                    Intent intent = new Intent(ProfileActivity.this, ApprovalPendingActivity.class);
                                    startActivity(intent);
                                    finish();
                                    break;
                                case 406:
                                    // A 406 reply shows the server's message, and the fields stay
                                    // as they were.
                                    ToastHelper.show(ProfileActivity.this, ((ProfileModel) response.body()).getMessage());
                                    LoadingHelper.setLoading(ProfileActivity.this, false, R.id.profile_container);
                                    break;
                            }
                        }
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        LoadingHelper.setupWindow(this);

        initViews();
    }

    @Override
    protected void onResume() {
        // Nothing reloads here. The profile loads once from onCreate, so returning from
        // ChangePasswordActivity leaves the fields as they were.
        super.onResume();
    }

    /**
     * Receivers registered here must match the unregister calls in onStop, because unregistering a
     * receiver that isn't registered throws.
     */
    protected void onStart() {

        IntentFilter connectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        ContextCompat.registerReceiver(this, connectivityReceiver, connectivityFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter openActivity = new IntentFilter("OPEN_NEW_ACTIVITY");
        ContextCompat.registerReceiver(this, openActivityReceiver, openActivity, ContextCompat.RECEIVER_NOT_EXPORTED);

        super.onStart();
    }

    protected void onStop() {
        unregisterReceiver(connectivityReceiver);
        unregisterReceiver(openActivityReceiver);
        super.onStop();
    }
}
