/*
 * Shows the shop's customer device list from the server, with filter chips, text search,
 * pull-to-refresh and an optional due-collection mode. initViews reads the intent's "type" and
 * "chip" extras and the prefs token and shop id, then wires the views. onResume calls loadUsers,
 * and each successful response builds a fresh UserListAdapter. bindChipLabels then pushes the
 * state kept in the activity into that new adapter: selectedChip, the search text and, in due
 * mode, the reference date. Because that state lives here, it survives reloads. In due mode the
 * search bar gives way to installments and overdue chips plus a date picker. Tapping a row opens
 * one of two detail screens.
 */
package com.fendeno.emilocker.retailer.ui.activities;

import app.retailer.emi.PrefsHelper;
import app.retailer.emi.SessionGuard;

import app.ui.adapter.UserListAdapter;

import network.ConnectivityReceiver;

import navigation.NavigationHelper;

import helper.ActivityHeader;
import helper.LoadingHelper;
import helper.MessageHelper;
import helper.SessionHelper;

import app.ui.dialog.NewCustomerReceiver;

import app.ui.widget.ViewBuilder;

import dialogs.LoadingDialog;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fendeno.emilocker.retailer.R;
import com.fendeno.emilocker.retailer.data.api.Retrofit_Client;
import com.fendeno.emilocker.retailer.data.models.AllUserListModel;
import com.fendeno.emilocker.retailer.data.models.AllUserModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AllUsersActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    EditText searchField;
    SwipeRefreshLayout swipeRefresh;
    /**
     * Holds fourteen slots indexed like selectedChip, but initViews fills only slots 0 to 6. Slots
     * 7 to 13 stay null, so loops over chips must skip nulls.
     */
    private TextView[] chips;
    // Selected filter; 12 and 13 are the due screen's installment and overdue filters
    private int selectedChip = 0;

    private boolean dueOnly = false;          // opened for due collection only

    // Label of each chip, by chip index
    private static final int[] labelResIds = {
            R.string.chip_all, R.string.chip_unlocked, R.string.chip_locked,
            R.string.chip_no_network, R.string.chip_active, R.string.chip_not_active,
            R.string.chip_new_device,
    };

    /**
     * Comes from the intent extra "type". "Lock" and "Unlock" choose the title and the query
     * arguments. Any other value, including a missing extra turned into "", uses the all-users
     * query.
     */
    String userType = "";
    SharedPreferences prefs;
    /**
     * Both receivers are registered in onStart and removed in onStop.
     */
    ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver();
    NewCustomerReceiver openActivityReceiver = new NewCustomerReceiver();
    LoadingDialog progressDialog;
    /**
     * shopId and authToken are read once from prefs in initViews and sent with every list request.
     */
    int shopId;
    String authToken;
    TextView messageText;
    View emptyView;
    UserListAdapter adapter;
    /**
     * Replaced by the response list on each 200 that carries one; each new adapter is built over
     * this reference.
     */
    List<AllUserModel> allUsers = new ArrayList<>();
    List<AllUserModel> cachedUsers = new ArrayList<>();

    // User clicked chip
    private void selectChip(int i) {
        selectedChip = i;
        // Before the first load the adapter is null; the index is still kept in selectedChip, and
        // bindChipLabels hands it over later.
        if (adapter != null) adapter.setFilterMode(i);
        highlightSelectedChip();
    }

    // Due-screen: filter selection (13=OVERDUE, 12=INSTALLMENT)
    private void selectFilterAndRefresh(int filterCode) {
        selectedChip = filterCode;
        if (adapter != null) adapter.setFilterMode(filterCode);
        highlightSelectedDueChip();
        // The summary depends on selectedChip, so it is rewritten after the mode changes: 12 gives
        // the installments-due sentence, 13 the overdue one.
        updateSummaryText();
    }

    // ── Due/Installments filter ──
    private TextView[] dueChips;            // [0]=INSTALLMENTS, [1]=OVERDUE
    private final java.util.Calendar selectedDate = java.util.Calendar.getInstance();
    private final java.text.SimpleDateFormat dateFormat =
            new java.text.SimpleDateFormat("dd MMM yyyy", java.util.Locale.ENGLISH);

    // Replaces the search bar with the due filter bar (installments / overdue / date)
    private void setupDueFilter() {
        View main = findViewById(R.id.emiSearchMain);
        View due = findViewById(R.id.emiDueSearchMain);
        // Without the due bar in the layout the method returns early, dueChips stays null and
        // highlightSelectedDueChip does nothing.
        if (due == null) return;
        if (main != null) main.setVisibility(View.GONE);
        due.setVisibility(View.VISIBLE);

        // Order matters: highlightSelectedDueChip treats index 0 as installments and index 1 as overdue.
        dueChips = new TextView[]{findViewById(R.id.chipDueInst), findViewById(R.id.chipDueOvd)};

        if (dueChips[0] != null) dueChips[0].setOnClickListener(this::onInstallmentsClick);
        if (dueChips[1] != null) dueChips[1].setOnClickListener(this::onOverdueClick);
        TextView dateChipText = findViewById(R.id.chipDueDate);
        // The date chip opens the picker, and the picked date comes back through onDateSet.
        if (dateChipText != null) dateChipText.setOnClickListener(this::showDatePicker);

        highlightSelectedDueChip();
        updateDateLabel();
    }

    private void highlightSelectedChip() {
        // chips is null until initViews creates it, so calls made before that do nothing.
        if (chips == null) return;
        ViewBuilder.setSelectedIndex(chips, selectedChip);
    }

    // Empty placeholder and list follow the adapter's visible count
    private void updateEmptyView() {
        if (adapter == null || emptyView == null) return;
        emptyView.setVisibility(adapter.getVisibleCount() == 0 ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(adapter.getVisibleCount() == 0 ? View.GONE : View.VISIBLE);
    }

    // Marks the selected due chip: installments or overdue
    private void highlightSelectedDueChip() {
        if (dueChips == null) return;
        // Any selectedChip other than 12 marks the overdue chip. For example, the default 13 set
        // by the "due" extra gives index 1.
        ViewBuilder.setSelectedIndex(dueChips,
                (selectedChip == 12) ? 0 : 1);
    }

    private void updateSummaryText() {
        TextView dts = findViewById(R.id.dueTopSummary);
        if (dts == null || adapter == null) return;
        // countByFilter is indexed by filter code, and this method reads entries 12 and 13, so the
        // array needs at least 14 entries.
        int[] c = adapter.countByFilter();
        String d = dateFormat.format(selectedDate.getTime());
        // With selectedChip 12 and c[12] = 5, the text reads "5 installment(s) due on" followed by
        // the picked date. Any other code uses c[13] and the overdue sentence.
        if (selectedChip == 12)
            dts.setText(c[12] + " installment(s) due on " + d);
        else
            dts.setText(c[13] + " customer(s) with overdue installments as of " + d);
    }

    private void onInstallmentsClick(View v) { selectFilterAndRefresh(12); }
    private void onOverdueClick(View v)      { selectFilterAndRefresh(13); }

    private void onDateSet(DatePicker view, int y, int m, int d) {
        // DatePickerDialog reports the month zero-based, as Calendar expects, so the values go
        // into set unchanged; the hour and minute of selectedDate are kept.
        selectedDate.set(y, m, d);
        updateDateLabel();
    }

    private void showDatePicker(View v) {
        // The dialog opens on the currently selected date.
        new DatePickerDialog(this, this::onDateSet,
                selectedDate.get(java.util.Calendar.YEAR),
                selectedDate.get(java.util.Calendar.MONTH),
                selectedDate.get(java.util.Calendar.DAY_OF_MONTH)).show();
    }

    private void updateDateLabel() {
        // In due mode the adapter may still be null here; bindChipLabels passes the date on once a
        // load has built the adapter.
        if (adapter != null) adapter.setReferenceDate(selectedDate.getTime());
        TextView dl = findViewById(R.id.chipDueDate);
        if (dl != null) {
            java.util.Calendar today = java.util.Calendar.getInstance();
            // Today is matched by year and day of year, so the same calendar day in another year
            // does not count, and the time of day is ignored.
            boolean isToday = selectedDate.get(java.util.Calendar.YEAR) == today.get(java.util.Calendar.YEAR)
                    && selectedDate.get(java.util.Calendar.DAY_OF_YEAR) == today.get(java.util.Calendar.DAY_OF_YEAR);
            String lbl = isToday ? "Today · " + dateFormat.format(selectedDate.getTime())
                    : dateFormat.format(selectedDate.getTime());
            dl.setText("📅  " + lbl);
        }
        // The current filter mode is passed again after the reference date changes. The summary is
        // then rebuilt from fresh adapter counts.
        if (adapter != null) adapter.setFilterMode(selectedChip);
        updateSummaryText();
    }

    // Writes each chip's label with its count from the adapter
    private void bindChipLabels() {
        // Must run after every new adapter is set, because it is the only place that registers the
        // empty-view listener.
        if (adapter == null || chips == null) return;
        int[] c = adapter.countByFilter();
        // Only non-null slots 0 to 6 are labelled. For example, chip 2 gets its label string, a
        // space and c[2].
        for (int i = 0; i < chips.length; i++)
            if (chips[i] != null)
                chips[i].setText(getString(labelResIds[i]) + " " + c[i]);
        adapter.setOnChangedListener(this::updateEmptyView);
        // A new adapter starts without the picked date, so due mode hands it over again here.
        if (dueOnly) adapter.setReferenceDate(selectedDate.getTime());
        // Re-applies the stored selection and search text, because each load creates a new adapter
        // that starts without them.
        adapter.setFilterMode(selectedChip);
        adapter.getFilter().filter(searchField.getText());
        highlightSelectedChip();
        // In due mode the due chips and summary are refreshed from the new adapter's counts.
        if (dueOnly) { highlightSelectedDueChip(); updateSummaryText(); }
    }

    /**
     * Reached through itemClickListener when a row in the adapter is tapped.
     */
    public void openUserDetails(AllUserModel item) {
        // External device -> external detail screen
        if (item.isExternal()) {
            Intent i = new Intent(AllUsersActivity.this, ExtlockDetailActivity.class);
            // The external screen receives only the whole model, with no separate id or IMEI
            // extras.
            i.putExtra("userData", item);
            startActivity(i);
            return;
        }

        Intent intent = new Intent(AllUsersActivity.this, UserDetailsActivity.class);
        // The id and IMEI travel as separate extras alongside the full model. putExtra with the
        // model compiles only if AllUserModel is Parcelable or Serializable.
        intent.putExtra("userId", item.getId());
        intent.putExtra("userImei", item.getImei());
        intent.putExtra("userData", item);
        startActivity(intent);
    }

    /**
     * Each load replaces the adapter. The three branches differ only in the query arguments: Lock
     * sends "1","0", Unlock sends "0","0", and any other type sends empty values with "isDeleted".
     * On 200 the adapter is rebuilt, 401 and 403 go to the session helpers, and 406 shows the
     * empty message. A null body only stops the swipe spinner and the loading state.
     */
    public void loadUsers() {
        // Turns on the list's loading state. Every callback path below turns it off again,
        // including failure and a null body.
        LoadingHelper.setLoading(this, true, R.id.recyclerViewAllUsers);
        if (userType.equals("Lock")){
            Retrofit_Client
                    .getInstance()
                    .getApi()
                    .allUsers(shopId,"1","0","", authToken,"","1")
                    .enqueue(new Callback()
                    {
                        @Override
                        public void onFailure(Call call, Throwable t) {
                            Log.d("Emi Locker GetAllDebiveList",t.toString());
                            // A failure leaves the current adapter and rows on screen; only the
                            // spinner, the dialog and the loading state are reset.
                            swipeRefresh.setRefreshing(false);
                            progressDialog.dismiss();
                            LoadingHelper.setLoading(AllUsersActivity.this, false, R.id.recyclerViewAllUsers);
                        }
                        @Override
                        public void onResponse(Call call, Response response)
                        {
                            // UI state is reset before the code is examined, so a 401, a 403 or an
                            // unmatched code still stops the spinner.
                            swipeRefresh.setRefreshing(false);
                            progressDialog.dismiss();
                            LoadingHelper.setLoading(AllUsersActivity.this, false, R.id.recyclerViewAllUsers);
                            if (response.body() != null){
                                switch (((AllUserListModel) response.body()).getCode()) {
                                    case 200:
                                        allUsers.clear();
                                        cachedUsers.clear();
                                        // With a null list in the response, allUsers remains the
                                        // emptied previous list, so the adapter gets zero rows.
                                        if (((AllUserListModel) response.body()).getAllUserModels() != null)
                                            allUsers = ((AllUserListModel) response.body()).getAllUserModels();
                                        if (allUsers != null) {
                                            adapter = new UserListAdapter(AllUsersActivity.this, allUsers, itemClickListener);
                                            recyclerView.setAdapter(adapter);
                                            bindChipLabels();
                                            // This is set from the size of the whole list right
                                            // after binding, so an empty result shows the
                                            // placeholder at once.
                                            boolean emptyUsers = allUsers.isEmpty();
                                            emptyView.setVisibility(emptyUsers ? View.VISIBLE : View.GONE);
                                            recyclerView.setVisibility(emptyUsers ? View.GONE : View.VISIBLE);
                                        }
                                        break;
                                    case 401:
                                        SessionGuard.checkSession();
                                        break;
                                    case 403:
                                        SessionHelper.handleForbidden(AllUsersActivity.this);
                                        break;
                                    case 406:
                                        recyclerView.setVisibility(View.GONE);
                                        emptyView.setVisibility(View.VISIBLE);
                                        // The adapter is rebuilt over allUsers as it stands, which
                                        // this path does not clear, so chip counts and the
                                        // listener are bound again before the no-users message is
                                        // shown.
                                        adapter = new UserListAdapter(AllUsersActivity.this, allUsers, itemClickListener);
                                        recyclerView.setAdapter(adapter);
                                        bindChipLabels();
                                        messageText.setText(R.string.no_user_available);
                                        break;
                                }
                            }
                        }
                    });
        }else if (userType.equals("Unlock")){
            // Same callbacks as the Lock branch, with "0" as the second argument. A 200 here does
            // not set the placeholder or list visibility itself.
            Retrofit_Client
                    .getInstance()
                    .getApi()
                    .allUsers(shopId,"0","0","", authToken,"","1")
                    .enqueue(new Callback()
                    {
                        @Override
                        public void onFailure(Call call, Throwable t) {
                            Log.d("Emi Locker GetAllDebiveList",t.toString());
                            swipeRefresh.setRefreshing(false);
                            progressDialog.dismiss();
                            LoadingHelper.setLoading(AllUsersActivity.this, false, R.id.recyclerViewAllUsers);
                        }
                        @Override
                        public void onResponse(Call call, Response response)
                        {
                            swipeRefresh.setRefreshing(false);
                            progressDialog.dismiss();
                            LoadingHelper.setLoading(AllUsersActivity.this, false, R.id.recyclerViewAllUsers);
                            if (response.body() != null){
                                switch (((AllUserListModel) response.body()).getCode()) {
                                    case 200:
                                        allUsers.clear();
                                        cachedUsers.clear();
                                        if (((AllUserListModel) response.body()).getAllUserModels() != null)
                                            allUsers = ((AllUserListModel) response.body()).getAllUserModels();
                                        if (allUsers != null) {
                                            adapter = new UserListAdapter(AllUsersActivity.this, allUsers, itemClickListener);
                                            recyclerView.setAdapter(adapter);
                                            bindChipLabels();
                                        }
                                        break;
                                    case 401:
                                        SessionGuard.checkSession();
                                        break;
                                    case 403:
                                        SessionHelper.handleForbidden(AllUsersActivity.this);
                                        break;
                                    case 406:
                                        adapter = new UserListAdapter(AllUsersActivity.this, allUsers, itemClickListener);
                                        recyclerView.setAdapter(adapter);
                                        bindChipLabels();
                                        recyclerView.setVisibility(View.GONE);
                                        emptyView.setVisibility(View.VISIBLE);
                                        messageText.setText(R.string.no_user_available);
                                        break;
                                }
                            }
                        }
                    });
        }else {
            // Any other type, including "", sends empty filters plus "isDeleted" as the sixth
            // argument.
            Retrofit_Client
                    .getInstance()
                    .getApi()
                    .allUsers(shopId,"","","", authToken,"isDeleted","1")
                    .enqueue(new Callback()
                    {
                        @Override
                        public void onFailure(Call call, Throwable t) {
                            Log.d("Emi Locker GetAllDebiveList",t.toString());
                            swipeRefresh.setRefreshing(false);
                            progressDialog.dismiss();
                            LoadingHelper.setLoading(AllUsersActivity.this, false, R.id.recyclerViewAllUsers);
                        }
                        @Override
                        public void onResponse(Call call, Response response)
                        {
                            swipeRefresh.setRefreshing(false);
                            progressDialog.dismiss();
                            LoadingHelper.setLoading(AllUsersActivity.this, false, R.id.recyclerViewAllUsers);
                            if (response.body() != null){
                                switch (((AllUserListModel) response.body()).getCode()) {
                                    case 200:
                                        allUsers.clear();
                                        cachedUsers.clear();
                                        if (((AllUserListModel) response.body()).getAllUserModels() != null)
                                            allUsers = ((AllUserListModel) response.body()).getAllUserModels();
                                        if (allUsers != null) {
                                            adapter = new UserListAdapter(AllUsersActivity.this, allUsers, itemClickListener);
                                            recyclerView.setAdapter(adapter);
                                            bindChipLabels();
                                        }
                                        break;
                                    case 401:
                                        SessionGuard.checkSession();
                                        break;
                                    case 403:
                                        SessionHelper.handleForbidden(AllUsersActivity.this);
                                        break;
                                    case 406:
                                        adapter = new UserListAdapter(AllUsersActivity.this, allUsers, itemClickListener);
                                        recyclerView.setAdapter(adapter);
                                        bindChipLabels();
                                        recyclerView.setVisibility(View.GONE);
                                        emptyView.setVisibility(View.VISIBLE);
                                        messageText.setText(R.string.no_user_available);
                                        break;
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Set in initViews before the first loadUsers call from onResume, so each adapter is built
     * with this listener already assigned.
     */
    UserListAdapter.OnUserClickListener itemClickListener;

    private void initViews() {
        // A missing extra becomes "", so the equals checks here and in loadUsers never run on
        // null.
        userType = getIntent().getStringExtra("type");
        if (userType == null) {
            userType = "";
        }
        String title = getString(R.string.all_users);
        if (userType.equals("Lock")) {
            title = getString(R.string.chip_locked);
        } else if (userType.equals("Unlock")) {
            title = getString(R.string.chip_unlocked);
        }
        ActivityHeader.setTitle(this, title);
        progressDialog = MessageHelper.createLoadingDialog(this, getResources().getString(R.string.loading_wait));
        prefs = PrefsHelper.prefsOf(this);
        authToken = PrefsHelper.readString(prefs, PrefsHelper.loginTokenKey);
        shopId = PrefsHelper.readInt(prefs, PrefsHelper.shopIdKey);
        recyclerView = findViewById(R.id.recyclerViewAllUsers);
        messageText = findViewById(R.id.messageEmptyList);
        emptyView = findViewById(R.id.emptyView);

        View backArrow = findViewById(R.id.backArrow);
        if (backArrow != null) {
            backArrow.setOnClickListener(v -> NavigationHelper.closeScreen(AllUsersActivity.this));
        }

        swipeRefresh = findViewById(R.id.swipeToRefreshAllUsers);
        // The RecyclerView's own size does not change with its items, so it can skip measuring
        // itself when rows change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        searchField = findViewById(R.id.emiSearchEt);
        // Pull-to-refresh runs the same loadUsers as onResume.
        swipeRefresh.setOnRefreshListener(this::loadUsers);
        swipeRefresh.setColorSchemeResources(R.color.orange_color);
        // The refresh gesture starts only when the list cannot scroll further up, that is, when it
        // is at its top.
        swipeRefresh.setOnChildScrollUpCallback((parent, child) -> recyclerView.canScrollVertically(-1));

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Before the first successful load there is no adapter. Text typed then is applied
                // later by bindChipLabels.
                if (adapter == null) return;
                Filter f = adapter.getFilter();
                if (f != null) f.filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Must be set before any adapter is built, because loadUsers passes it to every new
        // UserListAdapter.
        itemClickListener = this::openUserDetails;

        // Filter chips; a tap selects the chip at that index
        chips = new TextView[14];
        chips[0] = findViewById(R.id.dashboardEmiAll);
        chips[1] = findViewById(R.id.dashboardEmiLocker);
        chips[2] = findViewById(R.id.dashboardEmiOverdue);
        chips[3] = findViewById(R.id.dashboardEmiOffline);
        chips[4] = findViewById(R.id.dashboardEmiActive);
        chips[5] = findViewById(R.id.dashboardEmiNew);
        chips[6] = findViewById(R.id.dashboardEmioldDevice);
        // Null slots, which are 7 to 13 and any view missing from the layout, get no listener. A
        // tap passes its slot index to selectChip.
        for (int i = 0; i < chips.length; i++) {
            final TextView chip = chips[i];
            final int index = i;
            if (chip != null) chip.setOnClickListener(v -> selectChip(index));
        }

        // Preselect the chip requested by the caller; "due" opens the due filter
        String chipExtra = getIntent().getStringExtra("chip");
        // An unmatched or missing extra leaves selectedChip at 0. Codes 7, 8, 9 and 11 have no
        // chip view, so they reach only the adapter as filter modes.
        if ("today".equals(chipExtra))          selectedChip = 4;
        else if ("deactivated".equals(chipExtra)) selectedChip = 3;
        else if ("notactive".equals(chipExtra))  selectedChip = 7;
        else if ("new_device".equals(chipExtra)) selectedChip = 8;
        else if ("old_device".equals(chipExtra)) selectedChip = 9;
        else if ("due".equals(chipExtra)) { dueOnly = true; selectedChip = 13; }  // Overdue default
        else if ("customers".equals(chipExtra)) selectedChip = 11;
        highlightSelectedChip();

        // Due mode is set up after the chip is chosen, so highlightSelectedDueChip sees 13 and
        // marks overdue.
        if (dueOnly) setupDueFilter();

        // Enroll shortcut opens the dashboard's enrollment
        View actEnroll = findViewById(R.id.actEnroll);
        // SINGLE_TOP with REORDER_TO_FRONT brings an existing dashboard forward instead of
        // stacking a new one, and open_enroll tells it to open enrollment.
        if (actEnroll != null) actEnroll.setOnClickListener(v ->
                startActivity(new Intent(this, DashboardActivity.class)
                        .putExtra("open_enroll", true)
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)));
    }

    @Override
    public void onBackPressed() {
        // Back handling is delegated to LoadingHelper.
        LoadingHelper.handleBack(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_user_list);
        LoadingHelper.setupWindow(this);
        ViewBuilder.tintSystemBars(this);
        LoadingHelper.applyInsets(this, R.id.layout);
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar home button takes the same back path as the system back key.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // Runs on every return to the screen, including the first one after onCreate, so the list
        // is fetched again each time; loadUsers is called before super.onResume.
        loadUsers();
        super.onResume();
    }

    @Override
    protected void onStart() {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered in onStart and unregistered in onStop, so each registration is matched.
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered.
        ContextCompat.registerReceiver(this, connectivityReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        IntentFilter openActivityFilter = new IntentFilter("OPEN_NEW_ACTIVITY");
        ContextCompat.registerReceiver(this, openActivityReceiver, openActivityFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        super.onStart();
    }

    @Override
    protected void onStop() {
        unregisterReceiver(connectivityReceiver);
        unregisterReceiver(openActivityReceiver);
        super.onStop();
    }

}
