/*
 * Robolectric tests of the splash screen's delayed routing, which is decided by the session stored
 * in preferences. Each test stores the session it needs, then calls routeAfterDelay, which builds
 * the activity and checks the version label. It then advances the main looper in two steps and
 * returns the intent the splash started. No session, or a shop id of 0, must lead to
 * LoginActivity. A full session must lead to DashboardActivity and leave both the saved locale and
 * the default locale list at en.
 */
package com.fendeno.emilocker.retailer.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import app.retailer.emi.PrefsHelper;

import com.fendeno.emilocker.retailer.R;
import com.fendeno.emilocker.retailer.TestSupport;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The splash shows the version and, after 3 s, routes by the stored session. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * The two idle steps pin the timing: nothing may start by 2500 ms and the screen must be
     * finishing by 3000 ms, so the route fires in between.
     */
    private Intent routeAfterDelay() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        TextView version = splash.get().findViewById(R.id.text_view_version);
        // endsWith leaves any label text before the version out of the check; only 2.5.1 is
        // pinned.
        assertTrue(version.getText().toString().endsWith("2.5.1"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        // peek leaves the intent queued, so getNextStartedActivity below still finds it once the
        // delay has passed.
        assertEquals(null, shadowOf(splash.get()).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(splash.get().isFinishing());
        return shadowOf(splash.get()).getNextStartedActivity();
    }

    @Test
    public void withoutSessionGoesToLogin() {
        assertEquals(LoginActivity.class.getName(), routeAfterDelay().getComponent().getClassName());
    }

    @Test
    public void withSessionGoesToDashboardAndResetsLocale() {
        TestSupport.storeSession(RuntimeEnvironment.getApplication());
        // A locale other than en is stored first, so the two checks below prove that the dashboard
        // route rewrites it.
        PrefsHelper.writeString(PrefsHelper.prefsOf(RuntimeEnvironment.getApplication()), PrefsHelper.localeKey, "hi");
        assertEquals(DashboardActivity.class.getName(), routeAfterDelay().getComponent().getClassName());
        assertEquals("en", PrefsHelper.readString(PrefsHelper.prefsOf(RuntimeEnvironment.getApplication()), PrefsHelper.localeKey));
        // The running default locale list must change too, not only the stored preference.
        assertEquals("en", android.os.LocaleList.getDefault().toLanguageTags());
    }

    @Test
    public void tokenWithoutShopIdGoesToLogin() {
        TestSupport.storeSession(RuntimeEnvironment.getApplication());
        // Overwriting the shop id with 0 keeps the token but must still count as no session.
        PrefsHelper.writeInt(PrefsHelper.prefsOf(RuntimeEnvironment.getApplication()), PrefsHelper.shopIdKey, 0);
        assertEquals(LoginActivity.class.getName(), routeAfterDelay().getComponent().getClassName());
    }
}
