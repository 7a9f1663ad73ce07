/*
 * Shows the shop's user list in a RecyclerView, fetched from the allUsers API. onCreate runs
 * initViews, which reads the mobile number, token and shop id from preferences and wires the
 * views. onResume and a swipe-down then call loadNotifications, which sends the request and puts
 * in a new adapter on a 200 reply, while 401 and 403 replies go to session handling. Between
 * onStart and onStop two broadcast receivers are registered, one for connectivity changes and one
 * for the "OPEN_NEW_ACTIVITY" action.
 */
package com.fendeno.emilocker.retailer.ui.activities;

import app.retailer.emi.PrefsHelper;
import app.retailer.emi.SessionGuard;

import app.ui.adapter.UserSimpleAdapter;

import network.ConnectivityReceiver;

import helper.SessionHelper;
import helper.ActivityHeader;
import helper.MessageHelper;
import helper.LoadingHelper;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fendeno.emilocker.retailer.R;
import com.fendeno.emilocker.retailer.data.api.Retrofit_Client;
import com.fendeno.emilocker.retailer.data.models.AllUserListModel;

import dialogs.LoadingDialog;
import app.ui.dialog.NewCustomerReceiver;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    String mobileNumber,userToken;
    SharedPreferences prefs;
    /**
     * Raw list that each 200 reply replaces whole; the adapter is built on the list the server
     * returned.
     */
    List notifications;
    UserSimpleAdapter adapter;
    LoadingDialog loadingDialog;
    SwipeRefreshLayout swipeRefresh;
    ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver();
    NewCustomerReceiver openActivityReceiver = new NewCustomerReceiver();
    int shopId;

    /**
     * Starts empty so the field is non-null before any reply arrives.
     */
    public NotificationActivity() {
        this.notifications = new ArrayList<>();
    }

    private void initViews() {
        ActivityHeader.setTitle(this,"Notification");
        prefs = PrefsHelper.prefsOf(this);
        mobileNumber = PrefsHelper.readString(prefs, PrefsHelper.mobileNumberKey);
        userToken = PrefsHelper.readString(prefs, PrefsHelper.loginTokenKey);

        shopId = PrefsHelper.readInt(prefs, PrefsHelper.shopIdKey);
        loadingDialog = MessageHelper.createLoadingDialog(this, getResources().getString(R.string.updating_data));
        swipeRefresh = findViewById(R.id.swipeRefresh);
        recyclerView = findViewById(R.id.notification_recycler);
        // Tells the RecyclerView that changes to its items don't change its own size, so an item
        // update needs no relayout of the view itself.
        recyclerView.setHasFixedSize(true);


        // A pull-down reruns the same request as onResume, and each callback stops the spinner.
        swipeRefresh.setOnRefreshListener(this::loadNotifications);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

    }



    /**
     * Each call enqueues a new request, and each reply applies its result in the order it arrives.
     */
    public void loadNotifications() {
        LoadingHelper.setLoading(this, true, R.id.notification_recycler);
        // shopId is read in initViews, which onCreate runs before onResume first calls this.
        Retrofit_Client.getInstance().getApi().allUsers(shopId,"","","",userToken,"","").enqueue(new Callback() {
            // A network or parse failure logs the error and ends the loading state, and whatever
            // list is already shown stays.
            public void onFailure(Call call, Throwable throwable) {
                Log.d("Emi Locker get_list", throwable.toString());
                loadingDialog.dismiss();
                LoadingHelper.setLoading(NotificationActivity.this, false, R.id.notification_recycler);
                swipeRefresh.setRefreshing(false);
            }

            public void onResponse(Call call, Response response) {
                // These are stopped before any code check so the swipe spinner and the loading
                // state end whatever the outcome.
                swipeRefresh.setRefreshing(false); // Stop refresh animation
                loadingDialog.dismiss();
                LoadingHelper.setLoading(NotificationActivity.this, false, R.id.notification_recycler);
                // An HTTP error reply has no parsed body, so this returns and the old list stays
                // on screen.
                if (response.body() == null) return;
                int code = ((AllUserListModel) response.body()).getCode();
                // For example, code 401 runs SessionGuard.checkSession(), 403 runs
                // SessionHelper.handleForbidden, and 200 shows the new list.
                if (code != 200) {
                    if (code != 401) {
                        // 406 and other codes need nothing more.
                        if (code == 403) {
                            SessionHelper.handleForbidden(NotificationActivity.this);
                        }
                    } else {
                        SessionGuard.checkSession();
                    }
                } else {
                    notifications = ((AllUserListModel) response.body()).getAllUserModels();
                    // A null list in a 200 reply keeps the previous adapter rather than clearing
                    // the view.
                    if (notifications != null) {
                        adapter = new UserSimpleAdapter(NotificationActivity.this, notifications);
                        recyclerView.setAdapter(adapter);
                    }
                }
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        LoadingHelper.setupWindow(this);


        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads every time the screen comes to the foreground, including the first time after
        // onCreate.
        loadNotifications();
    }

    /**
     * Registering here and unregistering in onStop keeps each receiver registered once per visible
     * period. unregisterReceiver throws IllegalArgumentException for a receiver that isn't
     * registered, so the two lists must match.
     */
    protected void onStart() {
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Other apps cannot send to these receivers. System broadcasts still arrive.
        ContextCompat.registerReceiver(this, this.connectivityReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, this.openActivityReceiver, new IntentFilter("OPEN_NEW_ACTIVITY"), ContextCompat.RECEIVER_NOT_EXPORTED);
        super.onStart();
    }

    protected void onStop() {
        unregisterReceiver(this.connectivityReceiver);
        unregisterReceiver(this.openActivityReceiver);
        super.onStop();
    }

}
