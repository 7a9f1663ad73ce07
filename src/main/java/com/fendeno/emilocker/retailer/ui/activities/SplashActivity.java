/*
 * Shows the version and brand text full screen, sets the app locale to English, then after a delay
 * opens the dashboard or the login screen. The routing callback waits on a Handler and is removed
 * in onDestroy, so closing the splash early stops the navigation. A user counts as logged in only
 * with the login flag set, a non-blank token and a positive shop id.
 */
package com.fendeno.emilocker.retailer.ui.activities;

import app.retailer.emi.BrandConfig;
import app.retailer.emi.PrefsHelper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;

import com.fendeno.emilocker.retailer.R;
import com.fendeno.emilocker.retailer.data.api.Connection;

/**
 * Splash screen.
 *
 * Routing logic:
 *   - If user is logged in → DashboardActivity
 *   - Else → LoginActivity
 */
public class SplashActivity extends AppCompatActivity {

    /**
     * Created with no looper argument, so it posts to the main thread on which the activity is
     * built.
     */
    private final Handler routing = new Handler();

    private void showVersion() {
        TextView versionView = findViewById(R.id.text_view_version);
        // A local connection adds the local prefix before the version text.
        String label = Connection.isLocal
                ? getString(R.string.local_version_prefix) + " " + getString(R.string.version_prefix) + "2.5.1"
                : getString(R.string.version_prefix) + " 2.5.1";
        versionView.setText(label);

        TextView poweredBy = findViewById(R.id.poweredByText);
        if (poweredBy != null) {
            poweredBy.setText(BrandConfig.applyBrand(this, "powered by Emi Safe Key Plus"));
        }

        View decor = getWindow().getDecorView();
        // Hides the status and navigation bars; the immersive flag keeps them hidden until the
        // user swipes from a screen edge.
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    private void routeToNextScreen() {
        SharedPreferences pref = PrefsHelper.prefsOf(this);
        boolean isLoggedIn = PrefsHelper.readBoolean(pref, PrefsHelper.loginFlagKey);
        String token = PrefsHelper.readString(pref, PrefsHelper.loginTokenKey);
        int shopId = PrefsHelper.readInt(pref, PrefsHelper.shopIdKey);
        // All three must hold, e.g. flag true and token "abc" but shop id 0 still go to login.
        boolean authenticated = isLoggedIn
                && token != null && !token.trim().isEmpty()
                && shopId > 0;

        try {
            // A stored language other than English is reset; the app always runs in English.
            String stored = PrefsHelper.readString(pref, PrefsHelper.localeKey);
            // Only a non-blank value other than "en" is rewritten; a missing, blank or "en" value
            // is left as it is.
            if (stored != null && !stored.trim().isEmpty() && !"en".equalsIgnoreCase(stored.trim())) {
                PrefsHelper.writeString(pref, PrefsHelper.localeKey, "en");
            }
            // The English locale is applied on every launch, whatever the stored value was.
            AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags("en"));
        } catch (Throwable ignored) { }

        // Each branch calls finish, so Back from the next screen does not return to the splash.
        if (authenticated) {
            Intent intent = new Intent(this, DashboardActivity.class);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Optional self-update check, called by reflection; failures are ignored.
        try {
            Class.forName("com.fendeno.emilocker.retailer.RetailerSelfUpdate")
                    .getMethod("check", Context.class)
                    .invoke(null, getApplicationContext());
        } catch (Throwable ignored) { }

        // The layout is set after the update check, so that check runs before anything is shown.
        setContentView(R.layout.activity_splash);
        showVersion();
        // Routes after 3000 ms, which is 3 seconds, unless the splash is closed first.
        routing.postDelayed(this::routeToNextScreen, 3000L);
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending callback, including the routing one.
        routing.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
