/*
 * Home screen that turns tiles into navigation. Each tile is bound once in onCreate to a fixed
 * Intent; the customer-list tiles differ only by a "type" or "chip" extra, and the enrolment tiles
 * by "surface". Banners are fetched once per creation, and their strip is hidden when none arrive.
 * Every activity result goes to NavigationHelper for the add-customer flow, and a successful
 * pairing scan also goes to WifiPairer. Two broadcast receivers are registered between onStart and
 * onStop. An "open_enroll" extra, on first creation or on a new intent, opens Android enrolment.
 */
package com.fendeno.emilocker.retailer.ui.activities;

import app.ui.adapter.BannerAdapter;
import app.ui.dialog.NewCustomerReceiver;

import navigation.NavigationHelper;
import network.ConnectivityReceiver;
import pairing.WifiPairer;

import helper.ActivityHeader;
import helper.LoadingHelper;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fendeno.emilocker.retailer.R;
import com.fendeno.emilocker.retailer.RetailerSelfUpdate;
import com.fendeno.emilocker.retailer.data.api.Retrofit_Client;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The hub: banners, the customer lists, add customer, enrolment, sold devices, SIM alerts,
 * warranty, notifications and account.
 */
public class DashboardActivity extends AppCompatActivity {

    /**
     * Request code that tags the OCR scan, so onActivityResult can pick out its result from the
     * results NavigationHelper handles.
     */
    private static final int REQ_PAIRING_SCAN = 9202;

    RecyclerView bannerList;
    /**
     * Created with the activity and reused across every start/stop cycle, since onStart registers
     * and onStop unregisters the same instance.
     */
    ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver();
    NewCustomerReceiver openActivityReceiver = new NewCustomerReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        LoadingHelper.setupWindow(this);
        ActivityHeader.setTitle(this, getString(R.string.dashboard_title));

        bannerList = findViewById(R.id.dashboard_banners);
        bannerList.setLayoutManager(new LinearLayoutManager(this));

        // Each Intent is built here once, and every later tap on that tile starts the same object.
        bind(R.id.dashboard_customers_all, new Intent(this, AllUsersActivity.class));
        bind(R.id.dashboard_customers_locked, new Intent(this, AllUsersActivity.class).putExtra("type", "Lock"));
        bind(R.id.dashboard_customers_unlocked, new Intent(this, AllUsersActivity.class).putExtra("type", "Unlock"));
        bind(R.id.dashboard_customers_due, new Intent(this, AllUsersActivity.class).putExtra("chip", "due"));
        // Inactive: customers whose phone never reported (filter 7).
        bind(R.id.dashboard_customers_inactive, new Intent(this, AllUsersActivity.class).putExtra("chip", "notactive"));
        bind(R.id.dashboard_enrol_android, enrolIntent("dlc"));
        bind(R.id.dashboard_enrol_iphone, enrolIntent("ios"));
        bind(R.id.dashboard_sold_devices, new Intent(this, SoldDeviceActivity.class));
        bind(R.id.dashboard_sim_alerts, new Intent(this, SimAlertsActivity.class));
        bind(R.id.dashboard_sell_warranty, new Intent(this, SellWarrantyActivity.class));
        // The scanned pairing text goes to WifiPairer.
        findViewById(R.id.dashboard_ocr_scan).setOnClickListener(v ->
                startActivityForResult(new Intent(this, OcrScanActivity.class), REQ_PAIRING_SCAN));
        bind(R.id.dashboard_notifications, new Intent(this, NotificationActivity.class));
        bind(R.id.dashboard_account, new Intent(this, AccountActivity.class));
        // Started for result: "enrol_now" in the result goes on to enrolment.
        findViewById(R.id.dashboard_add_customer).setOnClickListener(v -> NavigationHelper.openAddDevice(this));

        loadBanners();
        RetailerSelfUpdate.checkInApp(this);
        // Not again on a re-creation, which would open enrolment a second time.
        if (savedInstanceState == null) handleEnrollExtra(getIntent());
    }

    /**
     * The listener captures the Intent passed in, so its extras are fixed at binding time and do
     * not change between taps.
     */
    private void bind(int viewId, Intent intent) {
        findViewById(viewId).setOnClickListener(v -> startActivity(intent));
    }

    /**
     * The Android tile and the "open_enroll" shortcut pass "dlc"; the iPhone tile passes "ios".
     */
    private Intent enrolIntent(String surface) {
        return new Intent(this, ExtlockEnrollActivity.class).putExtra("surface", surface);
    }

    /** The customer-list shortcut brings this screen forward with "open_enroll". */
    private void handleEnrollExtra(Intent intent) {
        // A null intent or a missing extra, which reads as false, does nothing.
        if (intent != null && intent.getBooleanExtra("open_enroll", false)) {
            startActivity(enrolIntent("dlc"));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() pointing at the newest intent, so later reads see this one and not the
        // launch intent.
        setIntent(intent);
        handleEnrollExtra(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every result, before the pairing check, so NavigationHelper also sees
        // REQ_PAIRING_SCAN results and must ignore codes it did not request.
        NavigationHelper.onAddDeviceResult(this, requestCode, resultCode, data);
        // A cancelled scan, or any result other than RESULT_OK, does nothing.
        if (requestCode == REQ_PAIRING_SCAN && resultCode == RESULT_OK) {
            WifiPairer.pair(this, data.getStringExtra("ocr_text"));
        }
    }

    private void loadBanners() {
        Retrofit_Client.getInstance().getApi().getBanners().enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                // The callback is raw, so this cast is unchecked; an error status gives a null
                // body, which is treated like an empty list.
                List banners = (List) response.body();
                // No banners (or an error answer) hides the strip.
                boolean none = banners == null || banners.isEmpty();
                bannerList.setVisibility(none ? View.GONE : View.VISIBLE);
                // A new adapter is set only on a non-empty reply; onCreate is the only caller, so
                // this happens once per creation.
                if (!none) bannerList.setAdapter(new BannerAdapter(DashboardActivity.this, banners));
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                // A failed request hides the strip, just as an empty list does.
                bannerList.setVisibility(View.GONE);
            }
        });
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
        // Each receiver is registered in onStart, so both are registered when onStop unregisters
        // them; unregistering a receiver that is not registered throws IllegalArgumentException.
        unregisterReceiver(connectivityReceiver);
        unregisterReceiver(openActivityReceiver);
        super.onStop();
    }
}
