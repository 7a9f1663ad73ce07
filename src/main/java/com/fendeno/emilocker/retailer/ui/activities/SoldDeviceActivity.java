/*
 * Lists the shop's sold devices in a RecyclerView with pull-to-refresh, an empty view and an
 * optional add-device button. setupViews reads the token and shop id once; onResume and every
 * swipe call loadSoldDevices, which puts a new adapter on the list for each successful response.
 * The response code decides what happens next: the list, the empty view, a session check, or a
 * move to the approval-pending screen. Two broadcast receivers are registered in onStart and
 * unregistered in onStop, so they listen only between those calls.
 */
package com.fendeno.emilocker.retailer.ui.activities;

import app.retailer.emi.PrefsHelper;
import app.retailer.emi.SessionGuard;

import app.ui.adapter.UserCardAdapter;

import network.ConnectivityReceiver;

import navigation.NavigationHelper;

import helper.ActivityHeader;
import helper.MessageHelper;
import helper.LoadingHelper;

import app.ui.dialog.NewCustomerReceiver;

import dialogs.LoadingDialog;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fendeno.emilocker.retailer.R;
import com.fendeno.emilocker.retailer.data.api.Retrofit_Client;
import com.fendeno.emilocker.retailer.data.models.AllUserListModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the devices sold by the retailer.
 */
public class SoldDeviceActivity extends AppCompatActivity {

    String userToken;
    int retailerId;
    /**
     * Replaced by the list from each code-200 response; the adapter is built on that same list.
     */
    List devices = new ArrayList<>();

    UserCardAdapter deviceAdapter;
    RecyclerView deviceList;
    View emptyView;

    /**
     * Each receiver is created once and registered again on every start.
     */
    ConnectivityReceiver networkReceiver = new ConnectivityReceiver();
    NewCustomerReceiver openActivityReceiver = new NewCustomerReceiver();
    SwipeRefreshLayout refreshLayout;
    /**
     * Dismissed in both callbacks of loadSoldDevices.
     */
    LoadingDialog loadingDialog;
    String mobileNumber;
    SharedPreferences pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sold_device);
        LoadingHelper.setupWindow(this);
        // No data is loaded here; the first load happens in onResume, which always follows
        // onCreate.
        setupViews();
    }

    private void setupViews() {
        ActivityHeader.setTitle(this, getResources().getString(R.string.title_sold_devices));
        pref = PrefsHelper.prefsOf(SoldDeviceActivity.this);
        mobileNumber = PrefsHelper.readString(pref, PrefsHelper.mobileNumberKey);
        userToken = PrefsHelper.readString(pref, PrefsHelper.loginTokenKey);
        // The shop id is sent as the first argument of the device-list request.
        retailerId = PrefsHelper.readInt(pref, PrefsHelper.shopIdKey);
        loadingDialog = MessageHelper.createLoadingDialog(this, getResources().getString(R.string.settings_please_wait));
        refreshLayout = findViewById(R.id.deviceListSwiperefresh);
        deviceList = findViewById(R.id.deviceList);
        emptyView = findViewById(R.id.emptyView);
        // The add-device button may be missing from the layout, hence the null check.
        View addDeviceFab = findViewById(R.id.Fab_mob);
        if (addDeviceFab != null) {
            addDeviceFab.setOnClickListener(v -> onAddDeviceClicked(v));
        }

        deviceList.setHasFixedSize(true);
        // A swipe runs the same load as onResume.
        refreshLayout.setOnRefreshListener(this::loadSoldDevices);
        deviceList.setLayoutManager(new LinearLayoutManager(this));
    }

    /** Starts the add-device flow. */
    private void onAddDeviceClicked(View v) {
        NavigationHelper.openAddDevice(SoldDeviceActivity.this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result goes to NavigationHelper, which also started the add-device flow from
        // onAddDeviceClicked.
        NavigationHelper.onAddDeviceResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume also refreshes the list when the user comes back from the
        // add-device flow or any other screen.
        loadSoldDevices();
    }

    @Override
    protected void onStart() {
        IntentFilter networkFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out of both receivers.
        ContextCompat.registerReceiver(this, networkReceiver, networkFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, openActivityReceiver, new IntentFilter("OPEN_NEW_ACTIVITY"), ContextCompat.RECEIVER_NOT_EXPORTED);
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Must stay paired with the registrations in onStart; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(networkReceiver);
        unregisterReceiver(openActivityReceiver);
        super.onStop();
    }

    public void loadSoldDevices() {
        // The list is shown as loading until one of the callbacks below clears it.
        LoadingHelper.setLoading(SoldDeviceActivity.this, true, R.id.deviceList);
        // Only the shop id and token are filled; the other arguments are sent as empty strings.
        Retrofit_Client.getInstance().getApi().allUsers(
                retailerId,
                "",
                "",
                "",
                userToken,
                "",
                ""
        ).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                // The swipe spinner is stopped first, so it ends whatever the response holds.
                refreshLayout.setRefreshing(false);
                // An HTTP error (no body) or another code uncovers the list too.
                loadingDialog.dismiss();
                LoadingHelper.setLoading(SoldDeviceActivity.this, false, R.id.deviceList);
                if (response.body() != null) {
                    // For a null body or any code not listed below, nothing else on screen
                    // changes.
                    switch (((AllUserListModel) response.body()).getCode()) {
                        case 200: {
                            devices = ((AllUserListModel) response.body()).getAllUserModels();
                            // A null list leaves the previous adapter and empty-view state as they
                            // were.
                            if (devices != null) {
                                deviceAdapter = new UserCardAdapter(SoldDeviceActivity.this, devices);
                                deviceList.setAdapter(deviceAdapter);
                                if (emptyView != null)
                                    emptyView.setVisibility(devices.isEmpty() ? View.VISIBLE : View.GONE);
                            }
                            break;
                        }
                        case 406: {
                            // A 406 shows the empty view, but the adapter from an earlier load
                            // stays on the list.
                            if (emptyView != null) emptyView.setVisibility(View.VISIBLE);
                            break;
                        }
                        case 401: {
                            SessionGuard.checkSession();
                            break;
                        }
                        case 403: {
                            // The pending flag is saved before the screen moves on, and finish
                            // removes this screen from the back stack.
                            PrefsHelper.writeBoolean(pref, PrefsHelper.approvalPendingKey, true);
                            Intent intent = new Intent(SoldDeviceActivity.this, ApprovalPendingActivity.class);
                            startActivity(intent);
                            finish();
                            break;
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                // Failures are only logged; the list and the empty view keep their previous state.
                Log.d("Emi Locker get_list", t.toString());
                loadingDialog.dismiss();
                LoadingHelper.setLoading(SoldDeviceActivity.this, false, R.id.deviceList);
                refreshLayout.setRefreshing(false);
            }
        });
    }
}
