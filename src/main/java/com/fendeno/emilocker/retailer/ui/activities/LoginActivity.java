/*
 * Signs a retailer in and, on an accepted reply, writes the session to shared preferences before
 * moving on. A tap trims the mobile number but not the password, refuses empty fields, and sends
 * both with the stored shop id and a device label. For both 200 and 403, the first entry of the
 * reply's data list is the signed-in user; the code alone sets the approval flag and picks the
 * next screen. Any other outcome keeps the screen open with a toast.
 */
package com.fendeno.emilocker.retailer.ui.activities;

import app.retailer.emi.PrefsHelper;
import app.retailer.emi.ToastHelper;

import helper.ActivityHeader;
import helper.LoadingHelper;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.fendeno.emilocker.retailer.R;
import com.fendeno.emilocker.retailer.data.api.Retrofit_Client;
import com.fendeno.emilocker.retailer.data.models.LoginModel;
import com.fendeno.emilocker.retailer.data.models.LoginModelList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Mobile and password sign-in. A 200 stores the session and opens the dashboard; a 403 (account
 * awaiting approval) stores it too and opens the approval screen; anything else shows the
 * server's message.
 */
public class LoginActivity extends AppCompatActivity {

    EditText mobileInput, passwordInput;
    /**
     * Read once in onCreate and shared by login and storeSession.
     */
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        LoadingHelper.setupWindow(this);
        ActivityHeader.setTitle(this, getString(R.string.login_title));
        prefs = PrefsHelper.prefsOf(this);
        mobileInput = findViewById(R.id.login_mobile);
        passwordInput = findViewById(R.id.login_password);
        findViewById(R.id.login_button).setOnClickListener(v -> login());
    }

    private void login() {
        // Only the mobile number is trimmed; the password is sent exactly as typed.
        String mobile = mobileInput.getText().toString().trim();
        String password = passwordInput.getText().toString();
        if (mobile.isEmpty() || password.isEmpty()) {
            ToastHelper.show(this, getString(R.string.login_enter_both));
            return;
        }
        // Cleared first in both callbacks, before any navigation or toast.
        LoadingHelper.setLoading(this, true, R.id.login_container);
        // A stored shop id (0 when none) goes with the request.
        Retrofit_Client.getInstance().getApi()
                .loginRetailer(mobile, password, PrefsHelper.readInt(prefs, PrefsHelper.shopIdKey),
                        Build.MANUFACTURER + " " + Build.MODEL)
                .enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) {
                        LoadingHelper.setLoading(LoginActivity.this, false, R.id.login_container);
                        LoginModelList body = (LoginModelList) response.body();
                        // A null body, from an error status or an unparsable reply, becomes code 0
                        // and goes to the else branch. Because 200 or 403 implies a non-null body,
                        // the getData calls after it never run on null.
                        int code = body != null ? body.getCode() : 0;
                        // Both accepted codes also need a non-empty data list; a 200 with empty
                        // data shows the message instead.
                        if ((code == 200 || code == 403) && body.getData() != null && !body.getData().isEmpty()) {
                            storeSession(body.getData().get(0), mobile);
                            // The approval screen polls with the stored shop id and token.
                            PrefsHelper.writeBoolean(prefs, PrefsHelper.approvalPendingKey, code == 403);
                            startActivity(new Intent(LoginActivity.this,
                                    code == 403 ? ApprovalPendingActivity.class : DashboardActivity.class));
                            // Removes the sign-in screen, so back from the next screen does not
                            // return to it.
                            finish();
                        } else {
                            // Falls back to the local failure text when there is no body or no
                            // message.
                            String msg = body != null && body.getMessage() != null
                                    ? body.getMessage() : getString(R.string.login_failed);
                            ToastHelper.show(LoginActivity.this, msg);
                        }
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        LoadingHelper.setLoading(LoginActivity.this, false, R.id.login_container);
                        ToastHelper.show(LoginActivity.this, getString(R.string.login_network_error));
                    }
                });
    }

    /** The keys the splash and every screen read. */
    private void storeSession(LoginModel user, String mobile) {
        PrefsHelper.writeString(prefs, PrefsHelper.loginTokenKey, user.getLoginToken());
        PrefsHelper.writeInt(prefs, PrefsHelper.shopIdKey, user.getId());
        PrefsHelper.writeString(prefs, PrefsHelper.userNameKey, user.getName());
        PrefsHelper.writeString(prefs, PrefsHelper.mobileNumberKey, mobile);
        PrefsHelper.writeBoolean(prefs, PrefsHelper.loginFlagKey, true);
    }
}
