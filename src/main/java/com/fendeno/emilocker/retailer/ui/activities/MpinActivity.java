/*
 * Handles the app-lock PIN in two modes set by the "mode" extra: exactly "VERIFY" checks a PIN,
 * and anything else, including no extra, sets one. Both modes end the same way, writing "1" under
 * mpinUnlockedKey before finishing, which marks the session as unlocked. Setting saves the PIN
 * locally first, tells the server in the background, and closes without waiting for the answer. In
 * verify mode a biometric prompt may open at once.
 */
package com.fendeno.emilocker.retailer.ui.activities;

import app.retailer.emi.PrefsHelper;
import app.retailer.emi.ToastHelper;

import helper.ActivityHeader;
import helper.LoadingHelper;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.fendeno.emilocker.retailer.R;
import com.fendeno.emilocker.retailer.data.api.Retrofit_Client;
import com.fendeno.emilocker.retailer.data.models.ResponseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * App lock PIN. Mode "SET" stores a new 4-digit PIN and sends it with setMpin; mode "VERIFY"
 * (started by the app's lock) unlocks only for the stored PIN or, when it is turned on, a
 * fingerprint, and back leaves the app instead of passing the lock.
 */
public class MpinActivity extends AppCompatActivity {

    /**
     * Fixed in onCreate from the intent; it decides the title, the submit path and what back does.
     */
    boolean verifyMode;
    SharedPreferences prefs;
    EditText pinInput;
    TextView messageText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mpin);
        LoadingHelper.setupWindow(this);
        verifyMode = "VERIFY".equals(getIntent().getStringExtra("mode"));
        prefs = PrefsHelper.prefsOf(this);
        ActivityHeader.setTitle(this, getString(verifyMode ? R.string.mpin_title_verify : R.string.mpin_title_set));
        pinInput = findViewById(R.id.mpin_input);
        messageText = findViewById(R.id.mpin_message);
        messageText.setText(verifyMode ? R.string.mpin_enter : R.string.mpin_choose);
        findViewById(R.id.mpin_button).setOnClickListener(v -> onSubmit());
        // The fingerprint is offered only when all three hold: verify mode, mpinBiometricKey
        // stored as "1", and BiometricManager reporting a usable weak-class biometric. Otherwise
        // only the PIN field unlocks.
        if (verifyMode && "1".equals(PrefsHelper.readString(prefs, PrefsHelper.mpinBiometricKey))
                && BiometricManager.from(this).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK)
                == BiometricManager.BIOMETRIC_SUCCESS) {
            offerFingerprint();
        }
    }

    /** With fingerprint unlock on, a recognised finger unlocks as the right PIN does. */
    private void offerFingerprint() {
        // Only success is overridden; an error or the negative button closes the prompt and leaves
        // the PIN field as the way in.
        new BiometricPrompt(this, ContextCompat.getMainExecutor(this), new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                unlock();
            }
        }).authenticate(new BiometricPrompt.PromptInfo.Builder()
                .setTitle(getString(R.string.mpin_title_verify))
                .setNegativeButtonText(getString(R.string.mpin_use_pin))
                .build());
    }

    private void unlock() {
        // Written before finish, so whatever started the lock sees the flag once this screen is
        // gone.
        PrefsHelper.writeString(prefs, PrefsHelper.mpinUnlockedKey, "1");
        finish();
    }

    private void onSubmit() {
        String pin = pinInput.getText().toString().trim();
        if (verifyMode) {
            // An exact string comparison with the stored PIN, after trimming the input.
            if (pin.equals(PrefsHelper.readString(prefs, PrefsHelper.mpinKey))) {
                unlock();
            } else {
                // A wrong PIN clears the field for another try and keeps the screen open.
                pinInput.setText("");
                messageText.setText(R.string.mpin_wrong);
            }
            return;
        }
        // Exactly four digits: "1234" passes, while "123" or "12a4" shows the hint and saves
        // nothing.
        if (!pin.matches("\\d{4}")) {
            messageText.setText(R.string.mpin_four_digits);
            return;
        }
        // Saved before the network call, so the lock works even if the server is never reached.
        PrefsHelper.writeString(prefs, PrefsHelper.mpinKey, pin);
        // The session that set the PIN stays unlocked.
        PrefsHelper.writeString(prefs, PrefsHelper.mpinUnlockedKey, "1");
        Retrofit_Client.getInstance().getApi()
                .setMpin(PrefsHelper.readInt(prefs, PrefsHelper.shopIdKey),
                        PrefsHelper.readString(prefs, PrefsHelper.loginTokenKey), pin)
                .enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) {
                        ResponseModel body = (ResponseModel) response.body();
                        // The server's message is shown only when the body exists, its code is not
                        // 200 and a message is present. Otherwise, including a null body from an
                        // error status, the done text is shown; for example, code 500 with a
                        // message shows that message.
                        ToastHelper.show(MpinActivity.this, body != null && body.getCode() != 200 && body.getMessage() != null
                                ? body.getMessage() : getString(R.string.mpin_set_done));
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        ToastHelper.show(MpinActivity.this, getString(R.string.mpin_set_offline));
                    }
                });
        // Runs right after enqueue, so the callbacks show their toast after this screen has
        // closed.
        finish();
    }

    @Override
    public void onBackPressed() {
        // The lock cannot be passed by going back: the app goes to the background instead.
        if (verifyMode) moveTaskToBack(true);
        else super.onBackPressed();
    }
}
