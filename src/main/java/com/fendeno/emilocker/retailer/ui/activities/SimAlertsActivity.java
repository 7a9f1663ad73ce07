/*
 * Shows whether SIM-change alerts are enabled for the shop and lists the recorded alerts as cards
 * built in code. onCreate reads the login token and shop id, sets up the header and switch, then
 * loadSimAlerts fetches the state. The response sets the switch and, when alerts are enabled,
 * renders one card per alert and, if any are unseen, asks the server to mark them seen. A manual
 * switch change sends the new setting and reloads on any response, or turns the switch back on
 * failure.
 */
package com.fendeno.emilocker.retailer.ui.activities;

import app.retailer.emi.PrefsHelper;
import app.retailer.emi.ToastHelper;

import helper.LoadingHelper;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.fendeno.emilocker.retailer.R;
import com.fendeno.emilocker.retailer.data.api.Retrofit_Client;
import com.fendeno.emilocker.retailer.data.models.SimAlertModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * SIM-change alerts. The retailer turns the feature on or off and sees the
 * SIM-change alerts the server recorded for customers' phones.
 */
public class SimAlertsActivity extends AppCompatActivity {

    /**
     * Both are read once in onCreate and sent with every request on this screen.
     */
    private int shopId;
    private String userToken;

    private SwitchCompat alertSwitch;
    private LinearLayout alertsContainer;
    /**
     * Shows loading, empty or disabled text; it is hidden only while alert cards are on screen.
     */
    private TextView statusView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sim_alerts);
        LoadingHelper.setupWindow(this);

        SharedPreferences pref = PrefsHelper.prefsOf(this);
        userToken = PrefsHelper.readString(pref, PrefsHelper.loginTokenKey);
        shopId = PrefsHelper.readInt(pref, PrefsHelper.shopIdKey);

        TextView title = findViewById(R.id.screen_title);
        // The header views are looked up with null checks, so the layout may leave them out.
        if (title != null) title.setText(getString(R.string.title_sim_alerts));

        View back = findViewById(R.id.back_btn);
        if (back != null) back.setOnClickListener(v -> finish());
        View moreButton = findViewById(R.id.more_btn);
        // The more button has no action on this screen, so it is hidden.
        if (moreButton != null) moreButton.setVisibility(View.GONE);

        alertsContainer = findViewById(R.id.alerts_container);
        statusView = findViewById(R.id.status_text);
        alertSwitch = findViewById(R.id.alert_switch);
        alertSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!buttonView.isPressed()) return;     // ignore programmatic sets from loadSimAlerts()
            updateAlertSetting(isChecked);
        });

        loadSimAlerts();
    }

    // --- Data ----------------------------------------------------------------

    private void loadSimAlerts() {
        // The old cards are removed before the request, so a failed reload leaves only the status
        // text.
        statusView.setVisibility(View.VISIBLE);
        statusView.setText("Loading…");
        alertsContainer.removeAllViews();
        Retrofit_Client.getInstance().getApi().simAlerts(shopId, userToken).enqueue(new Callback() {
            @Override public void onResponse(Call call, Response response) {
                SimAlertModel m = (SimAlertModel) response.body();
                // A missing body and a code other than 200 both show the empty message, and the
                // switch keeps its current state.
                if (m == null || m.getCode() != 200) {
                    statusView.setText(R.string.alerts_empty);
                    return;
                }
                // Set before the enabled check so the switch matches the server even when alerts
                // are off; the change is not a press, so no setting is sent.
                alertSwitch.setChecked(m.getEnabled() == 1);
                if (m.getEnabled() != 1) {
                    statusView.setText(R.string.alerts_disabled);
                    return;
                }
                showAlerts(m.getAlerts());
                // Cards are built from this response first, so unseen alerts still show their dot
                // now and appear as seen on the next load.
                if (m.getUnseen() > 0) markAlertsSeen();
            }

            @Override public void onFailure(Call call, Throwable t) {
                statusView.setText(R.string.alerts_empty);
            }
        });
    }

    /**
     * Both results are ignored; if the call fails the alerts stay unseen on the server and are
     * marked again on a later load.
     */
    private void markAlertsSeen() {
        Retrofit_Client.getInstance().getApi().markSimAlertsSeen(shopId, userToken)
                .enqueue(new Callback() {
                    @Override public void onResponse(Call call, Response response) { /* no-op */ }
                    @Override public void onFailure(Call call, Throwable t) { /* no-op */ }
                });
    }

    private static String trimmed(String v) { return v == null ? "" : v.trim(); }
    /**
     * Blank or null values become a dash, e.g. "  " gives "—" and " X " gives "X".
     */
    private static String orDash(String v) { v = trimmed(v); return v.isEmpty() ? "—" : v; }

    /**
     * Cards are added in the order the server returned them.
     */
    private void showAlerts(List<SimAlertModel.Item> alerts) {
        alertsContainer.removeAllViews();
        if (alerts == null || alerts.isEmpty()) {
            statusView.setVisibility(View.VISIBLE);
            statusView.setText(R.string.alerts_empty);
            return;
        }
        statusView.setVisibility(View.GONE);
        for (SimAlertModel.Item a : alerts) {
            alertsContainer.addView(buildAlertRow(a));
        }
    }

    private View buildAlertRow(SimAlertModel.Item a) {
        LinearLayout card = new LinearLayout(this);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundResource(R.drawable.bg_setting_row);
        card.setPadding(dpToPx(14), dpToPx(12), dpToPx(14), dpToPx(12));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = dpToPx(10);
        card.setLayoutParams(lp);

        // Only the exact value "1", after trimming, counts as seen; null or any other value is
        // shown as unseen.
        boolean seen = "1".equals(trimmed(a.getSeen()));

        // Customer name — bold, with a dot while the alert is unseen.
        TextView who = new TextView(this);
        // An unseen alert with no customer name shows "●  —" in the primary colour; a seen one
        // drops the dot and uses the secondary colour.
        who.setText((seen ? "" : "●  ") + orDash(a.getCustomerName()));
        who.setTextColor(colorOf(seen ? R.color.text_secondary : R.color.text_primary));
        who.setTextSize(14.5f);
        who.setTypeface(null, Typeface.BOLD);
        card.addView(who);

        // SIM numbers and networks of the alert.
        TextView nums = new TextView(this);
        nums.setText(formatSimNumbers(a));
        nums.setTextColor(colorOf(R.color.text_secondary));
        nums.setTextSize(13f);
        LinearLayout.LayoutParams nlp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        nlp.topMargin = dpToPx(6);
        nums.setLayoutParams(nlp);
        card.addView(nums);

        // IMEI and when the alert was recorded.
        TextView meta = new TextView(this);
        // With no IMEI and no time the line reads "IMEI —  ·  —".
        meta.setText("IMEI " + orDash(a.getImei()) + "  ·  " + orDash(a.getCreatedAt()));
        meta.setTextColor(colorOf(R.color.text_tertiary));
        meta.setTextSize(11f);
        LinearLayout.LayoutParams mlp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mlp.topMargin = dpToPx(6);
        meta.setLayoutParams(mlp);
        card.addView(meta);
        return card;
    }

    // --- Settings ------------------------------------------------------------

    private void updateAlertSetting(boolean enabled) {
        // The flag is sent as "1" or "0".
        Retrofit_Client.getInstance().getApi()
                .setSimAlert(shopId, userToken, enabled ? "1" : "0")
                .enqueue(new Callback() {
                    // Any response, including an HTTP error, leads to a reload, and the reload
                    // sets the switch from the server.
                    @Override public void onResponse(Call call, Response response) {
                        // Re-pull the list so it matches the server state.
                        loadSimAlerts();
                    }
                    @Override public void onFailure(Call call, Throwable t) {
                        ToastHelper.show(SimAlertsActivity.this, "Couldn't update — try again");
                        // Turns the switch back to its state before the press; this is not a
                        // press, so the listener does not send it again.
                        alertSwitch.setChecked(!enabled);
                    }
                });
    }

    // --- Helpers -------------------------------------------------------------

    private String formatSimNumbers(SimAlertModel.Item a) {
        // A SIM line is written only when its number or network is non-empty, e.g. number1 "" and
        // network1 "X" give "SIM 1: — (X)".
        StringBuilder sb = new StringBuilder();
        String number1 = trimmed(a.getSimnumber1()), number2 = trimmed(a.getSimnumber2());
        String network1 = trimmed(a.getSimnetwork1()), network2 = trimmed(a.getSimnetwork2());
        if (!number1.isEmpty() || !network1.isEmpty()) {
            sb.append("SIM 1: ").append(number1.isEmpty() ? "—" : number1)
                    .append(network1.isEmpty() ? "" : " (" + network1 + ")");
        }
        if (!number2.isEmpty() || !network2.isEmpty()) {
            // The line break is added only when a SIM 1 line exists, so a lone SIM 2 line has no
            // leading newline.
            if (sb.length() > 0) sb.append("\n");
            sb.append("SIM 2: ").append(number2.isEmpty() ? "—" : number2)
                    .append(network2.isEmpty() ? "" : " (" + network2 + ")");
        }
        // When all four values are empty, a plain "SIM changed" is shown instead of an empty line.
        return sb.length() == 0 ? "SIM changed" : sb.toString();
    }

    private int colorOf(int colorRes) {
        return ContextCompat.getColor(this, colorRes);
    }

    private int dpToPx(int dp) {
        // Rounded from the screen density, e.g. 14 dp at density 1.5 gives 21 px and at density
        // 2.0 gives 28 px.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }
}
