/*
 * Runs the retailer's "add customer" form: it collects contact details, one of two payment plans,
 * a first EMI date, an optional finance scheme and an optional photo, then posts them in one
 * create-customer call. onCreate wires every view and registers the result launchers. The click,
 * date, plan and photo handlers fill shared fields that submitCustomer later reads:
 * installmentMode, calendar, firstEmiDatePicked, financeNameId and photoDataUrl. A 200 reply opens
 * a dialog showing the new Customer ID. Either dialog choice finishes the activity with RESULT_OK,
 * and "Enrol device now" also sets the enrol_now extra.
 */
package com.fendeno.emilocker.retailer.ui.activities;

import app.retailer.emi.PrefsHelper;
import app.retailer.emi.ToastHelper;
import dialogs.DialogBuilder;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.chivorn.smartmaterialspinner.SmartMaterialSpinner;
import com.google.android.material.textfield.TextInputLayout;
import com.fendeno.emilocker.retailer.R;
import com.fendeno.emilocker.retailer.data.api.Retrofit_Client;
import com.fendeno.emilocker.retailer.data.models.CreateCustomerModel;
import com.fendeno.emilocker.retailer.data.models.FinanceNameModel;
import com.fendeno.emilocker.retailer.data.models.FinanceNameResponseModel;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Collects the customer's details and EMI plan, then creates the customer
 * record on the backend and shows the returned Customer ID so the retailer
 * can hand it to the customer to enter on their phone.
 */
public class AddCustomerActivity extends AppCompatActivity {

    private EditText nameField, mobileField, emailField, addressField;
    private EditText amountField, downPaymentField, processingFeeField, instalmentsField, firstEmiDateField;

    /**
     * Both are read from preferences in onCreate and passed unchanged as the first two arguments
     * of createCustomer.
     */
    private String retailerToken;
    private int retailerId;
    private SmartMaterialSpinner financeSpinner;
    /** true = "Instalment plan" — EMI is simply amount × months, no down payment / processing fee. */
    private boolean installmentMode = false;
    /**
     * Kept in the same order as the names given to financeSpinner, so a spinner position indexes
     * straight into this list.
     */
    private final java.util.List<FinanceNameModel> financeList = new java.util.ArrayList<>();
    /**
     * Stays "0" until the spinner reports a selection, so a customer submitted without picking a
     * scheme is sent with "0".
     */
    private String financeNameId = "0";
    /**
     * Starts at the moment the activity is created. The date picker opens on it, onDateSet
     * overwrites its date, and submitCustomer formats it as the first EMI date.
     */
    private final Calendar calendar = Calendar.getInstance();
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    /**
     * Set only by onDateSet. submitCustomer refuses to send until it is true, even though calendar
     * already holds a date.
     */
    private boolean firstEmiDatePicked = false;

    /** true = "Instalment plan" mode, false = device + down payment plan. Adapts the amount hint + formula text. */
    private void updatePaymentModeHints(TextInputLayout amountLayout, TextInputLayout downPaymentLayout, TextInputLayout processingFeeLayout,
                                        TextView planFormulaView, RadioGroup group, int checkedId) {
        // This flag is only updated when the radio selection changes, so before any change the
        // form behaves as the device plan (false).
        installmentMode = (checkedId == R.id.rbInstalmentPlan);
        if (installmentMode) {
            if (amountLayout != null) amountLayout.setHint("Installment amount (₹)");
            // Instalment plan: no down payment / processing fee — monthly amount × months, simple.
            if (downPaymentLayout != null) downPaymentLayout.setVisibility(View.GONE);
            if (processingFeeLayout != null) processingFeeLayout.setVisibility(View.GONE);
            // Clears the hidden values so that switching back to the device plan shows empty
            // fields rather than stale numbers. submitCustomer ignores them in instalment mode
            // either way.
            if (downPaymentField != null) downPaymentField.setText("");
            if (processingFeeField != null) processingFeeField.setText("");
            if (planFormulaView != null) planFormulaView.setText(
                    "Loan total = installment amount × number of instalments. No down payment or processing fee.");
        } else {
            if (amountLayout != null) amountLayout.setHint("Device / loan amount (₹)");
            if (downPaymentLayout != null) downPaymentLayout.setVisibility(View.VISIBLE);
            if (processingFeeLayout != null) processingFeeLayout.setVisibility(View.VISIBLE);
            if (planFormulaView != null) planFormulaView.setText(
                    "EMI is calculated automatically: (device + processing fee − down payment) ÷ instalments.");
        }
    }

    private void onSubmitClick(View v) {
        submitCustomer();
    }

    /* ── Camera / gallery capture for the customer's photo ─────────── */
    private ImageView photoView;
    /**
     * FileProvider URI created in launchCamera. It is kept here so onCameraResult knows which file
     * the camera wrote into.
     */
    private Uri cameraPhotoUri;
    // base64 data URL sent with the create request, or "" when none taken
    private String photoDataUrl = "";
    private androidx.activity.result.ActivityResultLauncher<String> galleryLauncher;
    private androidx.activity.result.ActivityResultLauncher<Uri> cameraLauncher;
    private androidx.activity.result.ActivityResultLauncher<String> cameraPermissionLauncher;

    private void onImagePicked(Uri uri) {
        if (uri != null) loadPhoto(uri);
    }

    private void onCameraResult(Boolean ok) {
        // TakePicture reports false when no picture was saved, and in that case the previous photo
        // stays in place.
        if (Boolean.TRUE.equals(ok) && cameraPhotoUri != null) loadPhoto(cameraPhotoUri);
    }

    private void onCameraPermissionResult(Boolean granted) {
        if (Boolean.TRUE.equals(granted)) launchCamera();
        else ToastHelper.show(AddCustomerActivity.this, "Camera permission needed");
    }

    private void onTakePhotoClick(View v) {
        showPhotoChooser();
    }

    private void onPhotoPreviewClick(View v) {
        showPhotoChooser();
    }

    /**
     * The enrol_now extra lets the calling screen tell "enrol now" apart from the plain RESULT_OK
     * sent by onEnrolLaterClick.
     */
    private void onEnrolNowClick(DialogBuilder d) {
        d.dismiss();
        android.content.Intent i = new android.content.Intent();
        i.putExtra("enrol_now", true);
        setResult(RESULT_OK, i);
        finish();
    }

    private void onEnrolLaterClick(DialogBuilder d) {
        d.dismiss();
        setResult(RESULT_OK);
        finish();
    }

    private void launchCamera() {
        try {
            // The photo file goes into a "shares" folder in the app cache. The millisecond
            // timestamp gives each capture a fresh file name.
            java.io.File dir = new java.io.File(getCacheDir(), "shares");
            if (!dir.exists()) dir.mkdirs();
            java.io.File photo = new java.io.File(dir, "cust_cam_" + System.currentTimeMillis() + ".jpg");
            // The authority must match the provider declared as the package name plus ".provider",
            // otherwise getUriForFile throws and the catch below shows a toast.
            cameraPhotoUri = androidx.core.content.FileProvider.getUriForFile(
                    AddCustomerActivity.this, getPackageName() + ".provider", photo);
            cameraLauncher.launch(cameraPhotoUri);
        } catch (Exception e) {
            ToastHelper.show(AddCustomerActivity.this, "Couldn't open the camera");
        }
    }

    private void loadFinanceNames() {
        Retrofit_Client.getInstance().getApi().getAllFinanceName()
                .enqueue(new Callback<FinanceNameResponseModel>() {
                    @Override
                    public void onResponse(Call<FinanceNameResponseModel> c, Response<FinanceNameResponseModel> r) {
                        // With a null body or list, the spinner and financeList keep whatever they
                        // held before.
                        if (r.body() == null || r.body().getFinanceNames() == null) return;
                        financeList.clear();
                        financeList.addAll(r.body().getFinanceNames());
                        java.util.List<String> names = new java.util.ArrayList<>();
                        for (FinanceNameModel f : financeList) names.add(f.getFinanceName());
                        // Names are added in financeList order, which keeps spinner position i
                        // pointing at financeList.get(i).
                        financeSpinner.setItem(names);
                    }

                    @Override
                    public void onFailure(Call<FinanceNameResponseModel> c, Throwable t) {
                        // Silent — retailer can still submit without picking a scheme.
                    }
                });
    }

    private int parseIntField(EditText field) {
        try {
            // Strips every non-digit before parsing, so "1,500" gives 1500 and "-5" gives 5. Empty
            // text, or a digit string too long for an int, throws and falls back to 0.
            return Integer.parseInt(getFieldText(field).replaceAll("[^0-9]", ""));
        } catch (Exception e) {
            return 0;
        }
    }

    /** Validates the form, then creates the customer on the backend. */
    private void submitCustomer() {
        String name = getFieldText(nameField);
        String mobile = getFieldText(mobileField);
        // Parsed before validation because both plans need it. A blank or unparsable field becomes
        // 0, which the later checks reject.
        int instalmentsVal = parseIntField(instalmentsField);

        if (TextUtils.isEmpty(name)) { ToastHelper.show(AddCustomerActivity.this, "Enter customer name"); return; }
        // Only the length of the trimmed text is checked.
        if (mobile.length() != 10) { ToastHelper.show(AddCustomerActivity.this, "Enter a valid 10-digit mobile number"); return; }

        int amountVal, downPaymentVal, processingFeeVal;
        if (installmentMode) {
            // Instalment plan: amount = monthly instalment → loan total = amount × months, no down payment / fee.
            int monthly = parseIntField(amountField);
            if (monthly <= 0) { ToastHelper.show(AddCustomerActivity.this, "Enter the installment amount"); return; }
            if (instalmentsVal <= 0) { ToastHelper.show(AddCustomerActivity.this, "Enter the number of instalments"); return; }
            // Example: a monthly amount of 1500 with 12 instalments sends an amount of 18000, with
            // a down payment and fee of 0.
            amountVal = monthly * instalmentsVal;
            downPaymentVal = 0;
            processingFeeVal = 0;
        } else {
            amountVal = parseIntField(amountField);
            if (amountVal <= 0) { ToastHelper.show(AddCustomerActivity.this, "Enter the device / loan amount"); return; }
            if (instalmentsVal <= 0) { ToastHelper.show(AddCustomerActivity.this, "Enter the number of instalments"); return; }
            // Down payment and processing fee are optional here. Blank fields parse to 0 and are
            // sent as 0.
            downPaymentVal = parseIntField(downPaymentField);
            processingFeeVal = parseIntField(processingFeeField);
        }
        // Checked last, after the amount checks, so the date prompt only appears once the numbers
        // are valid.
        if (!firstEmiDatePicked) { ToastHelper.show(AddCustomerActivity.this, "Pick the first EMI date"); return; }

        // The date is sent as yyyy-MM-dd from calendar. The device type is the fixed string
        // "new_device". photoDataUrl is "" when no photo was taken.
        Retrofit_Client.getInstance().getApi().createCustomer(
                retailerId, retailerToken,
                name, mobile, getFieldText(emailField), getFieldText(addressField),
                amountVal, downPaymentVal, processingFeeVal, instalmentsVal,
                dateFormat.format(calendar.getTime()),
                financeNameId,
                "new_device",
                photoDataUrl
        ).enqueue(new Callback<CreateCustomerModel>() {
            @Override
            public void onResponse(Call<CreateCustomerModel> c, Response<CreateCustomerModel> r) {
                CreateCustomerModel body = r.body();
                // Success requires a body whose code is exactly 200. Otherwise the server's
                // message is shown when present, or a generic one if not.
                if (body == null || body.getCode() == null || body.getCode() != 200) {
                    ToastHelper.show(AddCustomerActivity.this, body != null && body.getMessage() != null ? body.getMessage() : "Couldn't create customer");
                    return;
                }
                showCustomerCreated(body.getId());
            }

            @Override
            public void onFailure(Call<CreateCustomerModel> c, Throwable t) {
                ToastHelper.show(AddCustomerActivity.this, "Couldn't create — try again");
            }
        });
    }

    /** Shows the new Customer ID and lets the retailer enrol the device now or later. */
    private void showCustomerCreated(String customerId) {
        DialogBuilder d = new DialogBuilder(this)
                .setIcon("\u2705")
                .setTitle("Customer created")
                .setMessage("Customer ID: " + customerId
                        + "\n\nEnrol the device, then on the customer's phone enter this Customer ID to link it. Until then it shows under \u201cInactive\u201d.");
        // Both options dismiss the dialog and finish this activity. They differ only in the result
        // they set.
        d.addOption("Enrol device now", "Open the enrolment methods", () -> onEnrolNowClick(d));
        d.addOption("Done", "Enrol later from the Inactive list", () -> onEnrolLaterClick(d));
        d.show();
    }

    private String getFieldText(EditText field) {
        // Every form value passes through here, so surrounding spaces never reach validation or
        // the request.
        return field.getText() == null ? "" : field.getText().toString().trim();
    }

    /* ── Customer photo capture: camera or gallery ──────────────────────────── */

    private void showPhotoChooser() {
        new androidx.appcompat.app.AlertDialog.Builder(AddCustomerActivity.this)
                .setTitle("Customer photo")
                .setItems(new CharSequence[]{"Take photo", "Choose from gallery"},
                        (d, which) -> onPhotoOptionSelected(d, which))
                .show();
    }

    /**
     * Downscale + compress the picked image to a small JPEG, store as a base64
     * data URL, and show a preview.
     */
    private void loadPhoto(Uri uri) {
        // Any I/O or decode exception falls to the catch, which leaves the earlier photoDataUrl
        // and preview unchanged.
        try {
            // 1) read bounds to pick a sample size
            java.io.InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, opts);
            if (in != null) in.close();
            int maxDim = 800;
            int sample = 1;
            // Doubles the sample until the longest side fits 800 pixels. Example: 3000×2000 gives
            // 3000, then 1500, then 750, so the sample is 4 and the image decodes to about
            // 750×500. If the bounds could not be read, the size is -1 and the sample stays 1.
            int largest = Math.max(opts.outWidth, opts.outHeight);
            while (largest / sample > maxDim) sample *= 2;

            // 2) decode the downsampled bitmap
            opts = new BitmapFactory.Options();
            // A fresh Options object is used because the first one had inJustDecodeBounds set,
            // which would return no bitmap.
            opts.inSampleSize = sample;
            in = getContentResolver().openInputStream(uri);
            Bitmap bmp = BitmapFactory.decodeStream(in, null, opts);
            if (in != null) in.close();
            if (bmp == null) { ToastHelper.show(AddCustomerActivity.this, "Couldn't read that image"); return; }

            // 3) compress to JPEG and base64-encode
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            // JPEG quality 70 keeps the base64 string small enough to send as an ordinary request
            // field.
            bmp.compress(Bitmap.CompressFormat.JPEG, 70, out);
            String b64 = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
            photoDataUrl = "data:image/jpeg;base64," + b64;

            // The preview is updated only after photoDataUrl is set, so what is shown matches what
            // will be sent.
            if (photoView != null) photoView.setImageBitmap(bmp);
        } catch (Exception e) {
            ToastHelper.show(AddCustomerActivity.this, "Couldn't load the photo");
        }
    }

    private void onPhotoOptionSelected(DialogInterface d, int which) {
        // Index 0 is "Take photo" and index 1 is "Choose from gallery", matching the item order in
        // showPhotoChooser.
        if (which == 0) {
            if (ContextCompat.checkSelfPermission(AddCustomerActivity.this, Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) launchCamera();
            else cameraPermissionLauncher.launch(Manifest.permission.CAMERA);
        } else {
            galleryLauncher.launch("image/*");
        }
    }

    private void onBackClick(View v) {
        finish();
    }

    /* "1st EMI date": picking it is required before submitting. */
    private void onDateSet(DatePicker dp, int y, int m, int d) {
        // The month is 0-based, as DatePickerDialog and Calendar both use it, so it is passed
        // through unchanged.
        calendar.set(y, m, d);
        firstEmiDateField.setText(dateFormat.format(calendar.getTime()));
        firstEmiDatePicked = true;
    }

    private void showDatePicker(View v) {
        // Opens on the date held in calendar, which is today at first and the last picked date
        // after that.
        new DatePickerDialog(AddCustomerActivity.this, (dp, y, m, d) -> onDateSet(dp, y, m, d),
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_customer);

        // Login token and shop id come from the stored preferences. They are read once here and
        // reused for the create request.
        SharedPreferences prefs = PrefsHelper.prefsOf(AddCustomerActivity.this);
        retailerToken = PrefsHelper.readString(prefs, PrefsHelper.loginTokenKey);
        retailerId = PrefsHelper.readInt(prefs, PrefsHelper.shopIdKey);

        TextView tvTitle = findViewById(R.id.tvTitle);
        if (tvTitle != null) tvTitle.setText("Add customer details");
        View btnBack = findViewById(R.id.btnBack);
        if (btnBack != null) btnBack.setOnClickListener(this::onBackClick);
        View tvCancel = findViewById(R.id.tvCancel);
        if (tvCancel != null) tvCancel.setVisibility(View.GONE);

        nameField = findViewById(R.id.etCustomerName);
        mobileField = findViewById(R.id.etMobile);
        emailField = findViewById(R.id.etEmail);
        addressField = findViewById(R.id.etAddress);

        amountField = findViewById(R.id.etDeviceAmount);
        downPaymentField = findViewById(R.id.etDownPayment);
        processingFeeField = findViewById(R.id.etProcessingFee);
        instalmentsField = findViewById(R.id.etNumberOfInstalments);
        firstEmiDateField = findViewById(R.id.etFirstEmiDate);

        // The date field is filled only by the picker.
        firstEmiDateField.setOnClickListener(this::showDatePicker);

        // Switching between the plans re-labels the amount hint and explains
        // how the EMI is derived from the inputs. Down payment / processing
        // fee play no part in the formula, so they stay hidden for that plan.
        RadioGroup rgPlan = findViewById(R.id.rgPaymentMode);

        TextInputLayout deviceAmountLayout = findViewById(R.id.layoutDeviceAmount);
        TextInputLayout downPaymentLayout = findViewById(R.id.layoutDownPayment);
        TextInputLayout processingFeeLayout = findViewById(R.id.layoutProcessingFee);
        TextView planFormulaView = findViewById(R.id.tvPlanFormula);
        // Without the radio group, installmentMode stays false and the form always submits as the
        // device plan.
        if (rgPlan != null) {
            rgPlan.setOnCheckedChangeListener((rg, checkedId) -> updatePaymentModeHints(
                    deviceAmountLayout, downPaymentLayout, processingFeeLayout, planFormulaView, rg, checkedId));
        }

        financeSpinner = findViewById(R.id.spinnerScheme);
        financeSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> p, View v, int pos, long id) {
                // The bounds check keeps financeNameId unchanged for a position that financeList
                // does not hold.
                if (pos >= 0 && pos < financeList.size()) financeNameId = String.valueOf(financeList.get(pos).getFinanceNameId());
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> p) { }
        });
        // Started only after the selection listener is set, so a scheme picked once the names
        // arrive is recorded.
        loadFinanceNames();

        findViewById(R.id.btnSubmit).setOnClickListener(this::onSubmitClick);

        // Customer photo capture: camera or gallery.
        photoView = findViewById(R.id.ivPhotoPreview);
        // All three launchers are registered here in onCreate, because activity-result
        // registration must happen before the activity is started.
        galleryLauncher = registerForActivityResult(new ActivityResultContracts.GetContent(), this::onImagePicked);
        cameraLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.TakePicture(), this::onCameraResult);
        cameraPermissionLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.RequestPermission(), this::onCameraPermissionResult);
        View btnTakePhoto = findViewById(R.id.btnTakePhoto);
        if (btnTakePhoto != null) btnTakePhoto.setOnClickListener(this::onTakePhotoClick);
        if (photoView != null) photoView.setOnClickListener(this::onPhotoPreviewClick);
    }
}
