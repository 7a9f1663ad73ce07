/*
 * Runs the retailer's account screen: onCreate fills an identity header from stored preferences
 * and wires each settings row to another activity, a dialog or an action. Profile values, the
 * login token and the shop id all come from the preferences returned by PrefsHelper.prefsOf, which
 * logout clears and the app-lock and photo flows update. The UPI row fetches the profile over
 * Retrofit and hands the reply to ProfileCallback, which shows the edit dialog. The app-lock row
 * builds an option list in a DialogBuilder. The photo pin starts a gallery pick, and
 * onActivityResult scales, shows and uploads the result.
 */
package com.fendeno.emilocker.retailer.ui.activities;

import app.retailer.emi.PrefsHelper;
import app.retailer.emi.ToastHelper;

import helper.ActivityHeader;
import helper.LoadingHelper;
import helper.SessionHelper;

import dialogs.DialogBuilder;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.fendeno.emilocker.retailer.R;
import com.fendeno.emilocker.retailer.data.api.Retrofit_Client;
import com.fendeno.emilocker.retailer.data.models.ResponseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Account hub: an identity header with the profile photo, then rows for profile,
 * UPI, password, app information, FRP account, app lock, devices, support and logout.
 */
public class AccountActivity extends AppCompatActivity {

    /**
     * Ties the chooser started in openGallery to its result in onActivityResult; results with any
     * other request code are ignored there.
     */
    private static final int REQ_PROFILE_PHOTO = 9101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        LoadingHelper.applyInsets(this);
        LoadingHelper.setupToolbar(this, R.id.toolbar);
        ActivityHeader.setTitle(this, getString(R.string.title_account));

        // Runs before the rows are wired; because populateHeader swallows every failure, a broken
        // header never stops the rows below from getting their listeners.
        populateHeader();

        // Profile
        findViewById(R.id.row_financier_profile).setOnClickListener(this::onProfileClick);
        // The UPI, FRP, app lock and devices rows are null-checked before use; the profile,
        // password, app info, support and logout rows are used without a check.
        View rowUpi = findViewById(R.id.row_financier_upi);
        if (rowUpi != null) rowUpi.setOnClickListener(this::onUpiClick);
        // The address section is hidden.
        View addrSection = findViewById(R.id.lbl_section_address);
        View addrCard = findViewById(R.id.row_change_address);
        if (addrSection != null) addrSection.setVisibility(View.GONE);
        if (addrCard != null) addrCard.setVisibility(View.GONE);

        // Security
        findViewById(R.id.row_change_password).setOnClickListener(this::onChangePasswordClick);
        findViewById(R.id.row_app_info).setOnClickListener(this::onAppInfoClick);
        View frpAcc = findViewById(R.id.row_frp_account);
        if (frpAcc != null) frpAcc.setOnClickListener(this::onFrpClick);
        View applockRow = findViewById(R.id.row_applock);
        if (applockRow != null) applockRow.setOnClickListener(this::onAppLockClick);

        // More
        View devicesRow = findViewById(R.id.row_devices);
        if (devicesRow != null) devicesRow.setOnClickListener(this::onDevicesClick);

        // Account
        findViewById(R.id.row_support).setOnClickListener(this::onSupportClick);
        findViewById(R.id.row_logout).setOnClickListener(this::onLogoutClick);
    }

    private void onProfileClick(View v) {
        startActivity(new Intent(this, ProfileActivity.class));
    }

    /**
     * No dialog appears until the profile request answers; on a bad reply or network failure
     * ProfileCallback only shows an error toast.
     */
    private void onUpiClick(View v) {
        // Fetch the profile, then edit the UPI inline.
        fetchProfile();
    }

    private void onChangePasswordClick(View v) {
        startActivity(new Intent(this, ChangePasswordActivity.class));
    }

    private void onAppInfoClick(View v) {
        startActivity(new Intent(this, AppInformationActivity.class));
    }

    private void onFrpClick(View v) {
        startActivity(new Intent(this, FrpAccountActivity.class));
    }

    private void onAppLockClick(View v) {
        showAppLockOptions();
    }

    private void onDevicesClick(View v) {
        startActivity(new Intent(this, SoldDeviceActivity.class));
    }

    private void onSupportClick(View v) {
        SessionHelper.openSupport(this);
    }

    private void onLogoutClick(View v) {
        // Sign out and clear prefs before going to login, in a new task so no signed-in screen is
        // left behind it.
        com.google.firebase.auth.FirebaseAuth.getInstance().signOut();
        PrefsHelper.clearPrefs(this);
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    // ---- Identity header ----

    private void populateHeader() {
        // The whole body sits in a catch-all, so a missing view or a failing preference read
        // leaves the header partly filled instead of failing onCreate.
        try {
            SharedPreferences prefs = PrefsHelper.prefsOf(this);
            String name = PrefsHelper.readString(prefs, PrefsHelper.userNameKey);
            String mobile = PrefsHelper.readString(prefs, PrefsHelper.mobileNumberKey);
            int shopId;
            // A failing shop id read falls back to 0, which the shop id line shows as an em dash.
            try { shopId = PrefsHelper.readInt(prefs, PrefsHelper.shopIdKey); }
            catch (Throwable e) { shopId = 0; }

            TextView tvName = findViewById(R.id.header_name);
            TextView tvMobile = findViewById(R.id.header_mobile);
            TextView tvShopId = findViewById(R.id.header_shop_id);
            TextView tvInitials = findViewById(R.id.header_initials);
            TextView tvVersion = findViewById(R.id.account_version);

            if (tvName != null) {
                // A null or blank name shows "Retailer"; otherwise the trimmed name is shown.
                tvName.setText((name == null || name.trim().isEmpty()) ? "Retailer" : name.trim());
            }
            if (tvMobile != null) {
                // A missing or blank mobile becomes a single space rather than empty text.
                String m = (mobile == null || mobile.trim().isEmpty()) ? " " : mobile.trim();
                tvMobile.setText(m);
            }
            if (tvShopId != null) {
                // Example: shop id 57 shows "SHOP ID 57"; 0 or a negative value shows "SHOP ID —".
                tvShopId.setText(shopId > 0 ? "SHOP ID " + shopId : "SHOP ID \u2014");
            }
            if (tvInitials != null) {
                tvInitials.setText(initialsOf(name));
            }
            if (tvVersion != null) {
                tvVersion.setText("Retailer v" + SessionHelper.getAppVersion(this));
            }
            loadProfilePhoto();

            // The camera pin opens the photo picker.
            android.view.View btnPhoto = findViewById(R.id.btn_edit_photo);
            if (btnPhoto != null) btnPhoto.setOnClickListener(v -> onPhotoClick(v));
        } catch (Throwable ignored) { }
    }

    /**
     * Shows the saved profile photo in the header avatar, with a placeholder icon
     * while it loads.
     */
    private void loadProfilePhoto() {
        // Any failure in finding the views, reading the URL or starting Glide is swallowed and
        // leaves the header as it was.
        try {
            android.widget.ImageView avatarImg = findViewById(R.id.header_avatar_img);
            android.widget.TextView initials = findViewById(R.id.header_initials);
            String url = PrefsHelper.readString(PrefsHelper.prefsOf(this), PrefsHelper.profileImageKey);
            // With no stored URL nothing changes, so the initials stay visible and the avatar
            // image keeps its layout visibility.
            if (avatarImg == null || url == null || url.trim().isEmpty()) return;
            // Relative paths are resolved against the portal host.
            if (!url.startsWith("http")) {
                // Example: a stored "uploads/p1.jpg" gets the portal host prefix in front of it;
                // any value already starting with "http" is used as stored.
                url = "https://portal.vendor.example/" + url;
            }
            // The image view is shown and the initials hidden before Glide finishes loading;
            // circleCrop renders the loaded image round.
            avatarImg.setVisibility(android.view.View.VISIBLE);
            if (initials != null) initials.setVisibility(android.view.View.GONE);
            com.bumptech.glide.Glide.with(this)
                    .load(url)
                    .apply(new com.bumptech.glide.request.RequestOptions()
                            .placeholder(R.drawable.ic_plain_galaxy_icons)
                            .circleCrop())
                    .into(avatarImg);
        } catch (Throwable ignored) { }
    }

    /** Opens the gallery to pick a new profile photo. */
    private void onPhotoClick(View v) {
        openGallery();
    }

    private void openGallery() {
        try {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            startActivityForResult(Intent.createChooser(pick, "Select photo"), REQ_PROFILE_PHOTO);
        } catch (Throwable t) {
            ToastHelper.show(this, "No gallery app found");
        }
    }

    /**
     * App lock options: Change PIN, the fingerprint unlock toggle (shown only when
     * the device can do it) and Disable app lock. Without a PIN, opens PIN setup.
     */
    private void showAppLockOptions() {
        SharedPreferences prefs = PrefsHelper.prefsOf(this);
        String pin = PrefsHelper.readString(prefs, PrefsHelper.mpinKey);
        if (pin == null || pin.trim().isEmpty()) {
            // No PIN set yet: go straight to setting one.
            startActivity(new Intent(this, MpinActivity.class).putExtra("mode", "SET"));
            return;
        }
        // Fingerprint unlock counts as on only when the stored value is exactly "1"; the toggle
        // writes "1" to turn it on or an empty string to turn it off.
        boolean fpOn = "1".equals(PrefsHelper.readString(prefs, PrefsHelper.mpinBiometricKey));
        // Any result other than BIOMETRIC_SUCCESS, such as no hardware or nothing enrolled, hides
        // the fingerprint row; BIOMETRIC_WEAK accepts any enrolled biometric class.
        boolean canFingerprint = androidx.biometric.BiometricManager
                .from(this).canAuthenticate(androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_WEAK)
                == androidx.biometric.BiometricManager.BIOMETRIC_SUCCESS;

        // Example: with a PIN set, usable fingerprint and the flag off, the list is Change PIN,
        // Turn on fingerprint unlock, Disable app lock. Without usable fingerprint it holds only
        // the first and last.
        java.util.List<String> optsList = new java.util.ArrayList<>();
        optsList.add("Change PIN");
        if (canFingerprint) {
            optsList.add(fpOn ? "Turn off fingerprint unlock" : "Turn on fingerprint unlock");
        }
        optsList.add("Disable app lock");
        String[] opts = optsList.toArray(new String[0]);
        DialogBuilder db = new DialogBuilder(this)
                .setIcon("\uD83D\uDD12") // "locked"
                .setTitle("App lock")
                .setMessage("How this app is protected on your phone.");
        for (String opt : opts) {
            // Each option captures its own label, and onLockOptionSelected tells the options apart
            // by that text, so renaming a label here needs the matching test there changed too.
            db.addOption(opt, null, () -> onLockOptionSelected(db, opt, prefs));
        }
        db.setNegativeButton("Cancel", db::dismiss);
        db.show();
    }

    private void onLockOptionSelected(DialogBuilder db, String opt, SharedPreferences prefs) {
        db.dismiss();
        // Change PIN reuses MpinActivity's SET mode, the same screen opened when no PIN exists.
        if (opt.equals("Change PIN")) {
            startActivity(new Intent(this, MpinActivity.class).putExtra("mode", "SET"));
        } else if (opt.startsWith("Turn on")) {
            PrefsHelper.writeString(prefs, PrefsHelper.mpinBiometricKey, "1");
            ToastHelper.show(this, "Fingerprint unlock enabled");
        } else if (opt.startsWith("Turn off")) {
            PrefsHelper.writeString(prefs, PrefsHelper.mpinBiometricKey, "");
            ToastHelper.show(this, "Fingerprint unlock disabled");
        } else if (opt.equals("Disable app lock")) {
            confirmDisableAppLock(prefs);
        }
    }

    private void confirmDisableAppLock(SharedPreferences prefs) {
        DialogBuilder db = new DialogBuilder(this)
                .setIcon("\uD83D\uDD13")
                .setTitle("Disable app lock?")
                .setMessage("The app will open without asking for a PIN. Your account password still protects login.");
        // Only the positive button clears the PIN; Cancel just closes the dialog and leaves
        // everything as stored.
        db.setPositiveButton("Disable", () -> disableAppLock(db, prefs));
        db.setNegativeButton("Cancel", () -> db.dismiss());
        db.show();
    }

    private void disableAppLock(DialogBuilder db, SharedPreferences prefs) {
        db.dismiss();
        // Shop id and token are read here and passed to the clearMpin request, together with the
        // PIN reset below.
        int shopId = PrefsHelper.readInt(prefs, PrefsHelper.shopIdKey);
        String token = PrefsHelper.readString(prefs, PrefsHelper.loginTokenKey);
        PrefsHelper.writeString(prefs, PrefsHelper.mpinKey, "");
        PrefsHelper.writeString(prefs, PrefsHelper.mpinBiometricKey, "");
        // Mark this session as unlocked.
        PrefsHelper.writeString(prefs, PrefsHelper.mpinUnlockedKey, "1");
        // The local PIN is already cleared when the request goes out, and the toast below does not
        // wait for the reply; ClearMpinCallback receives the reply.
        Retrofit_Client.getInstance()
                .getApi()
                .clearMpin(shopId, token)
                .enqueue(new ClearMpinCallback(this));
        ToastHelper.show(this, "App lock disabled");
    }

    /**
     * Example: "  alpha beta gamma " gives "AG" from the first and last words; "alpha" gives "A";
     * null or blank gives "R".
     */
    private String initialsOf(String name) {
        if (name == null) return "R";
        String n = name.trim();
        if (n.isEmpty()) return "R";
        String[] parts = n.split("\\s+");
        String first = parts[0].substring(0, 1);
        if (parts.length > 1 && !parts[parts.length - 1].isEmpty()) {
            first += parts[parts.length - 1].substring(0, 1);
        }
        return first.toUpperCase();
    }

    //----------------------
    //--- Financier profile
    //----------------------

    private void fetchProfile() {
        // The profile is looked up by the stored mobile number, shop id and token. ProfileCallback
        // also receives the shop id and token because its later update call needs them.
        SharedPreferences prefs = PrefsHelper.prefsOf(this);
        int shopId = PrefsHelper.readInt(prefs, PrefsHelper.shopIdKey);
        String token = PrefsHelper.readString(prefs, PrefsHelper.loginTokenKey);
        String number= PrefsHelper.readString(prefs, PrefsHelper.mobileNumberKey);

        Retrofit_Client.getInstance()
                .getApi()
                .getProfile(number, shopId, token)
                .enqueue(new ProfileCallback(this, shopId, token));
    }

    @Override
    public void onBackPressed() {
        LoadingHelper.handleBack(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returns unless this is the photo pick, it ended with RESULT_OK and a content URI came
        // back, so a cancelled pick leaves the header unchanged.
        if (requestCode != REQ_PROFILE_PHOTO || resultCode != RESULT_OK
                || data == null || data.getData() == null) return;
        try {
            android.graphics.Bitmap bmp = android.provider.MediaStore.Images.Media
                    .getBitmap(getContentResolver(), data.getData());
            // Downscale so the longest side is at most 512 px.
            int maxSide = 512;
            int w = bmp.getWidth(), h = bmp.getHeight();
            if (Math.max(w, h) > maxSide) {
                // Example: a 4000 x 3000 image gets scale 0.128 and becomes 512 x 384; an image
                // whose longest side is at most 512 px keeps its size.
                float scale = (float) maxSide / Math.max(w, h);
                bmp = android.graphics.Bitmap.createScaledBitmap(bmp,
                        Math.round(w * scale), Math.round(h * scale), true);
            }
            java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
            // The image is compressed as JPEG at quality 80, then encoded as Base64 with NO_WRAP,
            // so the string has no line breaks when sent as one request field.
            bmp.compress(android.graphics.Bitmap.CompressFormat.JPEG, 80, bos);
            String b64 = android.util.Base64.encodeToString(bos.toByteArray(),
                    android.util.Base64.NO_WRAP);

            // Show it immediately in the header.
            android.widget.ImageView avatarImg = findViewById(R.id.header_avatar_img);
            android.widget.TextView initials = findViewById(R.id.header_initials);
            // The local bitmap replaces the initials before the upload answers, so the header
            // shows the new photo whatever the upload's outcome.
            if (avatarImg != null) {
                avatarImg.setVisibility(android.view.View.VISIBLE);
                avatarImg.setImageBitmap(bmp);
                if (initials != null) initials.setVisibility(android.view.View.GONE);
            }

            // Upload to the server.
            SharedPreferences prefs = PrefsHelper.prefsOf(this);
            int shopId = PrefsHelper.readInt(prefs, PrefsHelper.shopIdKey);
            String token = PrefsHelper.readString(prefs, PrefsHelper.loginTokenKey);
            Retrofit_Client.getInstance().getApi()
                .updateProfilePhoto(shopId, token, b64)
                .enqueue(new Callback() {
                    @Override public void onResponse(@NonNull Call call, @NonNull Response resp) {
                        // Only a non-null body with code 200 counts as success. A returned
                        // profile_image that is non-empty replaces profileImageKey; otherwise the
                        // stored URL stays as it was.
                        if (resp.body() != null && ((ResponseModel) resp.body()).getCode() == 200) {
                            // Persist the server's returned URL so loadProfilePhoto()
                            // shows it on the next visit.
                            if (((ResponseModel) resp.body()).getProfile_image() != null
                                    && !((ResponseModel) resp.body()).getProfile_image().isEmpty()) {
                                PrefsHelper.writeString(prefs,
                                        PrefsHelper.profileImageKey,
                                        ((ResponseModel) resp.body()).getProfile_image());
                            }
                            ToastHelper.show(AccountActivity.this, "Photo updated");
                        } else {
                            ToastHelper.show(AccountActivity.this, "Upload failed");
                        }
                    }
                    @Override public void onFailure(@NonNull Call call, @NonNull Throwable t) {
                        ToastHelper.show(AccountActivity.this, "Saved on device; will sync when online");
                    }
                });
        } catch (Throwable t) {
            // Failures while reading, scaling or encoding the picked image end here, before any
            // upload is started.
            ToastHelper.show(this, "Could not read the image");
        }
    }
}
