/*
 * Links one Google account to the retailer for factory-reset protection: a successful sign-in
 * stores the account id and email in prefs and pushes them to the server, and removal writes empty
 * values to both. startSignIn signs the client out first, then launches the sign-in intent with
 * request code 7001, and onActivityResult handles results for that code only. refreshAccountUi
 * reads the same prefs keys back, so the screen shows what was last stored locally whether or not
 * the server accepted it.
 */
package com.fendeno.emilocker.retailer.ui.activities;

import com.google.android.gms.tasks.Task;

import app.retailer.emi.ToastHelper;
import app.retailer.emi.PrefsHelper;

import helper.ActivityHeader;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.fendeno.emilocker.retailer.R;
import com.fendeno.emilocker.retailer.data.api.Retrofit_Client;
import com.fendeno.emilocker.retailer.data.models.UpdateRetailerDataModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lets the retailer pick the Google account that every device they enroll will have
 * factory-reset protection locked to (FRP). The id + email are stored in prefs and
 * sent to the server; the company recovery account still applies on top of it.
 */
public class FrpAccountActivity extends AppCompatActivity {

    /**
     * Opened once in onCreate; the same instance is read by refreshAccountUi and saveAccountRemote
     * and written by saveAccount and removeAccount.
     */
    private SharedPreferences prefs;
    /**
     * Built with requestEmail so the returned account carries an email address alongside the id.
     */
    private GoogleSignInClient googleSignInClient;

    private TextView accountText;
    private TextView infoText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frp_account);
        // A failure setting the header title is swallowed so the screen still opens.
        try {
            ActivityHeader.setTitle(this, "FRP Google Account");
        } catch (Throwable t) {
        }
        prefs = PrefsHelper.prefsOf(this);

        accountText = findViewById(R.id.tv_account);
        infoText = findViewById(R.id.tv_info);

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        googleSignInClient = GoogleSignIn.getClient(this, gso);

        findViewById(R.id.btn_sign_in).setOnClickListener(this::onSignInClick);

        // The sign-out button may be absent from the layout, so every use of it checks for null.
        View signOutButton = findViewById(R.id.btn_sign_out);
        if (signOutButton != null) {
            signOutButton.setOnClickListener(this::onSignOutClick);
        }

        // First render comes straight from prefs, so a previously saved account shows before any
        // sign-in.
        refreshAccountUi();
    }

    private void onSignInClick(View view) {
        startSignIn();
    }

    private void onSignOutClick(View view) {
        removeAccount();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 7001 is the request code used by launchSignInIntent; every other result is ignored.
        if (requestCode != 7001) return;
        try {
            // getResult throws ApiException for a failed or cancelled sign-in, and the catch below
            // turns the status code into a message.
            GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
            // An account without an id is not saved; a null email is allowed and later stored as
            // "".
            if (account != null && account.getId() != null) {
                saveAccount(account.getId(), account.getEmail());
            } else {
                ToastHelper.show(this, "Could not read the account, try again");
            }
        } catch (ApiException e) {
            int code = e.getStatusCode();
            Log.e("FRP", "Google sign-in failed: status=" + code + " " + CommonStatusCodes.getStatusCodeString(code), e);
            String msg;
            // Recognised status codes get a specific message; any other code is shown as a number.
            switch (code) {
                case CommonStatusCodes.DEVELOPER_ERROR: msg = "Setup error: this app is not registered for Google "
                        + "Sign-In (SHA-1 missing in the project). Contact support."; break;
                case CommonStatusCodes.NETWORK_ERROR: msg = "Network error — check the connection and retry"; break;
                case CommonStatusCodes.INTERNAL_ERROR: msg = "Internal error — please retry"; break;
                case 12500:  msg = "Sign-in failed — add a Google account / update "
                        + "Play Services, then retry"; break;
                case 12501:  msg = "Sign-in cancelled"; break;
                case 12502:  msg = "Sign-in already in progress"; break;
                default:     msg = "Sign-in failed (code " + code + ")"; break;
            }
            ToastHelper.show(this, msg);
        }
    }

    private void startSignIn() {
        // The sign-in intent is launched once the task from signOut() completes, whether it succeeded or
        // failed; its outcome is ignored.
        googleSignInClient.signOut().addOnCompleteListener(task -> launchSignInIntent(task));
    }

    /**
     * The completed signOut task is received but not inspected.
     */
    private void launchSignInIntent(Task<Void> task) {
        startActivityForResult(googleSignInClient.getSignInIntent(), 7001);
    }

    /**
     * Prefs are written first and the UI refreshed from them before the server call, so the screen
     * updates even if the request later fails.
     */
    private void saveAccount(String id, String email) {
        PrefsHelper.writeString(prefs, PrefsHelper.affiliateIdKey, id);
        PrefsHelper.writeString(prefs, PrefsHelper.bypassMailKey, email == null ? "" : email);
        refreshAccountUi();
        saveAccountRemote(id, email == null ? "" : email);
    }

    /**
     * Removal goes through the same server call as saving, with an empty id and email.
     */
    private void removeAccount() {
        PrefsHelper.writeString(prefs, PrefsHelper.affiliateIdKey, "");
        PrefsHelper.writeString(prefs, PrefsHelper.bypassMailKey, "");
        refreshAccountUi();
        saveAccountRemote("", "");
        ToastHelper.show(this, "FRP account removed. Company recovery account still applies.");
    }

    private void refreshAccountUi() {
        String id = PrefsHelper.readString(prefs, PrefsHelper.affiliateIdKey);
        String email = PrefsHelper.readString(prefs, PrefsHelper.bypassMailKey);

        // && binds tighter than ||, so either a non-blank id or a non-blank email counts as a
        // linked account.
        boolean hasAccount = id != null && !id.trim().isEmpty()
                || email != null && !email.trim().isEmpty();
        View signOutButton = findViewById(R.id.btn_sign_out);

        if (!hasAccount) {
            accountText.setText("No FRP account set");
            infoText.setText("Sign in with a Google account you control. It becomes the "
                    + "unlock account for every device you enroll (the company recovery "
                    + "account is always added too).");
            if (signOutButton != null) {
                signOutButton.setVisibility(View.GONE);
            }
        } else {
            // When only an id is stored, a generic label stands in for the missing email.
            accountText.setText((email == null || email.trim().isEmpty())
                    ? "Google account linked" : email);
            infoText.setText("Devices you enroll will factory-reset-protect to this "
                    + "account. The company recovery account is always added automatically.");
            if (signOutButton != null) {
                signOutButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sends the FRP account to the server. Best-effort: the local prefs are
     * already updated whether or not this call succeeds; a rejection is shown.
     */
    private void saveAccountRemote(String id, String email) {
        int shopId = PrefsHelper.readInt(prefs, PrefsHelper.shopIdKey);
        String loginToken = PrefsHelper.readString(prefs, PrefsHelper.loginTokenKey);
        try {
            // Only the id and email arguments carry data here; the other string arguments are sent
            // empty, alongside the shop id and login token from prefs.
            Retrofit_Client.getInstance().getApi().updateRetailerData(
                    "", "", id, email, shopId, loginToken, ""
            ).enqueue(new Callback<UpdateRetailerDataModel>() {
                @Override
                public void onResponse(Call<UpdateRetailerDataModel> call,
                                       Response<UpdateRetailerDataModel> response) {
                    // Only code 200 confirms success. Any other response is shown as not saved on
                    // the server, and the local prefs stay as written.
                    if (response.body() != null && response.body().getCode() == 200) {
                        ToastHelper.show(FrpAccountActivity.this, "FRP account saved");
                    } else {
                        ToastHelper.show(FrpAccountActivity.this, "Server did not save the FRP account");
                    }
                }

                @Override
                public void onFailure(Call<UpdateRetailerDataModel> call, Throwable t) {
                    ToastHelper.show(FrpAccountActivity.this,
                            "Saved on device; will sync when online");
                }
            });
        } catch (Throwable t) {
        }
    }
}
