/*
 * Shows one externally locked device's customer, device and loan data across three tabs, and sends
 * remote commands for that device to the backend. onCreate reads the login token and shop id from
 * preferences and takes the customer from the intent extra. onResume then fetches fresh details,
 * and a successful non-empty response replaces customer, regNum and surface and calls
 * renderContent, which rebuilds the whole content area for the selected tab. Device commands build
 * a JSON body from createRequestParams plus the device identity, and pick the iOS or DLC endpoint
 * by surface. Most requests finish in enqueueAction, which shows a toast and reloads on success;
 * loan figures come from LoanCalculator using the customer's stored loan fields and today's date.
 */
package com.fendeno.emilocker.retailer.ui.activities;

import app.retailer.emi.LoanCalculator;
import app.retailer.emi.PrefsHelper;
import app.retailer.emi.ToastHelper;
import app.ui.widget.ViewBuilder;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.fendeno.emilocker.retailer.R;
import com.fendeno.emilocker.retailer.data.api.Retrofit_Client;
import com.fendeno.emilocker.retailer.data.models.AllUserListModel;
import com.fendeno.emilocker.retailer.data.models.AllUserModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Detail screen for a single external-lock device. Actions are dispatched on
 * the device's surface: iOS devices use the iOS endpoints, all others the DLC
 * (Android) endpoints, each with the parameter names that platform expects.
 */
public class ExtlockDetailActivity extends AppCompatActivity {

    /**
     * Tab labels in display order; their positions 0, 1 and 2 are the values selectedTab takes,
     * and the middle "Installments" label is written inline in onCreate.
     */
    private static final String TAB_DETAILS = "Details";
    private static final String TAB_OPTIONS = "Options";

    /**
     * Session values read once in onCreate; createRequestParams puts both into every request body.
     */
    private String loginToken;
    private int shopId;

    /**
     * Starts as the intent extra and is replaced by the first record of each successful
     * extlockSingle response; every render reads from it.
     */
    private AllUserModel customer;
    /**
     * Copied from customer and refreshed together with it: regNum identifies the device in every
     * request, and surface chooses iOS or DLC behaviour through isIos.
     */
    private String regNum;
    private String surface;

    /**
     * The container that renderContent empties and refills on every render.
     */
    private android.widget.LinearLayout contentLayout;
    /**
     * 0 renders Details, 1 renders Installments, any other value renders Options; it starts at 0
     * to match the initial selection passed to the segmented control.
     */
    private int selectedTab = 0;
    /**
     * isoDateFormat builds the yyyy-MM-dd strings sent to the server for the first EMI date and
     * the temporary unlock date, while displayDateFormat is only for dates shown on screen.
     */
    private final java.text.SimpleDateFormat isoDateFormat = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.ENGLISH);
    private final java.text.SimpleDateFormat displayDateFormat =
            new java.text.SimpleDateFormat("dd MMM yyyy", java.util.Locale.ENGLISH);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extlock_detail);
        ViewBuilder.tintSystemBars(this);

        // The credentials must be read before any request can be built, since createRequestParams
        // copies them into each body.
        SharedPreferences prefs = PrefsHelper.prefsOf(this);
        loginToken = PrefsHelper.readString(prefs, PrefsHelper.loginTokenKey);
        shopId = PrefsHelper.readInt(prefs, PrefsHelper.shopIdKey);

        // The screen needs an AllUserModel under "userData"; a missing extra or one of another
        // type leaves customer null, and the activity closes at once because every render and
        // request dereferences customer.
        Object extra = getIntent().getSerializableExtra("userData");
        if (extra instanceof AllUserModel) {
            customer = (AllUserModel) extra;
        }
        if (customer == null) {
            finish();
            return;
        }

        // These values from the intent are used until loadDetails replaces them with the server's
        // record.
        regNum = customer.getRegNum();
        surface = customer.getExtSurface();

        // The back button and fab are null-checked because the layout may not contain them; the
        // fab is hidden on this screen.
        View back = findViewById(R.id.ivBack);
        if (back != null) back.setOnClickListener(this::onBackClick);
        View fab = findViewById(R.id.fab);
        if (fab != null) fab.setVisibility(View.GONE);

        // Top tab switcher
        String[] tabs = {TAB_DETAILS, "Installments", TAB_OPTIONS};
        // The segmented control starts on index 0 and reports each tapped index to onTabSelected.
        LinearLayout tabSlot = findViewById(R.id.tabSlot);
        tabSlot.addView(ViewBuilder.createSegmentedControl(this, tabs, 0,
                this::onTabSelected));

        contentLayout = findViewById(R.id.contentLayout);
        // The first render uses the intent data, so the screen has content before the network
        // request returns.
        renderContent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and every time the screen comes back to the foreground, so edits
        // made elsewhere are picked up; the screen redraws only when the request succeeds.
        loadDetails();
    }

    private void onBackClick(View v) {
        finish();
    }

    private void onTabSelected(int index) {
        // Switching tabs fetches nothing; it only rebuilds the views from the current customer.
        selectedTab = index;
        renderContent();
    }


    // ============================================================
    // Data
    // ============================================================
    private void loadDetails() {
        // Requests the single device record by shop, token, regNum and surface. Only a successful
        // response whose list is non-empty changes anything, and only its first entry is used; a
        // failure, an error status or an empty list leaves the current data on screen without a
        // message.
        Retrofit_Client.getInstance().getApi()
                .extlockSingle(shopId, loginToken, regNum, surface)
                .enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) {
                        if (response.isSuccessful() && response.body() != null
                                && ((AllUserListModel) response.body()).getAllUserModels() != null
                                && !((AllUserListModel) response.body()).getAllUserModels().isEmpty()) {
                            customer = ((AllUserListModel) response.body())
                                    .getAllUserModels().get(0);
                            // regNum and surface are re-read so that later requests use the
                            // server's values rather than the intent's.
                            regNum = customer.getRegNum();
                            surface = customer.getExtSurface();
                            renderContent();
                        }
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                    }
                });
    }

    // ============================================================
    // Rendering — header + tab switcher + tab content
    // ============================================================
    private void renderContent() {
        // The toolbar title is optional in the layout and falls back to "Customer" when the name
        // is blank.
        TextView toolbarName = findViewById(R.id.userName);
        if (toolbarName != null) {
            toolbarName.setText(orDefault(customer.getName(), "Customer"));
        }

        // The whole tab is rebuilt on each call; clearing first stops cards from stacking up on
        // repeated renders.
        contentLayout.removeAllViews();

        // Persistent header card — name + status badge identical on all tabs.
        contentLayout.addView(createHeader());

        // Tab content
        if (selectedTab == 0) {
            renderDetailsTab();
        } else if (selectedTab == 1) {
            renderInstallmentsTab();
        } else {
            renderOptionsTab();
        }
    }

    // ---------- Details tab ----------
    private void renderDetailsTab() {
        // Personal block — "Name" + Edit button
        android.widget.LinearLayout personalCard = createCard();
        // The title gets width 0 and weight 1 so it fills the free space and pushes the Edit link
        // to the right edge.
        android.widget.LinearLayout personalHeader = createHorizontalRow();
        personalHeader.setGravity(android.view.Gravity.CENTER_VERTICAL);

        View pTitle = ViewBuilder.createTitle(this, "Customer");
        pTitle.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        personalHeader.addView(pTitle);
        TextView editCustomerLink = createActionButton("Edit", this::onEditCustomerClick);
        personalHeader.addView(editCustomerLink);
        personalCard.addView(personalHeader);

        // Blank or missing fields are shown as a dash rather than an empty value.
        personalCard.addView(ViewBuilder.createKeyValueRow(this, "Name", orDefault(customer.getName(), "—")));
        personalCard.addView(ViewBuilder.createKeyValueRow(this, "Mobile", orDefault(customer.getMobile(), "—")));
        contentLayout.addView(personalCard);

        // Device identity block — reg # and IMEIs
        android.widget.LinearLayout devCard = createCard();
        devCard.addView(ViewBuilder.createTitle(this, "Device"));
        devCard.addView(ViewBuilder.createKeyValueRow(this, "Registration #", orDefault(regNum, "—")));
        devCard.addView(ViewBuilder.createKeyValueRow(this, "IMEI 1", orDefault(customer.getImei(), "—")));
        // orDefault with "" turns null and whitespace-only values into an empty string, so the
        // IMEI 2 row appears only when a real value exists.
        if (!orDefault(customer.getImei2(), "").isEmpty()) {
            devCard.addView(ViewBuilder.createKeyValueRow(this, "IMEI 2", customer.getImei2()));
        }
        // The serial number row is shown only for iOS devices that have a non-blank serial.
        if (isIos() && !orDefault(customer.getSerialNo(), "").isEmpty()) {
            devCard.addView(ViewBuilder.createKeyValueRow(this, "Serial", customer.getSerialNo()));
        }

        // The location line appears only when both coordinates are non-blank; for example,
        // latitude "12.9" with an empty longitude hides it. The text is a pin, the coordinates, an
        // optional report time and a tap hint, separated by dots.
        String lat = orDefault(customer.getLatitude(), "");
        String lng = orDefault(customer.getLongitude(), "");
        if (!lat.isEmpty() && !lng.isEmpty()) {
            StringBuilder locBuilder = new StringBuilder();
            locBuilder.append("📍 ").append(lat).append(", ").append(lng);
            String locAt = orDefault(customer.getLocationAt(), "");
            if (!locAt.isEmpty()) locBuilder.append("   ·   ").append(locAt);
            locBuilder.append("   ·   Tap to open in Maps");
            TextView loc = createTextView(locBuilder.toString(), 13, R.color.primary, true);
            android.widget.LinearLayout.LayoutParams llp = new android.widget.LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            llp.topMargin = ViewBuilder.dpToPx(this, 8);
            loc.setLayoutParams(llp);
            // The click handler captures the rendered lat and lng, so a tap opens exactly the
            // coordinates shown.
            loc.setOnClickListener(v -> onLocationClick(lat, lng, v));
            devCard.addView(loc);
        }
        contentLayout.addView(devCard);

        // Loan card is shown on every device, regardless of whether a loan has
        // been set yet. `hasLoan()` branches the body — when false we render an
        // empty-state explainer + Add button; when true we render the rollup
        // rows plus an Edit button.
        contentLayout.addView(createLoanSection());
    }

    // ---------- Installments tab ----------
    private void renderInstallmentsTab() {
        // No loan → empty-state message instead of a zero-filled summary.
        if (!hasLoan()) {
            // The empty state replaces the whole tab, and the early return skips the summary and
            // schedule cards.
            contentLayout.addView(ViewBuilder.createIconMessage(this,
                    R.drawable.ic_receipt_long,
                    "No loan yet",
                    "Add a loan from the Details tab to see the installment schedule."));
            return;
        }
        // Only reached after hasLoan has confirmed a positive amount, so LoanCalculator always
        // gets a loan amount to work from.
        LoanCalculator.Loan loan = buildLoanPlan();

        // Summary card
        android.widget.LinearLayout sumCard = createCard();
        sumCard.addView(ViewBuilder.createTitle(this, "Summary"));
        // Shows the amount paid plus the count of paid instalments out of the tenure; for example,
        // 3 paid out of 10 reads "(3/10)".
        sumCard.addView(ViewBuilder.createKeyValueRow(this, "Paid",
                formatRupees(loan.amountPaid) + "   (" + loan.paidCount + "/" + loan.tenure + ")"));
        sumCard.addView(ViewBuilder.createKeyValueRow(this, "Remaining", formatRupees(loan.remainingBalance)));
        // The Overdue row appears only when LoanCalculator reports an overdue amount.
        if (loan.hasOverdue()) {
            sumCard.addView(ViewBuilder.createKeyValueRow(this, "Overdue", formatRupees(loan.overdueAmount)));
        }
        TextView payBtn = createActionButton("Record payment", this::onRecordPaymentClick);
        android.widget.LinearLayout.LayoutParams pp = new android.widget.LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pp.topMargin = ViewBuilder.dpToPx(this, 8);
        payBtn.setLayoutParams(pp);
        sumCard.addView(payBtn);
        contentLayout.addView(sumCard);

        // Per-row schedule
        java.util.List<LoanCalculator.Installment> rows = LoanCalculator.buildSchedule(loan, new java.util.Date());
        android.widget.LinearLayout listCard = createCard();
        listCard.addView(ViewBuilder.createTitle(this, "Schedule"));
        for (LoanCalculator.Installment r : rows) {
            // Turns the enum constant name into a label by keeping the first letter and
            // lower-casing the rest; a constant named PAID would read "Paid".
            String statusLabel = r.status.name().substring(0, 1) + r.status.name().substring(1).toLowerCase(java.util.Locale.ROOT);
            listCard.addView(ViewBuilder.createCard(this,
                    displayDateFormat.format(r.dueDate),
                    "EMI " + r.number + "  •  " + formatRupees(r.amount),
                    statusLabel));
        }
        contentLayout.addView(listCard);
    }

    // ---------- Options tab — Lock/Unlock + App Lock action controls ----------
    private void renderOptionsTab() {
        // Quick controls
        android.widget.LinearLayout ctrlCard = createCard();
        // The four lock and app-lock rows appear on both platforms; sendLockAction and sendAppLock
        // choose the endpoint later.
        ctrlCard.addView(ViewBuilder.createTitle(this, "Controls"));
        ctrlCard.addView(createActionRow(R.drawable.ic_smartphone, "Lock device", this::lockDevice));
        ctrlCard.addView(createActionRow(R.drawable.ic_check_circle, "Unlock device", this::unlockDevice));
        ctrlCard.addView(createActionRow(R.drawable.ic_lock_open, "App lock (restrict apps)", this::appLock));
        ctrlCard.addView(createActionRow(R.drawable.ic_check_circle, "App unlock", this::appUnlock));
        // The third group of rows depends on surface: iOS gets Locate, and any other surface gets
        // Notify and Temporary unlock.
        if (isIos()) {
            // iOS: ask the device to report its location.
            ctrlCard.addView(createActionRow(R.drawable.ic_description, "Locate device", this::requestLocation));
        } else {
            // DLC (Android) only: reminder and temporary unlock.
            ctrlCard.addView(createActionRow(R.drawable.ic_notifications, "Notify", this::sendReminder));
            ctrlCard.addView(createActionRow(R.drawable.ic_check_circle, "Temporary unlock", this::showTempUnlockDatePicker));
        }
        contentLayout.addView(ctrlCard);

        // Danger zone
        android.widget.LinearLayout dangerCard = createCard();
        dangerCard.addView(ViewBuilder.createTitle(this, "Danger zone"));
        // The label and colour mark this as destructive; a tap only opens the confirmation in
        // confirmRemoval, and no request is sent until the user confirms.
        TextView deleteRow = createTextView(isIos() ? "Uninstall (remove MDM)" : "Unregister device",
                15, R.color.error, true);
        deleteRow.setBackgroundResource(R.drawable.bg_status_error_solid);
        deleteRow.setPadding(ViewBuilder.dpToPx(this, 14), ViewBuilder.dpToPx(this, 12),
                ViewBuilder.dpToPx(this, 14), ViewBuilder.dpToPx(this, 12));
        deleteRow.setGravity(android.view.Gravity.CENTER);
        android.widget.LinearLayout.LayoutParams deleteParams = new android.widget.LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        deleteParams.topMargin = ViewBuilder.dpToPx(this, 6);
        deleteRow.setLayoutParams(deleteParams);
        deleteRow.setOnClickListener(this::onRemoveClick);
        dangerCard.addView(deleteRow);
        contentLayout.addView(dangerCard);
    }

    private void onRecordPaymentClick(View v) {
        showRecordPaymentDialog();
    }

    // -------- Persistent header (name + status badge) --------
    private View createHeader() {
        // The header is rebuilt on every render, so the name and badge always reflect the latest
        // customer record.
        android.widget.LinearLayout card = createCard();
        // Name row + badge
        android.widget.LinearLayout row = createHorizontalRow();
        row.setGravity(android.view.Gravity.CENTER_VERTICAL);

        TextView nameView = createTextView(orDefault(customer.getName(), "—"), 18,
                R.color.on_surface_primary, true);
        nameView.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        row.addView(nameView);

        // The badge text and its style are derived from the same two fields in the same order of
        // precedence.
        row.addView(ViewBuilder.createBadge(this, getStatusLabel(), getStatusBadgeStyle()));
        card.addView(row);

        // Any surface other than exactly "ios", including null, is labelled as DLC.
        String surfaceLabel = isIos() ? "iPhone (iOS)" : "DLC (Android)";
        String mob = orDefault(customer.getMobile(), "no mobile");
        card.addView(createHintText(surfaceLabel + "   ·   " + mob));
        return card;
    }

    /**
     * The lock flag wins: isLock "1" gives LOCKED even when the loan status is "closed". A missing
     * lock flag counts as "0", the status is compared case-insensitively, and anything else gives
     * UNLOCKED.
     */
    private String getStatusLabel() {
        String loanStatus = orDefault(customer.getLoanStatus(), "");
        boolean isLocked = "1".equals(orDefault(customer.getIsLock(), "0"));
        if (isLocked) return "LOCKED";
        if ("closed".equalsIgnoreCase(loanStatus)) return "CLOSED";
        return "UNLOCKED";
    }

    /**
     * Mirrors the checks in getStatusLabel so the colour always matches the text: locked gives the
     * error style, closed gives neutral, and anything else gives success. Both methods must change
     * together.
     */
    private ViewBuilder.StatusType getStatusBadgeStyle() {
        boolean isLocked = "1".equals(orDefault(customer.getIsLock(), "0"));
        String loanStatus = orDefault(customer.getLoanStatus(), "");
        if (isLocked) return ViewBuilder.StatusType.ERROR_SOLID;
        if ("closed".equalsIgnoreCase(loanStatus)) return ViewBuilder.StatusType.NEUTRAL;
        return ViewBuilder.StatusType.SUCCESS_SOLID;
    }

    // -------- View builder helpers --------
    private android.widget.LinearLayout createCard() {
        // Cards are vertical, padded 14dp, and have a 12dp bottom margin that spaces them when
        // stacked in contentLayout.
        android.widget.LinearLayout card = new android.widget.LinearLayout(this);
        card.setOrientation(android.widget.LinearLayout.VERTICAL);
        card.setBackgroundResource(R.drawable.bg_card);
        int pad = ViewBuilder.dpToPx(this, 14);
        card.setPadding(pad, pad, pad, pad);
        android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = ViewBuilder.dpToPx(this, 12);
        card.setLayoutParams(lp);
        return card;
    }

    private android.widget.LinearLayout createHorizontalRow() {
        android.widget.LinearLayout row = new android.widget.LinearLayout(this);
        row.setOrientation(android.widget.LinearLayout.HORIZONTAL);
        row.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    private TextView createActionButton(String text, View.OnClickListener click) {
        // A text link rather than a button: bold, primary-coloured, focusable, with a small left
        // padding to separate it from the title beside it.
        TextView link = createTextView(text, 14, R.color.primary, true);
        link.setClickable(true);
        link.setFocusable(true);
        link.setPadding(ViewBuilder.dpToPx(this, 6), ViewBuilder.dpToPx(this, 2),
                0, ViewBuilder.dpToPx(this, 2));
        link.setOnClickListener(click);
        return link;
    }

    private android.widget.LinearLayout createActionRow(int iconRes, String labelText, Runnable action) {
        // Wraps a Runnable so that the action methods do not need a View parameter.
        android.widget.LinearLayout row = ViewBuilder.createRow(this, iconRes, labelText, ViewBuilder.createIcon(this));
        row.setClickable(true);
        row.setFocusable(true);
        row.setOnClickListener(v -> action.run());
        return row;
    }

    private TextView createHintText(String text) {
        TextView hint = createTextView(text, 13, R.color.on_surface_secondary, false);
        android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = ViewBuilder.dpToPx(this, 4);
        hint.setLayoutParams(lp);
        return hint;
    }

    /**
     * setTextSize(float) uses scaled pixels, so sizeSp follows the user's font scale; bold picks
     * the medium typeface and not a true bold.
     */
    private TextView createTextView(String text, int sizeSp, int colorId, boolean bold) {
        TextView tv = new TextView(this);
        tv.setText(text);
        tv.setTextSize(sizeSp);
        tv.setTextColor(ViewBuilder.resolveColor(this, colorId));
        tv.setTypeface(bold ? ViewBuilder.mediumTypeface() : ViewBuilder.regularTypeface());
        return tv;
    }

    // ============================================================
    // Unified actions — platform-dispatched
    // ============================================================
    private void lockDevice() {
        // Thin wrappers so the Options rows can refer to the actions as Runnables.
        sendLockAction(true);
    }

    private void unlockDevice() {
        sendLockAction(false);
    }

    private void appLock() {
        sendAppLock(true);
    }

    private void appUnlock() {
        sendAppLock(false);
    }

    /**
     * Opens the add/edit loan dialog.
     */
    private void onLoanEditClick(View v) {
        showLoanDialog();
    }

    private void onEditCustomerClick(View v) {
        showEditCustomerDialog();
    }

    private void onLocationClick(String lat, String lng, View v) {
        openMapsIntent(lat, lng, customer.getName());
    }

    private void onRemoveClick(View v) {
        confirmRemoval();
    }

    private void showEditCustomerDialog() {
        android.widget.LinearLayout layout = createDialogLayout();
        // Both fields are prefilled with the current values; blank values leave only the hint
        // visible.
        EditText nameInput = createInputField(layout, "Customer name",
                android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_FLAG_CAP_WORDS,
                orDefault(customer.getName(), ""));
        EditText mobInput = createInputField(layout, "Mobile number",
                android.text.InputType.TYPE_CLASS_PHONE, orDefault(customer.getMobile(), ""));

        // Cancel sends nothing. Save sends the trimmed text as entered, without any checks, and
        // the dialog closes either way.
        new AlertDialog.Builder(this)
                .setTitle("Edit customer")
                .setView(layout)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton("Save", (d, w) -> submitCustomerUpdate(nameInput, mobInput, d, w))
                .show();
    }

    private void showTempUnlockDatePicker() {
        // The picker opens on today; the chosen date goes straight to submitTempUnlock with no
        // further confirmation.
        java.util.Calendar cal = java.util.Calendar.getInstance();
        new android.app.DatePickerDialog(this, this::submitTempUnlock,
                cal.get(java.util.Calendar.YEAR),
                cal.get(java.util.Calendar.MONTH),
                cal.get(java.util.Calendar.DAY_OF_MONTH)).show();
    }

    private void sendReminder() {
        // Reachable only on non-iOS devices, because the Notify row is added only there. It posts
        // action code 1 with a fixed title and message to the DLC action endpoint.
        JsonObject req = createRequestParams();
        addDeviceIdentity(req);
        req.addProperty("action", 1);
        req.addProperty("title", "Reminder");
        req.addProperty("message", "Please clear your pending EMI.");
        enqueueAction(Retrofit_Client.getInstance().getApi().extlockDlcAction(req), "Notification sent");
    }

    private void requestLocation() {
        JsonObject req = createRequestParams();
        addDeviceIdentity(req);
        // The toast appears before the call, so the user sees feedback while the request is in
        // flight.
        ToastHelper.show(this, "Requesting location…");
        Retrofit_Client.getInstance().getApi().extlockIosLocation(req).enqueue(new Callback() {
            @Override
            public void onResponse(Call c, Response r) {
                // The delayed reload is scheduled whether or not the status was successful, but
                // not when the request itself fails. postDelayed on contentLayout waits 6000 ms
                // and then calls loadDetails.
                ToastHelper.show(ExtlockDetailActivity.this, r.isSuccessful()
                        ? "Location requested — the iPhone will report shortly; it'll appear here on refresh."
                        : "Couldn't request location");
                // Reload after 6s so the reported location shows up.
                contentLayout.postDelayed(ExtlockDetailActivity.this::loadDetails, 6000);
            }

            @Override
            public void onFailure(Call c, Throwable t) {
                ToastHelper.show(ExtlockDetailActivity.this, "Couldn't request location");
            }
        });
    }

    // ============================================================
    // Per-surface send + request helpers
    // ============================================================
    private void sendLockAction(boolean lock) {
        // iOS receives the string action "LOCK" or "UNLOCK" at the iOS action endpoint; DLC
        // receives numeric code 3 for lock or 4 for unlock at the DLC action endpoint.
        JsonObject req = createRequestParams();
        addDeviceIdentity(req);
        Call<JsonElement> call;
        if (isIos()) {
            req.addProperty("action", lock ? "LOCK" : "UNLOCK");
            call = Retrofit_Client.getInstance().getApi().extlockIosAction(req);
        } else {
            req.addProperty("action", lock ? 3 : 4);
            call = Retrofit_Client.getInstance().getApi().extlockDlcAction(req);
        }
        enqueueAction(call, lock ? "Lock sent" : "Unlock sent");
    }

    /**
     * Both platforms send 1 to enable and 0 to disable, but under different keys and to different
     * endpoints: "flag" for iOS and "applockFlag" for DLC.
     */
    private void sendAppLock(boolean enable) {
        JsonObject req = createRequestParams();
        addDeviceIdentity(req);
        Call<JsonElement> call;
        if (isIos()) {
            req.addProperty("flag", enable ? 1 : 0);
            call = Retrofit_Client.getInstance().getApi().extlockIosAppLock(req);
        } else {
            req.addProperty("applockFlag", enable ? 1 : 0);
            call = Retrofit_Client.getInstance().getApi().extlockDlcAppLock(req);
        }
        enqueueAction(call, enable ? "App lock sent" : "App unlock sent");
    }

    /**
     * The same regNum is sent under the key each platform expects; any request that identifies the
     * device through here must go to the matching platform's endpoint.
     */
    private void addDeviceIdentity(JsonObject req) {
        if (isIos()) req.addProperty("deviceRegNum", regNum);
        else req.addProperty("deviceRegistrationNumber", regNum);
    }

    /**
     * Always uses the deviceRegNum key and one endpoint, whatever the surface; an empty name or
     * mobile is sent as an empty string.
     */
    private void submitCustomerUpdate(EditText nameInput, EditText mobInput,
                                      android.content.DialogInterface d, int w) {
        JsonObject req = createRequestParams();
        req.addProperty("deviceRegNum", regNum);
        req.addProperty("customerName", textOf(nameInput));
        req.addProperty("customerMobile", textOf(mobInput));
        enqueueAction(Retrofit_Client.getInstance().getApi().extlockUpdateCustomer(req),
                "Customer updated");
    }

    // ============================================================
    // Loan / payment dialogs
    // ============================================================
    private void showLoanDialog() {
        // Existing loan values are prefilled as digits only, and zero or blank values show as
        // empty so the hint is visible.
        android.widget.LinearLayout layout = createDialogLayout();

        EditText priceInput = createInputField(layout, "Device / loan amount",
                android.text.InputType.TYPE_CLASS_NUMBER,
                nonZeroOrEmpty(customer.getMobileAmount()));
        EditText dpInput = createInputField(layout, "Down payment",
                android.text.InputType.TYPE_CLASS_NUMBER,
                nonZeroOrEmpty(customer.getDownPayment()));
        EditText chargesInput = createInputField(layout, "Processing fee",
                android.text.InputType.TYPE_CLASS_NUMBER,
                nonZeroOrEmpty(customer.getProcessingFee()));
        EditText tenureInput = createInputField(layout, "Number of instalments",
                android.text.InputType.TYPE_CLASS_NUMBER,
                nonZeroOrEmpty(customer.getEmiDuration()));

        // The date field is not focusable, so users can't type free text;
        // tapping it opens a date picker that fills in `yyyy-MM-dd`.
        EditText dateInput = createInputField(layout, "First EMI date (YYYY-MM-DD)",
                android.text.InputType.TYPE_CLASS_TEXT,
                orDefault(customer.getEmiDate(), ""));
        dateInput.setFocusable(false);
        // The click handler passes this field to the picker, so the picked date is written back
        // into it.
        dateInput.setOnClickListener(v -> showFirstEmiDatePicker(dateInput, v));

        new AlertDialog.Builder(this)
                .setTitle(hasLoan() ? "Edit loan" : "Add loan")
                .setView(layout)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton("Save", (d, w) -> submitLoan(priceInput, dpInput, chargesInput,
                        tenureInput, dateInput, d, w))
                .show();
    }

    private void showFirstEmiDatePicker(EditText target, View field) {
        java.util.Calendar cal = java.util.Calendar.getInstance();
        // The picker opens on today, not on the date already in the field.
        new android.app.DatePickerDialog(this,
                (dp, y, m, d) -> onFirstEmiDatePicked(target, dp, y, m, d),
                cal.get(java.util.Calendar.YEAR),
                cal.get(java.util.Calendar.MONTH),
                cal.get(java.util.Calendar.DAY_OF_MONTH)).show();
    }

    private void onFirstEmiDatePicked(EditText target, android.widget.DatePicker dp,
                                      int y, int m, int d) {
        // Calendar months are zero-based, as DatePicker reports them, so the month passes through
        // unchanged; the time of day comes from now, but the yyyy-MM-dd format drops it.
        java.util.Calendar picked = java.util.Calendar.getInstance();
        picked.set(y, m, d);
        target.setText(isoDateFormat.format(picked.getTime()));
    }

    private void showRecordPaymentDialog() {
        android.widget.LinearLayout layout = createDialogLayout();
        // The numeric input type limits the keyboard to digits, and parseAmount also strips any
        // stray characters.
        EditText amountInput = createInputField(layout, "Amount received",
                android.text.InputType.TYPE_CLASS_NUMBER, "");

        new AlertDialog.Builder(this)
                .setTitle("Record payment")
                .setView(layout)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton("Save", (d, w) -> submitPayment(amountInput, d, w))
                .show();
    }

    private android.widget.LinearLayout createDialogLayout() {
        android.widget.LinearLayout layout = new android.widget.LinearLayout(this);
        layout.setOrientation(android.widget.LinearLayout.VERTICAL);
        int pad = ViewBuilder.dpToPx(this, 20);
        // 20dp padding at the sides and 8dp at the top, with none at the bottom above the dialog
        // buttons.
        layout.setPadding(pad, ViewBuilder.dpToPx(this, 8), pad, 0);
        return layout;
    }

    private EditText createInputField(android.widget.LinearLayout layout, String hint, int inputType, String value) {
        EditText input = new EditText(this);
        input.setHint(hint);
        input.setInputType(inputType);
        // A null or empty value leaves the field blank so only the hint shows.
        if (value != null && !value.isEmpty()) input.setText(value);
        layout.addView(input);
        return input;
    }

    private void submitLoan(EditText priceInput, EditText dpInput, EditText chargesInput,
                            EditText tenureInput, EditText dateInput,
                            android.content.DialogInterface d, int w) {
        // Each amount has non-digits removed; an empty field gives 0, and a number too large for
        // an int gives -1.
        int price = parseAmount(priceInput);
        int down = parseAmount(dpInput);
        int charges = parseAmount(chargesInput);
        int tenure = parseAmount(tenureInput);
        String firstEmi = textOf(dateInput);

        // Price and tenure must be positive, while down payment and fee must not be negative,
        // which catches the -1 from an oversized entry. A date is also required. The dialog has
        // already closed on Save, so after this toast the user has to open it again.
        if (price <= 0 || tenure <= 0 || down < 0 || charges < 0 || firstEmi.isEmpty()) {
            ToastHelper.show(this, "Enter amount, instalments and first EMI date");
            return;
        }

        // Total payable = price + charges - down payment; the per-period EMI is
        // that total split over the tenure, rounded up.
        int totalAmount = Math.max(0, price + charges - down);
        int emi = tenure > 0 ? (int) Math.ceil((double) totalAmount / tenure) : totalAmount;

        // regNum goes under three keys: deviceRegNum, deviceId and loanNo. The total is sent as
        // both balanceAmount and totalEmiAmount, and tenureType is always MONTHLY.
        JsonObject req = createRequestParams();
        req.addProperty("deviceRegNum", regNum);
        req.addProperty("deviceId", regNum);
        req.addProperty("loanNo", regNum);
        req.addProperty("productPrice", price);
        req.addProperty("downPayment", down);
        req.addProperty("otherCharges", charges);
        req.addProperty("balanceAmount", totalAmount);
        req.addProperty("tenure", tenure);
        req.addProperty("tenureType", "MONTHLY");
        req.addProperty("totalEmiAmount", totalAmount);
        req.addProperty("perMonthEmi", emi);
        req.addProperty("dueDate", firstEmi);

        enqueueAction(Retrofit_Client.getInstance().getApi().extlockEmiAdd(req), "Loan saved");
    }

    private void submitPayment(EditText amountInput, android.content.DialogInterface d, int w) {
        // The amount must be positive, so an empty entry (0) and an oversized entry (-1) are both
        // refused.
        int amount = parseAmount(amountInput);
        if (amount <= 0) {
            ToastHelper.show(this, "Enter the amount");
            return;
        }
        JsonObject req = createRequestParams();
        req.addProperty("deviceRegNum", regNum);
        req.addProperty("deviceId", regNum);
        // The same amount is sent under both "amount" and "paidAmount".
        req.addProperty("amount", amount);
        req.addProperty("paidAmount", amount);
        enqueueAction(Retrofit_Client.getInstance().getApi().extlockEmiPay(req), "Payment recorded");
    }

    private void submitTempUnlock(android.widget.DatePicker picker, int year, int month, int dayOfMonth) {
        // The chosen date is sent as yyyy-MM-dd.
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.set(year, month, dayOfMonth);
        JsonObject req = createRequestParams();
        addDeviceIdentity(req);
        req.addProperty("extendedDate", isoDateFormat.format(cal.getTime()));
        enqueueAction(Retrofit_Client.getInstance().getApi().extlockDlcTempUnlock(req),
                "Temporary unlock set");
    }

    private void confirmRemoval() {
        // Removal can't be undone, so it needs an explicit confirmation; the message and button
        // text name the platform's operation.
        new AlertDialog.Builder(this)
                .setMessage(isIos()
                        ? "Remove the MDM profile from this iPhone? This refunds the key and can't be undone."
                        : "Unregister this device from the provider? This refunds the key and can't be undone.")
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(isIos() ? "Uninstall" : "Unregister", (d, w) -> unregisterDevice(d, w))
                .show();
    }

    private void unregisterDevice(android.content.DialogInterface d, int w) {
        JsonObject req = createRequestParams();
        addDeviceIdentity(req);
        // iOS calls the uninstall endpoint and DLC the unregister endpoint. RemoveDeviceCallback
        // handles the result instead of enqueueAction, so success closes the screen instead of
        // reloading it.
        Call call = isIos()
                ? Retrofit_Client.getInstance().getApi().extlockIosUninstall(req)
                : Retrofit_Client.getInstance().getApi().extlockDlcUnregister(req);
        call.enqueue(new RemoveDeviceCallback(this));
    }

    // ============================================================
    // Helpers
    // ============================================================
    private boolean isIos() {
        // Matches exactly "ios" in lower case; any other value, including null, is handled as DLC.
        return "ios".equals(surface);
    }

    private JsonObject createRequestParams() {
        // The base body for every request: shop id, login token and surface; callers add the
        // device identity and action fields.
        JsonObject req = new JsonObject();
        req.addProperty("shop_id", shopId);
        req.addProperty("login_token", loginToken);
        req.addProperty("surface", surface);
        return req;
    }

    /**
     * A 2xx response shows successMsg and reloads the details to pick up the server's new state.
     * Any other status shows the server's message, and a network failure shows a generic retry
     * message.
     */
    private void enqueueAction(Call call, String successMsg) {
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call c, Response r) {
                if (r.isSuccessful()) {
                    ToastHelper.show(ExtlockDetailActivity.this, successMsg);
                    loadDetails();
                } else {
                    ToastHelper.show(ExtlockDetailActivity.this, parseErrorMessage(r));
                }
            }

            @Override
            public void onFailure(Call c, Throwable t) {
                ToastHelper.show(ExtlockDetailActivity.this, "Action failed — try again");
            }
        });
    }

    /**
     * Reads the error body as a JSON object and returns its "message" when it is present, not null
     * and not empty. A missing body, a body that is not a JSON object, or any exception while
     * reading falls back to "Action failed".
     */
    private String parseErrorMessage(Response response) {
        try {
            if (response.errorBody() != null) {
                JsonObject json = new JsonParser().parse(response.errorBody().string()).getAsJsonObject();
                String message = json.has("message") && !json.get("message").isJsonNull()
                        ? json.get("message").getAsString() : "";
                if (!message.isEmpty()) return message;
            }
        } catch (Exception ignored) {
        }
        return "Action failed";
    }

    /**
     * Loan card: header with an Add/Edit button, then either an empty-state
     * hint or the loan summary rows.
     */
    private android.widget.LinearLayout createLoanSection() {
        // The title is weighted to push the button to the right, and the button reads Add or Edit
        // depending on hasLoan; both open the same dialog.
        android.widget.LinearLayout card = createCard();
        android.widget.LinearLayout header = createHorizontalRow();
        header.setGravity(android.view.Gravity.CENTER_VERTICAL);
        View title = ViewBuilder.createTitle(this, "Loan");
        title.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        header.addView(title);
        header.addView(createActionButton(hasLoan() ? "Edit" : "Add", this::onLoanEditClick));
        card.addView(header);

        // No loan yet → explainer instead of a block of zeros.
        // The header's Add button opens the loan dialog to capture the first one.
        if (!hasLoan()) {
            card.addView(createHintText("No loan added yet. Tap Add to create the EMI plan."));
            return card;
        }

        LoanCalculator.Loan loan = buildLoanPlan();
        card.addView(ViewBuilder.createKeyValueRow(this, "Device price", formatRupees(loan.principal)));
        card.addView(ViewBuilder.createKeyValueRow(this, "Down payment", formatRupees(loan.downPayment)));
        // The Financed row appears only when LoanCalculator's total differs from the principal.
        if (loan.totalAmount != loan.principal) {
            card.addView(ViewBuilder.createKeyValueRow(this, "Financed", formatRupees(loan.totalAmount)));
        }
        // The label follows the calculator's weekly flag; the value is the instalment amount times
        // the tenure.
        card.addView(ViewBuilder.createKeyValueRow(this,
                loan.isWeekly ? "Weekly EMI" : "Monthly EMI",
                formatRupees(loan.installmentAmount) + " × " + loan.tenure));
        card.addView(ViewBuilder.createKeyValueRow(this, "Paid",
                formatRupees(loan.amountPaid) + "   (" + loan.paidCount + "/" + loan.tenure + ")"));
        card.addView(ViewBuilder.createKeyValueRow(this, "Remaining",
                formatRupees(loan.remainingBalance)));
        // The due-date row appears only when the calculator returns a next due date; it is
        // labelled "Overdue since" when there is an overdue amount.
        if (loan.nextDueDate != null) {
            String label = loan.hasOverdue() ? "Overdue since" : "Next EMI";
            card.addView(ViewBuilder.createKeyValueRow(this, label,
                    displayDateFormat.format(loan.nextDueDate)));
        }
        return card;
    }

    private boolean hasLoan() {
        // A loan exists only when the amount field contains digits whose value is above zero; "₹0"
        // counts as no loan, while "15,000" counts as a loan.
        return digitsOnly(customer.getMobileAmount()).length() > 0
                && parseAmountString(customer.getMobileAmount()) > 0;
    }

    /**
     * Builds the loan summary from the customer's loan fields.
     */
    private LoanCalculator.Loan buildLoanPlan() {
        // Passes the stored strings as they are, plus the current date for working out paid and
        // overdue status; the argument order must match LoanCalculator.createLoan.
        return LoanCalculator.createLoan(
                customer.getMobileAmount(),
                customer.getDownPayment(),
                customer.getEmiAmount(),
                customer.getEmiDuration(),
                customer.getAmountPaid(),
                customer.getEmiDate(),
                new java.util.Date(),
                customer.getEmiFrequency(),
                customer.getProcessingFee());
    }

    private String textOf(EditText field) {
        // Returns the trimmed text, or an empty string when the field has no text.
        return field.getText() == null ? "" : field.getText().toString().trim();
    }

    /** -1 for a number too large for an int, which the callers refuse. */
    private int parseAmount(EditText field) {
        // For example, "12,500" gives 12500, "abc" gives 0, and "99999999999" gives -1 because it
        // does not fit in an int.
        String digits = digitsOnly(textOf(field));
        try {
            return digits.isEmpty() ? 0 : Integer.parseInt(digits);
        } catch (NumberFormatException tooLarge) {
            return -1;
        }
    }

    private int parseAmountString(String value) {
        String digits = digitsOnly(value);
        // Strips non-digits the same way as parseAmount, but for stored strings instead of input
        // fields.
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    private static String digitsOnly(String value) {
        // Removes every character that is not a digit, including decimal points and minus signs,
        // so "1,234.50" becomes "123450" and a negative value can never come out.
        return value == null ? "" : value.replaceAll("[^0-9]", "");
    }

    private static String nonZeroOrEmpty(String value) {
        String digits = digitsOnly(value);
        // A blank value, "0" or "000" gives an empty string so the dialog shows its hint;
        // otherwise the digits are returned, so "₹ 8,000" gives "8000".
        if (digits.isEmpty() || Integer.parseInt(digits) == 0) return "";
        return digits;
    }

    /**
     * Rupee formatter with Indian digit grouping (en-IN locale).
     */
    private String formatRupees(double value) {
        try {
            // Uses en-IN grouping on the value rounded to a whole number, so 1234567 becomes
            // "₹12,34,567"; if formatting throws, the plain rounded number is used instead.
            java.text.NumberFormat nf = java.text.NumberFormat.getIntegerInstance(
                    new java.util.Locale("en", "IN"));
            return "₹" + nf.format(Math.round(value));
        } catch (Exception ignored) {
            return "₹" + Math.round(value);
        }
    }

    private static String orDefault(String value, String def) {
        // Whitespace-only counts as blank, and non-blank values come back trimmed.
        if (value == null || value.trim().isEmpty()) return def;
        return value.trim();
    }

    private void openMapsIntent(String lat, String lng, String name) {
        // First tries a geo URI with the coordinates and the URI-encoded name as the label. If no
        // app can handle it, startActivity throws and a web maps search URL is tried; if that also
        // fails, the coordinates are shown in a toast.
        String safeName = orDefault(name, "Device location");
        try {
            Intent geo = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("geo:" + lat + "," + lng + "?q=" + lat + "," + lng + "(" + Uri.encode(safeName) + ")"));
            startActivity(geo);
        } catch (Throwable t) {
            try {
                Intent web = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.google.com/maps/search/?api=1&query=" + lat + "," + lng));
                startActivity(web);
            } catch (Throwable t2) {
                ToastHelper.show(ExtlockDetailActivity.this, "Location: " + lat + ", " + lng);
            }
        }
    }
}
