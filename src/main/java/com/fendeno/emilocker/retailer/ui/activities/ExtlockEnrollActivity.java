/*
 * Runs a two-step enrolment screen. The launching intent's "surface" extra picks the iOS or DLC
 * layout, and a register call must return a registration number before the loan call is allowed.
 * Every request starts from buildBaseParams, which holds the shop id and login token read from
 * prefs in onCreate, and is enqueued asynchronously; each callback re-enables its button and
 * reports through a toast. Shared fields link the steps: selectedBrandId gates eligibility and DLC
 * registration, registrationNumber gates addLoan, and calendar plus firstEmiDateSet supply the
 * loan's due date. A successful loan call finishes the activity.
 */
package com.fendeno.emilocker.retailer.ui.activities;

import app.retailer.emi.ToastHelper;
import app.retailer.emi.PrefsHelper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.chivorn.smartmaterialspinner.SmartMaterialSpinner;
import com.fendeno.emilocker.retailer.R;
import com.fendeno.emilocker.retailer.data.api.Retrofit_Client;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retailer enrolment of ONE Android phone (DLC) or ONE iPhone (iOS) onto the 3rd-party
 * soft-lock. DLC has a brand picker and an eligibility check; iOS takes the iPhone serial.
 *
 * Enrolment is two steps:
 *  1. REGISTER the device → captures the registration/device number. The customer details
 *     (name, email, mobile) are collected in this step.
 *  2. ADD LOAN → sends the loan details for the registered device.
 *
 * The EMI schedule is a first-EMI date + a tenure (number of monthly instalments).
 * The down payment is recorded on the loan; only the balance is financed
 * (perMonthEmi = balance / tenure).
 */
public class ExtlockEnrollActivity extends AppCompatActivity {

    /**
     * Request code that ties the IMEI scan launched in onCreate to the check in onActivityResult;
     * results carrying any other code are ignored there.
     */
    private static final int REQ_SCAN_IMEI = 9301;

    /** "dlc" (default) or "ios", from the launching activity's extra. */
    private String surface = "dlc";
    /**
     * Derived once from surface in onCreate; every branch between the two flows reads this flag
     * instead of comparing strings again.
     */
    private boolean isIosSurface = false;

    /**
     * Read from prefs once in onCreate and copied into every request body by buildBaseParams.
     */
    private int shopId;
    private String loginToken;

    // The brand spinner is hidden in iOS mode.
    private SmartMaterialSpinner brandSpinner;
    private EditText imei1Input, imei2Input, serialNumberInput;

    private EditText customerNameInput, customerMobileInput, emailInput;
    private EditText priceInput, downPaymentInput, otherChargesInput, tenureInput, dateInput;

    /**
     * loanSection is made visible only by a successful registration response.
     */
    private View detailsSection, loanSection;
    private TextView registeredText;
    private View eligibilityButton;
    private TextView registerButton, addLoanButton;

    // brandIds[i] is the brand id for spinner position i.
    // DLC only — the iOS surface hides the picker and leaves selectedBrandId at 0.
    private final List<Integer> brandIds = new ArrayList<>();
    /**
     * Changes only when the spinner reports a position that has a matching entry in brandIds;
     * checkEligibility and DLC registration refuse to run while it is 0 or less.
     */
    private int selectedBrandId = 0;

    /**
     * Empty until registerDevice extracts a non-empty number from a successful response; addLoan
     * refuses to run while it is empty.
     */
    private String registrationNumber = "";

    // --- EMI schedule (first-EMI date + tenure) -----------------------------------
    private final Calendar calendar = Calendar.getInstance();
    /**
     * One pattern serves both the text shown in dateInput and the dueDate sent by addLoan, so the
     * retailer sees exactly the string that is sent.
     */
    private final SimpleDateFormat dateFormat =
            new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    /**
     * The calendar starts at the current date, so this flag is the only thing that separates a
     * picked date from that default; addLoan blocks until it is true.
     */
    private boolean firstEmiDateSet = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extlock_enroll);

        // Any value other than exactly "ios", including a missing extra, falls back to "dlc".
        surface = "ios".equals(getIntent().getStringExtra("surface")) ? "ios" : "dlc";
        isIosSurface = "ios".equals(surface);

        SharedPreferences prefs = PrefsHelper.prefsOf(this);
        loginToken = PrefsHelper.readString(prefs, PrefsHelper.loginTokenKey);
        shopId = PrefsHelper.readInt(prefs, PrefsHelper.shopIdKey);

        // Title reflects the surface being enrolled (iOS callers launch with "ios").
        TextView title = findViewById(R.id.tv_title);
        if (title != null) title.setText(isIosSurface ? "Enrol iPhone (iOS)" : "Enrol Android (DLC)");

        View back = findViewById(R.id.iv_back);
        if (back != null) back.setOnClickListener(this::onBackClick);
        View logoutBtn = findViewById(R.id.logoutBTn);
        if (logoutBtn != null) logoutBtn.setVisibility(View.GONE);

        detailsSection = findViewById(R.id.detailsSection);
        loanSection = findViewById(R.id.loanSection);
        registeredText = findViewById(R.id.registeredText);
        eligibilityButton = findViewById(R.id.eligibilityButton);
        registerButton = findViewById(R.id.registerButton);
        addLoanButton = findViewById(R.id.addLoanButton);

        brandSpinner = findViewById(R.id.brandSpinner);
        imei1Input = findViewById(R.id.imei1Input);
        imei2Input = findViewById(R.id.imei2Input);
        serialNumberInput = findViewById(R.id.serialNumberInput);

        customerNameInput = findViewById(R.id.customerNameInput);
        customerMobileInput = findViewById(R.id.customerMobileInput);
        emailInput = findViewById(R.id.emailInput);

        priceInput = findViewById(R.id.priceInput);
        downPaymentInput = findViewById(R.id.downPaymentInput);
        otherChargesInput = findViewById(R.id.otherChargesInput);
        tenureInput = findViewById(R.id.tenureInput);
        dateInput = findViewById(R.id.dateInput);

        // Surface the right input group: brand list + eligibility are DLC-only; iOS
        // replaces them with the iPhone serial. IMEI is shown for both.
        findViewById(R.id.brandLabel).setVisibility(isIosSurface ? View.GONE : View.VISIBLE);
        brandSpinner.setVisibility(isIosSurface ? View.GONE : View.VISIBLE);
        eligibilityButton.setVisibility(isIosSurface ? View.GONE : View.VISIBLE);
        findViewById(R.id.serialLabel).setVisibility(isIosSurface ? View.VISIBLE : View.GONE);

        // First-EMI billing date picker (the only date the retailer picks).
        dateInput.setOnClickListener(this::showDatePicker);

        // The brand listener and the brand load run only for DLC; on iOS the spinner stays empty
        // and selectedBrandId stays 0, which registerDevice skips checking on that surface.
        if (!isIosSurface) {
            brandSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Positions without a matching id, such as the placeholder label added when no
                    // brands arrive, are ignored, so the previous selection is kept.
                    if (position >= 0 && position < brandIds.size()) {
                        selectedBrandId = brandIds.get(position);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            loadBrands();
        }
        // The listener is attached on both surfaces, but on iOS the button has already been hidden
        // above.
        eligibilityButton.setOnClickListener(this::onEligibilityClick);
        registerButton.setOnClickListener(this::onRegisterClick);
        addLoanButton.setOnClickListener(this::onAddLoanClick);
        // The scanner reads IMEI 1 off the customer's phone.
        findViewById(R.id.imei1ScanButton).setOnClickListener(v -> startActivityForResult(
                new Intent(this, OcrScanActivity.class).putExtra("ocr_mode", "imei"), REQ_SCAN_IMEI));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful scan replaces IMEI 1; a cancelled scan leaves whatever was typed.
        if (requestCode == REQ_SCAN_IMEI && resultCode == RESULT_OK) {
            imei1Input.setText(data.getStringExtra("ocr_text"));
        }
    }

    private void onBackClick(View v) {
        finish();
    }

    // --- EMI schedule (first-EMI billing date + tenure) ----------------------------------

    private void onDateSet(DatePicker view, int year, int month, int day) {
        // The month arrives zero-based from the picker, the same base Calendar uses; only the date
        // fields change, and the format drops the time of day.
        calendar.set(year, month, day);
        dateInput.setText(dateFormat.format(calendar.getTime()));
        firstEmiDateSet = true;
    }

    private void showDatePicker(View v) {
        // Opens on the calendar's current fields, so it reopens at the last picked date, or at
        // today before any pick.
        new DatePickerDialog(this,
                this::onDateSet,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void onEligibilityClick(View v) {
        checkEligibility();
    }

    private void onRegisterClick(View v) {
        registerDevice();
    }

    private void onAddLoanClick(View v) {
        addLoan();
    }

    // --- Data --------------------------------------------------------------------

    /** Loads the brand list into the spinner (order == brandIds order). */
    private void loadBrands() {
        Retrofit_Client.getInstance().getApi().extlockBrands(buildBaseParams())
                .enqueue(new Callback<JsonElement>() {
                    @Override
                    public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                        // A failed response has a null body, so extractBrandList returns null and
                        // the spinner receives only the placeholder label.
                        JsonArray arr = extractBrandList(response.body());
                        // Clearing before the refill keeps brandIds index-aligned with the labels
                        // handed to the spinner.
                        brandIds.clear();
                        List<String> labels = new ArrayList<>();
                        if (arr != null) {
                            for (JsonElement el : arr) {
                                if (!el.isJsonObject()) continue;
                                JsonObject o = el.getAsJsonObject();
                                // Either "brand_id" or "id" is accepted, with "brand_id"
                                // preferred. For example {"id":7,"name":"X"} gives id 7 and label
                                // "X", while {"brand_name":"Y"} gives id 0 and label "Y", and the
                                // selection guards reject id 0.
                                int id = getIntOrDefault(o, "brand_id", getIntOrDefault(o, "id", 0));
                                String name = getStringOrDefault(o, "brand_name",
                                        getStringOrDefault(o, "name", "Brand " + id));
                                brandIds.add(id);
                                labels.add(name);
                            }
                        }
                        // The placeholder has no entry in brandIds, so selecting it cannot set a
                        // brand id.
                        if (labels.isEmpty()) {
                            labels.add("No brands (provider not configured)");
                        }
                        brandSpinner.setItem(labels);
                    }

                    // On failure the spinner is left empty and selectedBrandId stays 0, which
                    // blocks eligibility and registration; the toast says why.
                    @Override
                    public void onFailure(Call<JsonElement> call, Throwable t) {
                        ToastHelper.show(ExtlockEnrollActivity.this, "Couldn't load brands — try again");
                    }
                });
    }

    // --- Step 1a: eligibility (DLC only) -------------------------------------------

    private void checkEligibility() {
        if (selectedBrandId <= 0) {
            ToastHelper.show(this, "Select a brand");
            return;
        }
        if (getTrimmedText(imei1Input).isEmpty()) {
            ToastHelper.show(this, "Enter IMEI 1");
            return;
        }
        // IMEI 2 is optional here and is sent as an empty string when blank.
        JsonObject params = buildBaseParams();
        params.addProperty("brandId", selectedBrandId);
        params.addProperty("imei", getTrimmedText(imei1Input));
        params.addProperty("imei2", getTrimmedText(imei2Input));

        // Disabling the button blocks repeat taps until one of the callbacks below re-enables it.
        setButtonLoading(eligibilityButton, true);
        Retrofit_Client.getInstance().getApi().extlockDlcEligibility(params)
                .enqueue(new Callback<JsonElement>() {
                    @Override
                    public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                        setButtonLoading(eligibilityButton, false);
                        // Any 2xx response whose body is a JSON object counts as eligible; brand
                        // and model are shown when present and blank otherwise.
                        if (response.isSuccessful() && response.body() != null && response.body().isJsonObject()) {
                            JsonObject root = response.body().getAsJsonObject();
                            ToastHelper.show(ExtlockEnrollActivity.this, "Eligible: "
                                    + getStringOrDefault(root, "brand", "") + " "
                                    + getStringOrDefault(root, "model", ""));
                        } else {
                            ToastHelper.show(ExtlockEnrollActivity.this,
                                    errorMessageOf(response, "Not eligible"));
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonElement> call, Throwable t) {
                        setButtonLoading(eligibilityButton, false);
                        ToastHelper.show(ExtlockEnrollActivity.this, "Eligibility check failed");
                    }
                });
    }

    // --- Step 1b: register device ---------------------------------------------------

    /** Pull the registration/device number out of a register response (envelope varies). */
    private static String extractRegNum(JsonElement body) {
        if (body == null || !body.isJsonObject()) return "";
        JsonObject root = body.getAsJsonObject();
        // Fields are looked up in a "data" object when the response has one, otherwise in the root
        // object itself.
        JsonObject data = root.has("data") && root.get("data").isJsonObject() ? root.getAsJsonObject("data") : root;
        for (String key : new String[]{"device_registration_number", "deviceRegNum", "registrationNumber", "regNum"}) {
            // Keys are tried in list order, and for each key the data object wins over the root.
            // For example {"data":{"regNum":"R1"},"deviceRegNum":"R2"} returns "R2", because
            // deviceRegNum is tried before regNum.
            String v = getStringOrDefault(data, key, getStringOrDefault(root, key, ""));
            if (!v.isEmpty()) return v;
        }
        return "";
    }

    private void registerDevice() {
        // Checks run in order (IMEI, then brand or serial, then name, then mobile), and the first
        // failing one shows its toast and returns without a network call.
        String name = getTrimmedText(customerNameInput);
        String mobile = getTrimmedText(customerMobileInput);

        // Validate the fields we send before calling.
        if (getTrimmedText(imei1Input).isEmpty()) {
            ToastHelper.show(this, "Enter IMEI 1");
            return;
        }
        if (!isIosSurface && selectedBrandId <= 0) {
            ToastHelper.show(this, "Select a brand");
            return;
        }
        if (isIosSurface && getTrimmedText(serialNumberInput).isEmpty()) {
            ToastHelper.show(this, "Enter the iPhone serial number");
            return;
        }
        if (TextUtils.isEmpty(name)) {
            ToastHelper.show(this, "Enter customer name");
            return;
        }
        // Only the length of the trimmed text is checked: "9876543210" passes and "+919876543210"
        // (13 characters) is rejected.
        if (mobile.length() != 10) {
            ToastHelper.show(this, "Enter a valid 10-digit mobile number");
            return;
        }

        JsonObject params = buildBaseParams();
        Call<JsonElement> call;
        // The two flows use different endpoints and different field names for the same data, for
        // example imei against imei1, customerName against name, and customerEmail against
        // emailId.
        if (isIosSurface) {
            // iOS: no eligibility step — register with the IMEI + iPhone serial.
            params.addProperty("imei", getTrimmedText(imei1Input));
            params.addProperty("imei2", getTrimmedText(imei2Input));
            params.addProperty("serialNumber", getTrimmedText(serialNumberInput));
            params.addProperty("customerName", name);
            params.addProperty("customerMobile", mobile);
            params.addProperty("customerEmail", getTrimmedText(emailInput));
            call = Retrofit_Client.getInstance().getApi().extlockIosRegister(params);
        } else {
            // DLC: register with the selected brand.
            params.addProperty("brandId", selectedBrandId);
            params.addProperty("imei1", getTrimmedText(imei1Input));
            params.addProperty("imei2", getTrimmedText(imei2Input));
            params.addProperty("name", name);
            params.addProperty("mobileNumber", mobile);
            params.addProperty("emailId", getTrimmedText(emailInput));
            call = Retrofit_Client.getInstance().getApi().extlockDlcRegister(params);
        }

        setButtonLoading(registerButton, true);
        call.enqueue(new Callback<JsonElement>() {
                    @Override
                    public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                        setButtonLoading(registerButton, false);
                        // A 2xx response without a recognisable number is treated as a failure,
                        // and errorMessageOf then finds no error body and shows the fallback text.
                        String regNum = response.isSuccessful() ? extractRegNum(response.body()) : "";
                        if (!regNum.isEmpty()) {
                            registrationNumber = regNum;
                            registeredText.setVisibility(View.VISIBLE);
                            registeredText.setText("Registered ✓  Reg #: " + regNum
                                    + "\nNow add the customer's loan details below.");
                            // The register button stays disabled after success because nothing
                            // re-enables it, so the same device cannot be registered twice from
                            // this screen.
                            registerButton.setEnabled(false);
                            loanSection.setVisibility(View.VISIBLE);
                            ToastHelper.show(ExtlockEnrollActivity.this, "Device registered");
                        } else {
                            ToastHelper.show(ExtlockEnrollActivity.this,
                                    errorMessageOf(response, "Registration failed"));
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonElement> call, Throwable t) {
                        setButtonLoading(registerButton, false);
                        ToastHelper.show(ExtlockEnrollActivity.this, "Registration failed — try again");
                    }
                });
    }

    // --- Step 2: add loan -----------------------------------------------------------

    private void addLoan() {
        if (registrationNumber.isEmpty()) {
            ToastHelper.show(this, "Register the device first");
            return;
        }
        // parseIntField returns 0 for blank input, so down payment and other charges are optional,
        // while price and tenure must be positive.
        int price = parseIntField(priceInput);
        int downPayment = parseIntField(downPaymentInput);
        int otherCharges = parseIntField(otherChargesInput);
        int tenure = parseIntField(tenureInput);
        if (price <= 0) {
            ToastHelper.show(this, "Enter the device / loan amount");
            return;
        }
        if (tenure <= 0) {
            ToastHelper.show(this, "Enter the number of instalments");
            return;
        }
        if (!firstEmiDateSet) {
            ToastHelper.show(this, "Pick the first EMI date");
            return;
        }

        // Down payment is recorded but NOT financed — the instalments only cover the balance.
        int balance = Math.max(0, price + otherCharges - downPayment);
        // Rounding up keeps tenure × perMonthEmi at or above the balance: 10000 over 3 instalments
        // gives ceil(3333.33) = 3334, which totals 10002.
        int perMonthEmi = tenure > 0 ? (int) Math.ceil(balance / (double) tenure) : balance;

        JsonObject body = buildBaseParams();
        body.addProperty("surface", surface);
        // The same registration number is sent as deviceRegNum for iOS and as deviceId for DLC.
        body.addProperty(isIosSurface ? "deviceRegNum" : "deviceId", registrationNumber);
        // The registration number is also sent as the loan number.
        body.addProperty("loanNo", registrationNumber);
        body.addProperty("productPrice", price);
        body.addProperty("downPayment", downPayment);
        body.addProperty("otherCharges", otherCharges);
        body.addProperty("balanceAmount", balance);
        body.addProperty("tenure", tenure);
        body.addProperty("tenureType", "MONTHLY");
        // totalEmiAmount is the unrounded balance, not perMonthEmi × tenure, so with the numbers
        // above it is 10000 rather than 10002.
        body.addProperty("totalEmiAmount", balance);
        body.addProperty("perMonthEmi", perMonthEmi);
        // Single due-date input — only the first EMI date is sent.
        body.addProperty("dueDate", dateFormat.format(calendar.getTime()));

        setButtonLoading(addLoanButton, true);
        Retrofit_Client.getInstance().getApi().extlockEmiAdd(body)
                .enqueue(new Callback<JsonElement>() {
                    @Override
                    public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                        setButtonLoading(addLoanButton, false);
                        // Any 2xx response completes enrolment without the body being read; the
                        // activity then closes.
                        if (response.isSuccessful()) {
                            ToastHelper.show(ExtlockEnrollActivity.this, "Loan added — enrolment complete");
                            finish();
                        } else {
                            ToastHelper.show(ExtlockEnrollActivity.this,
                                    errorMessageOf(response, "Couldn't add the loan"));
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonElement> call, Throwable t) {
                        setButtonLoading(addLoanButton, false);
                        ToastHelper.show(ExtlockEnrollActivity.this, "Couldn't add the loan — try again");
                    }
                });
    }

    // --- Helpers ----------------------------------------------------------------------

    private void setButtonLoading(View button, boolean loading) {
        // Null-safe so that a view missing from the layout does not crash the toggle.
        if (button != null) button.setEnabled(!loading);
    }

    private String getTrimmedText(EditText editText) {
        // Null text becomes "" so callers can test isEmpty or length without their own null check.
        return editText.getText() == null ? "" : editText.getText().toString().trim();
    }

    private int parseIntField(EditText editText) {
        try {
            // Every non-digit is stripped before parsing, so "1,200" becomes 1200 and "₹ 999"
            // becomes 999; empty text or a value beyond int range throws and yields 0.
            String digits = getTrimmedText(editText).replaceAll("[^0-9]", "");
            return Integer.parseInt(digits);
        } catch (Exception e) {
            return 0;
        }
    }

    /** Pull a human message out of an error response body, else the fallback. */
    private String errorMessageOf(Response<JsonElement> response, String fallback) {
        try {
            if (response.errorBody() != null) {
                // Any failure while reading or parsing, such as a non-JSON body or a top-level
                // array, drops into the catch and returns the fallback.
                String raw = response.errorBody().string();
                String msg = getStringOrDefault(new JsonParser().parse(raw).getAsJsonObject(), "message", "");
                if (!msg.isEmpty()) return msg;
            }
        } catch (Exception ignored) {
        }
        return fallback;
    }

    /** Brand list envelope varies (top-level array or under data/brands/result) → find the array. */
    private static JsonArray extractBrandList(JsonElement body) {
        if (body == null) return null;
        if (body.isJsonArray()) return body.getAsJsonArray();
        if (body.isJsonObject()) {
            JsonObject o = body.getAsJsonObject();
            // Keys are tried in this order and the first one holding an array wins:
            // {"data":{...},"brands":[...]} returns brands because data is not an array.
            for (String key : new String[]{"data", "brands", "result"}) {
                if (o.has(key) && o.get(key).isJsonArray()) return o.getAsJsonArray(key);
            }
        }
        return null;
    }

    private static int getIntOrDefault(JsonObject o, String key, int fallback) {
        try {
            // A value of the wrong type, such as a non-numeric string, throws inside getAsInt and
            // falls back; a JSON null also gives the fallback.
            if (o.has(key) && !o.get(key).isJsonNull()) return o.get(key).getAsInt();
        } catch (Exception ignored) {
        }
        return fallback;
    }

    private static String getStringOrDefault(JsonObject o, String key, String fallback) {
        try {
            // Numbers come back in their string form; objects and arrays throw inside getAsString
            // and give the fallback.
            if (o.has(key) && !o.get(key).isJsonNull()) return o.get(key).getAsString();
        } catch (Exception ignored) {
        }
        return fallback;
    }

    /**
     * A fresh object on each call, so fields one request adds never carry over into another.
     */
    private JsonObject buildBaseParams() {
        JsonObject p = new JsonObject();
        p.addProperty("shop_id", shopId);
        p.addProperty("login_token", loginToken);
        return p;
    }
}
