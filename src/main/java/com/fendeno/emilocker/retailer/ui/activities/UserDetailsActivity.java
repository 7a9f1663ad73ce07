/*
 * Shows one customer's identity and loan figures as labelled lines. The customer either arrives
 * serialized in the "userData" extra and is shown at once, or is fetched with SingleUser using the
 * "userImei" and "userId" extras plus the stored shop id and token. In both cases showUser works
 * out the loan through LoanCalculator against the current date, and show fills each line, putting
 * a dash in place of blank values. Replies of 401 and 403 go to the session helpers, and other
 * failures to a toast.
 */
package com.fendeno.emilocker.retailer.ui.activities;

import app.retailer.emi.LoanCalculator;
import app.retailer.emi.PrefsHelper;
import app.retailer.emi.SessionGuard;
import app.retailer.emi.ToastHelper;

import app.ui.dialog.NewCustomerReceiver;

import network.ConnectivityReceiver;

import helper.ActivityHeader;
import helper.LoadingHelper;
import helper.SessionHelper;

import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.fendeno.emilocker.retailer.R;
import com.fendeno.emilocker.retailer.data.api.Retrofit_Client;
import com.fendeno.emilocker.retailer.data.models.AllUserListModel;
import com.fendeno.emilocker.retailer.data.models.AllUserModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One customer: the one passed in "userData", or, from a push that carries only "userId" and
 * "userImei", the one fetched with SingleUser.
 */
public class UserDetailsActivity extends AppCompatActivity {

    /**
     * Registered in onStart and unregistered in onStop, so both are active only while the screen
     * is visible.
     */
    ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver();
    NewCustomerReceiver openActivityReceiver = new NewCustomerReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_details);
        LoadingHelper.setupWindow(this);
        ActivityHeader.setTitle(this, getString(R.string.user_details_title));
        // getSerializableExtra returns null when the extra is absent, which is the push case that
        // goes to loadUser.
        AllUserModel user = (AllUserModel) getIntent().getSerializableExtra("userData");
        if (user != null) showUser(user);
        else loadUser();
    }

    private void loadUser() {
        SharedPreferences prefs = PrefsHelper.prefsOf(this);
        // A missing IMEI is sent as an empty string, and the id string goes through
        // LoanCalculator.parseCount instead of being parsed here.
        String imei = getIntent().getStringExtra("userImei");
        LoadingHelper.setLoading(this, true, R.id.user_details_container);
        Retrofit_Client.getInstance().getApi()
                .SingleUser(imei != null ? imei : "", PrefsHelper.readInt(prefs, PrefsHelper.shopIdKey),
                        LoanCalculator.parseCount(getIntent().getStringExtra("userId")),
                        PrefsHelper.readString(prefs, PrefsHelper.loginTokenKey))
                .enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) {
                        LoadingHelper.setLoading(UserDetailsActivity.this, false, R.id.user_details_container);
                        AllUserListModel body = (AllUserListModel) response.body();
                        // A null body reads as code 0 and ends with the not-found toast.
                        int code = body != null ? body.getCode() : 0;
                        List users = body != null ? body.getAllUserModels() : null;
                        // A 200 with an empty list is also treated as not found; when there are
                        // several entries, only the first is shown.
                        if (code == 200 && users != null && !users.isEmpty()) {
                            showUser((AllUserModel) users.get(0));
                        } else if (code == 401) {
                            // A 401 is handed to SessionGuard.checkSession, and this screen shows
                            // no toast of its own.
                            SessionGuard.checkSession();
                        } else if (code == 403) {
                            SessionHelper.handleForbidden(UserDetailsActivity.this);
                        } else {
                            ToastHelper.show(UserDetailsActivity.this, getString(R.string.user_details_not_found));
                        }
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        LoadingHelper.setLoading(UserDetailsActivity.this, false, R.id.user_details_container);
                        ToastHelper.show(UserDetailsActivity.this, getString(R.string.user_details_network_error));
                    }
                });
    }

    private void showUser(AllUserModel u) {
        // The same loan figures as the customer list rows.
        LoanCalculator.Loan loan = LoanCalculator.createLoan(u.getMobileAmount(), u.getDownPayment(),
                u.getEmiAmount(), u.getEmiDuration(), u.getAmountPaid(),
                u.getEmiDate(), new Date(), u.getEmiFrequency(), u.getProcessingFee());
        show(R.id.user_details_name, R.string.user_details_name, u.getName());
        show(R.id.user_details_mobile, R.string.user_details_mobile, u.getMobile());
        show(R.id.user_details_imei, R.string.user_details_imei, u.getImei());
        show(R.id.user_details_imei2, R.string.user_details_imei2, u.getImei2());
        show(R.id.user_details_model, R.string.user_details_model, u.getModel());
        // rupees turns a zero or negative amount into null, so that line shows a dash.
        show(R.id.user_details_total, R.string.user_details_total, rupees(loan.totalAmount));
        show(R.id.user_details_installment, R.string.user_details_installment, rupees(loan.installmentAmount));
        // The paid count shows only when there is a tenure: paidCount 3 with tenure 12 shows
        // "3/12", and tenure 0 shows a dash.
        show(R.id.user_details_paid, R.string.user_details_paid,
                loan.tenure > 0 ? loan.paidCount + "/" + loan.tenure : null);
        // Locale.ENGLISH keeps the short month name in English on any device locale; the format is
        // a two-digit day, the short month and a four-digit year.
        show(R.id.user_details_next_due, R.string.user_details_next_due, loan.nextDueDate == null ? null
                : new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(loan.nextDueDate));
        show(R.id.user_details_balance, R.string.user_details_balance, rupees(loan.remainingBalance));
    }

    private String rupees(double value) {
        // For example, 0 or -50 gives null and a dash, and any positive amount is formatted by
        // LoanCalculator.
        return value > 0 ? LoanCalculator.formatRupees(value) : null;
    }

    /** Blank values show a dash. */
    private void show(int viewId, int labelId, String value) {
        ((TextView) findViewById(viewId)).setText(getString(labelId,
                value == null || value.trim().isEmpty() ? "\u2014" : value));
    }

    @Override
    protected void onStart() {
        // Paired with the unregister calls in onStop.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps away from both receivers.
        ContextCompat.registerReceiver(this, connectivityReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, openActivityReceiver, new IntentFilter("OPEN_NEW_ACTIVITY"), ContextCompat.RECEIVER_NOT_EXPORTED);
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Each receiver is registered in onStart, so both are registered here.
        unregisterReceiver(connectivityReceiver);
        unregisterReceiver(openActivityReceiver);
        super.onStop();
    }
}
