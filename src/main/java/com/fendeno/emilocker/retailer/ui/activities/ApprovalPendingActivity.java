/*
 * Keeps a shop on a waiting screen until the server reports its account as approved, then opens
 * the dashboard. initViews reads the token and shop id from prefs and starts a Timer that calls
 * checkApprovalStatus on the timer's thread every 10 seconds, after a first 10-second delay.
 * onDestroy cancels the timer. An approved answer clears the pending flag in prefs and replaces
 * this screen with the dashboard, while a not-approved or 406 answer sends another request at
 * once. The support button and dial icon reach support, and two receivers are registered in
 * onStart and removed in onStop.
 */
package com.fendeno.emilocker.retailer.ui.activities;

import app.retailer.emi.PrefsHelper;

import network.ConnectivityReceiver;

import app.ui.dialog.NewCustomerReceiver;

import helper.ActivityHeader;
import helper.LoadingHelper;
import helper.MessageHelper;
import helper.SessionHelper;

import dialogs.LoadingDialog;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.fendeno.emilocker.retailer.R;
import com.fendeno.emilocker.retailer.data.api.Retrofit_Client;
import com.fendeno.emilocker.retailer.data.models.ApprovalListModel;
import com.fendeno.emilocker.retailer.data.models.ApprovalModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApprovalPendingActivity extends AppCompatActivity implements View.OnClickListener {

    ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver();
    NewCustomerReceiver openActivityReceiver = new NewCustomerReceiver();

    private LoadingDialog progressDialog;
    SharedPreferences prefs;
    ImageView dialImage;
    Button supportButton;

    int shopId;
    String authToken;
    /**
     * The TimerTask runs on the Timer's own thread rather than the main thread; onDestroy cancels
     * it.
     */
    Timer timer;
    List<ApprovalModel> approvals = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approval_pending);
        LoadingHelper.setupWindow(this);
        initViews();
    }
    private void initViews() {
        ActivityHeader.setTitle(this,"Approval Pending");
        ImageView imgClose = findViewById(R.id.imageViewClose);
        // Hides the header's close icon, so this screen shows no close button.
        imgClose.setVisibility(View.GONE);

        prefs = PrefsHelper.prefsOf(this);
        progressDialog = MessageHelper.createLoadingDialog(this, getResources().getString(R.string.loading_wait));
        authToken = PrefsHelper.readString(prefs, PrefsHelper.loginTokenKey);
        shopId = PrefsHelper.readInt(prefs, PrefsHelper.shopIdKey);

        dialImage = findViewById(R.id.dialImage);
        supportButton = findViewById(R.id.buttonSupport);

        supportButton.setOnClickListener(this);
        dialImage.setOnClickListener(this);

        timer = new Timer();


        TimerTask task = new TimerTask() {
            @Override
            public void run() {

                checkApprovalStatus();
            }
        };

        // First check after 10 s, then every 10 s. Fixed-rate timing counts from the planned
        // start, so runs that fall behind are followed by quick catch-up runs.
        timer.scheduleAtFixedRate(task,10000,10000);

    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Switching on R ids needs them to be constants; the lint suppression covers the warning
        // that they may not be final.
        switch (v.getId()){
            case R.id.buttonSupport:
                SessionHelper.openSupport(this);
                break;
            case R.id.dialImage:
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call, so no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                String phone = SessionHelper.getSupportPhone(getApplicationContext());
                intent.setData(Uri.parse("tel:" + phone));
                startActivity(intent);
                break;
        }
    }


    @Override
    protected void onDestroy() {
        // The timer thread outlives the screen: without this it polls on and reopens the dashboard.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void checkApprovalStatus() {
        // A closed screen asks no more, though a "not yet" answer arrives after it closed.
        if (isDestroyed()) return;
        Retrofit_Client
                .getInstance()
                .getApi()
                .approvalStatus(shopId,authToken)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, Throwable t) {

                    }
                    @Override
                    public void onResponse(Call call, Response response) {
                        if (response.body() != null){
                            // Codes other than 200 and 406 do nothing until the next tick.
                            switch (((ApprovalListModel) response.body()).getCode()) {
                                case 200:
                                    approvals = ((ApprovalListModel) response.body()).getKey();
                                    // Approved means isActive "1" and isDeleted "0", with case
                                    // ignored. Only the first entry of the list is checked; an
                                    // empty list is not approved yet.
                                    if (!approvals.isEmpty() && approvals.get(0).getIsActive().equalsIgnoreCase("1") && approvals.get(0).getIsDeleted().equalsIgnoreCase("0")){
                                        // The flag is cleared before leaving, so code that reads
                                        // approvalPendingKey sees the shop as approved.
                                        PrefsHelper.writeBoolean(prefs, PrefsHelper.approvalPendingKey, false);
                                        Intent intent = new Intent(ApprovalPendingActivity.this, DashboardActivity.class);
                                        // finish() below removes this screen, so back from the
                                        // dashboard does not return here; CLEAR_TOP drops
                                        // activities above an existing dashboard in the task.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        // Sends another request right away from the callback,
                                        // apart from the timer's 10-second schedule.
                                        checkApprovalStatus();
                                        Log.e("Api check active","failed");
                                    }
                                    break;
                                case 406:
                                    checkApprovalStatus();
                                    Log.e("Api check active","failed");
                                    break;
                            }
                        }
                    }
                });
    }


    @Override
    protected void onStart() {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        ContextCompat.registerReceiver(this, connectivityReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        IntentFilter openActivityFilter = new IntentFilter("OPEN_NEW_ACTIVITY");
        ContextCompat.registerReceiver(this, openActivityReceiver, openActivityFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Matches the registrations in onStart; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        unregisterReceiver(connectivityReceiver);
        unregisterReceiver(openActivityReceiver);
        super.onStop();
    }
}
