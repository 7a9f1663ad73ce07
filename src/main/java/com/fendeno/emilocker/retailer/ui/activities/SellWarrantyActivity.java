/*
 * Lets the retailer sell a warranty plan: pick a plan, enter an IMEI and customer details, and
 * activate the plan on the server through asynchronous Retrofit calls. onCreate reads the shop id
 * once, then starts two independent loads: the plan list fills the spinner and planIds in matching
 * order, and the key balance fills a text view. On activation the selected spinner position is
 * mapped to a plan id through planIds, and the button stays disabled while the request runs. A
 * response with ok true builds a certificate and re-queries the key balance.
 */
package com.fendeno.emilocker.retailer.ui.activities;

import app.retailer.emi.PrefsHelper;
import app.retailer.emi.ToastHelper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import certificate.WarrantyCertificate;

import com.fendeno.emilocker.retailer.R;
import com.fendeno.emilocker.retailer.data.api.Retrofit_Client;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sells a warranty plan for a device and activates it with one of the shop's warranty keys.
 */
public class SellWarrantyActivity extends AppCompatActivity {

    /**
     * Read once in onCreate and sent with the key-balance and activation requests.
     */
    private int shopId;

    /** planIds[i] holds the plan id, as int[]{id}, of spinner position i. */
    private final List planIds = new ArrayList<>();
    /** Plan objects as loaded from the server. */
    private final JsonArray planData = new JsonArray();

    /**
     * The click listeners are set before any plans arrive, so an early tap on activate stops at
     * the "Pick a plan" check because planIds is still empty.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sell_warranty);

        SharedPreferences pref = PrefsHelper.prefsOf(this);
        shopId = PrefsHelper.readInt(pref, PrefsHelper.shopIdKey);

        findViewById(R.id.closeWarrantyButton).setOnClickListener(v -> finish());
        findViewById(R.id.activateWarrantyButton).setOnClickListener(v -> activateWarranty());

        // The two loads run at the same time and their callbacks may arrive in either order;
        // neither depends on the other.
        loadWarrantyPlans();
        loadWarrantyKeys();
    }

    /**
     * Never returns null: a missing view or null text gives "", and other text is trimmed, so the
     * length check on the IMEI ignores surrounding spaces.
     */
    private String readEditText(int viewId) {
        EditText edit = findViewById(viewId);
        return (edit == null || edit.getText() == null) ? "" : edit.getText().toString().trim();
    }

    /**
     * Also called again after a successful activation, so the shown count follows the server.
     */
    private void loadWarrantyKeys() {
        final TextView balanceView = findViewById(R.id.warrantyKeyBalanceText);
        Retrofit_Client.getInstance().getApi().warrantyKeys(shopId).enqueue(new Callback() {
            @Override public void onFailure(Call call, Throwable t) {
                balanceView.setText("Warranty keys: —");
            }
            @Override public void onResponse(Call call, Response response) {
                // Retrofit gives a null body for HTTP error statuses, so an error response shows 0
                // keys rather than the dash used on network failure.
                JsonObject obj = (JsonObject) response.body();
                int balance = 0;
                if (obj != null && obj.has("balance")) {
                    // A balance that is not a number makes getAsInt throw; it is caught and 0 is
                    // shown, e.g. {"balance":5} shows "Warranty keys available: 5" and
                    // {"balance":"x"} shows 0.
                    try { balance = obj.get("balance").getAsInt(); } catch (Throwable ignored) { }
                }
                balanceView.setText("Warranty keys available: " + balance);
            }
        });
    }

    private void loadWarrantyPlans() {
        Retrofit_Client.getInstance().getApi().warrantyPlans().enqueue(new Callback() {
            @Override public void onFailure(Call call, Throwable t) {
                ToastHelper.show(SellWarrantyActivity.this, "Could not load plans");
            }
            @Override public void onResponse(Call call, Response response) {
                JsonObject obj = (JsonObject) response.body();
                // Plans are used only when "plans" exists and is a JSON array; any other shape is
                // treated like an empty list.
                JsonArray plans = (obj == null || !obj.has("plans") || !obj.get("plans").isJsonArray()) ? null : obj.getAsJsonArray("plans");
                if (plans == null || plans.size() == 0) {
                    ToastHelper.show(SellWarrantyActivity.this, "No warranty plans available");
                    return;
                }
                List labels = new ArrayList();
                // Labels and ids are appended in the same loop step, so spinner position i and
                // planIds index i always refer to the same plan.
                planIds.clear();
                for (int i = 0; i < plans.size(); i++) {
                    JsonObject plan = plans.get(i).getAsJsonObject();
                    planData.add(plan);
                    String tenure = readJsonString(plan, "tenure");
                    String range = readJsonString(plan, "range");
                    long price = 0;
                    // A missing or non-numeric price stays 0 in the label.
                    try { price = plan.get("price").getAsLong(); } catch (Throwable ignored) { }
                    // For tenure "12 months", range "A-B" and price 999 the label is "12 months ·
                    // A-B — ₹999"; a missing tenure or range gives an empty part.
                    labels.add(tenure + " · " + range + " — ₹" + price);
                    int id = 0;
                    // A plan with no readable id keeps id 0, and that is what activation would
                    // send for it.
                    try { id = plan.get("id").getAsInt(); } catch (Throwable ignored) { }
                    planIds.add(new int[]{id});
                }
                Spinner spinner = findViewById(R.id.planSpinner);
                ArrayAdapter adapter = new ArrayAdapter(SellWarrantyActivity.this,
                        android.R.layout.simple_spinner_item, labels);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // After a new adapter is set the spinner selects position 0, so the first plan is
                // chosen unless the user changes it.
                spinner.setAdapter(adapter);
            }
        });
    }

    private void activateWarranty() {
        final String imei = readEditText(R.id.warrantyImeiEditText);
        final String customer = readEditText(R.id.warrantyCustomerNameEditText);
        final String mobile = readEditText(R.id.warrantyCustomerMobileEditText);
        final String email = readEditText(R.id.warrantyCustomerEmailEditText);
        // Only the length is checked, so any IMEI of 6 or more characters passes; name, mobile and
        // email may be empty.
        if (imei.length() < 6) {
            ToastHelper.show(this, "Enter a valid IMEI");
            return;
        }
        int pos = ((Spinner) findViewById(R.id.planSpinner)).getSelectedItemPosition();
        // getSelectedItemPosition returns -1 when the spinner has no items, e.g. before plans load
        // or when none came back.
        if (pos < 0 || pos >= planIds.size()) {
            ToastHelper.show(this, "Pick a plan");
            return;
        }
        int planId = ((int[]) planIds.get(pos))[0];
        final Button activateButton = findViewById(R.id.activateWarrantyButton);
        // Disabled so repeated taps can't send the same activation twice; both callbacks enable it
        // again before anything else.
        activateButton.setEnabled(false);
        Retrofit_Client.getInstance().getApi()
                .warrantyActivate(shopId, imei, 0, String.valueOf(planId), customer, mobile, email)
                .enqueue(new Callback() {
                    @Override public void onFailure(Call call, Throwable t) {
                        activateButton.setEnabled(true);
                        ToastHelper.show(SellWarrantyActivity.this, "Network error");
                    }
                    @Override public void onResponse(Call call, Response response) {
                        activateButton.setEnabled(true);
                        JsonObject obj = (JsonObject) response.body();
                        // Success needs a body with "ok" true; a null body from an HTTP error
                        // falls through to the last branch and shows "Could not activate".
                        boolean ok = obj != null && obj.has("ok") && obj.get("ok").getAsBoolean();
                        if (ok) {
                            ToastHelper.show(SellWarrantyActivity.this, "Warranty activated");
                            // The certificate uses the IMEI and customer values captured when the
                            // button was tapped, not the fields' current text.
                            saveWarrantyCertificate(obj, imei, customer, mobile);
                            loadWarrantyKeys();
                        } else if (obj != null && obj.has("needsPayment") && obj.get("needsPayment").getAsBoolean()) {
                            ToastHelper.show(SellWarrantyActivity.this, "No warranty keys left — buy keys from admin.");
                        } else {
                            // The server's "message" is shown when present and not null; otherwise
                            // a generic text is used.
                            ToastHelper.show(SellWarrantyActivity.this, obj == null || !obj.has("message")
                                    || obj.get("message").isJsonNull() ? "Could not activate" : obj.get("message").getAsString());
                        }
                    }
                });
    }

    private static String orEmpty(String s) { return s == null ? "" : s; }

    /** Reads a string field; "" when it is missing, null or unreadable. */
    private static String readJsonString(JsonObject obj, String key) {
        if (obj == null) return "";
        try {
            return (obj.has(key) && !obj.get(key).isJsonNull()) ? obj.get(key).getAsString() : "";
        } catch (Throwable ignored) {
            return "";
        }
    }

    /** Builds the warranty certificate from the activation response and the shop profile. */
    private void saveWarrantyCertificate(JsonObject obj, String imei, String customerName, String customerMobile) {
        // Any exception while building or creating the certificate is caught here; the warranty is
        // already active on the server, so only a toast reports it and nothing is retried.
        try {
            WarrantyCertificate.Details d = new WarrantyCertificate.Details();
            SharedPreferences pref = PrefsHelper.prefsOf(this);
            d.retailerName = orEmpty(PrefsHelper.readString(pref, PrefsHelper.userNameKey));
            d.retailerMobile = orEmpty(PrefsHelper.readString(pref, PrefsHelper.mobileNumberKey));
            d.imei = imei;
            d.customerName = customerName;
            d.customerMobile = customerMobile;
            // Plan details come from the nested "warranty" object; without it the fields keep the
            // defaults of Details, apart from the label fallback below.
            JsonObject order = (obj.has("warranty") && obj.get("warranty").isJsonObject())
                    ? obj.getAsJsonObject("warranty") : null;
            if (order != null) {
                d.warrantyNumber = readJsonString(order, "warrantyNo");
                d.planLabel = readJsonString(order, "label");
                // The label is looked up in order: "label", then "plan_label" in the warranty
                // object, then "plan" at the top level of the response.
                if (d.planLabel.isEmpty()) {
                    d.planLabel = readJsonString(order, "plan_label");
                }
                d.startDate = readJsonString(order, "startDate");
                d.expiryDate = readJsonString(order, "expiryDate");
                // A missing or non-numeric price leaves d.price at its default.
                try { d.price = String.valueOf(order.get("price").getAsLong()); } catch (Throwable ignored) { }
            }
            if (d.planLabel.isEmpty() && obj.has("plan")) {
                d.planLabel = readJsonString(obj, "plan");
            }
            // The issue date is the device's current date, formatted as two-digit day, short month
            // name in the default locale, and four-digit year.
            d.issueDate = new java.text.SimpleDateFormat("dd MMM yyyy", java.util.Locale.getDefault())
                    .format(new java.util.Date());
            WarrantyCertificate.create(this, d);
        } catch (Throwable ignored) {
            ToastHelper.show(this, "Activated, but certificate failed");
        }
    }
}
