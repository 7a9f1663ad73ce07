/*
 * Lets a signed-in shop change its password. A tap reads both fields and stops with a toast if
 * either is empty. Otherwise it sends them through the shared Retrofit client with the shop id
 * read from the app's preferences. The container is in its loading state while the request runs,
 * and both callbacks clear that state before they do anything else.
 */
package com.fendeno.emilocker.retailer.ui.activities;

import app.retailer.emi.PrefsHelper;
import app.retailer.emi.ToastHelper;

import helper.ActivityHeader;
import helper.LoadingHelper;

import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.fendeno.emilocker.retailer.R;
import com.fendeno.emilocker.retailer.data.api.Retrofit_Client;
import com.fendeno.emilocker.retailer.data.models.ResponseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends the current and the new password with the stored shop id; the server's answer is shown,
 * and the screen closes on success.
 */
public class ChangePasswordActivity extends AppCompatActivity {

    /**
     * Bound in onCreate; changePassword reads them only from the button's listener, so they are
     * set by then.
     */
    EditText currentInput, newInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        LoadingHelper.setupWindow(this);
        ActivityHeader.setTitle(this, getString(R.string.change_password_title));
        currentInput = findViewById(R.id.change_password_current);
        newInput = findViewById(R.id.change_password_new);
        findViewById(R.id.change_password_button).setOnClickListener(v -> changePassword());
    }

    /**
     * Neither value is trimmed, so spaces in a password reach the server as typed; only a fully
     * empty field stops the request.
     */
    private void changePassword() {
        String current = currentInput.getText().toString();
        String newPassword = newInput.getText().toString();
        if (current.isEmpty() || newPassword.isEmpty()) {
            ToastHelper.show(this, getString(R.string.change_password_enter_both));
            return;
        }
        LoadingHelper.setLoading(this, true, R.id.change_password_container);
        Retrofit_Client.getInstance().getApi()
                .changePassword(current, newPassword, PrefsHelper.readInt(PrefsHelper.prefsOf(this), PrefsHelper.shopIdKey))
                .enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) {
                        LoadingHelper.setLoading(ChangePasswordActivity.this, false, R.id.change_password_container);
                        // The callback is raw, so this cast is unchecked; an error status or
                        // unparsable body leaves body null, which falls back to the generic
                        // failure text.
                        ResponseModel body = (ResponseModel) response.body();
                        ToastHelper.show(ChangePasswordActivity.this, body != null && body.getMessage() != null
                                ? body.getMessage() : getString(R.string.change_password_failed));
                        // Only code 200 closes the screen; any other code, including the 0 an
                        // absent code reads as, keeps the fields for another try. For example,
                        // code 400 with a message shows that message and stays open.
                        if (body != null && body.getCode() == 200) finish();
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        LoadingHelper.setLoading(ChangePasswordActivity.this, false, R.id.change_password_container);
                        ToastHelper.show(ChangePasswordActivity.this, getString(R.string.change_password_network_error));
                    }
                });
    }
}
