/*
 * Application subclass that prepares process-wide state at start-up and then watches Activity
 * lifecycles. onCreate logs a start event, forces light mode, calls EnrollBootstrap.init by
 * reflection, installs a crash logger, sets the API base URL from brand config and refreshes that
 * config. It then registers two callbacks: one keeps a weak reference to the resumed Activity and
 * runs SessionTracker on each resume; the other counts started activities and manages the MPIN
 * lock. The lock relies on a preference string that is "1" while unlocked and is reset to an empty
 * string when the last started Activity stops. Most start-up steps are wrapped separately, so one
 * failing does not skip the rest.
 */
package com.fendeno.emilocker.retailer.data;

import app.retailer.emi.BrandConfig;
import app.retailer.emi.SessionTracker;
import app.retailer.emi.CrashReporter;
import app.retailer.emi.PrefsHelper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;

import com.fendeno.emilocker.retailer.data.api.Retrofit_Client;
import com.fendeno.emilocker.retailer.enroll.EnrollBootstrap;
import com.fendeno.emilocker.retailer.ui.activities.MpinActivity;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

public class RetailerApp extends Application {

    // Tracks the currently resumed Activity
    private static WeakReference<Activity> currentActivity = new WeakReference<>(null);

    /**
     * Callers must handle null, both between screens and while the app is in the background.
     */
    public static Activity getCurrentActivity() {
        return currentActivity.get();
    }

    private void installCrashHandler() {
        try {
            // The earlier handler is kept so that, after logging, the normal crash handling still
            // happens.
            final Thread.UncaughtExceptionHandler previous =
                    Thread.getDefaultUncaughtExceptionHandler();

            Thread.setDefaultUncaughtExceptionHandler(
                    new Thread.UncaughtExceptionHandler() {
                        @Override
                        public void uncaughtException(Thread t, Throwable e) {

                            try {
                                StringWriter sw = new StringWriter();
                                PrintWriter pw = new PrintWriter(sw);
                                e.printStackTrace(pw);

                                String trace = sw.toString();

                                // Truncate long stack traces
                                if (trace.length() > 3500) {
                                    trace = trace.substring(0, 3500);
                                }

                                CrashReporter.logError(
                                        RetailerApp.this,
                                        "crash",
                                        "thread=" + t.getName() + "\n" + trace
                                );

                                Thread.sleep(600);

                            } catch (Throwable ignored) {
                            }

                            // Placed outside the try so the earlier handler still runs even when
                            // logging throws.
                            if (previous != null) {
                                previous.uncaughtException(t, e);
                            }
                        }
                    }
            );

        } catch (Throwable ignored) {
        }
    }

    /** Show MPIN lock if not already verified - skips the login, registration, approval, mpin and splash screens */
    private void registerLockCallbacks() {

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

            // Counts activities started but not yet stopped across the whole app; reaching zero
            // means none are visible.
            private int startedCount = 0;

            @Override
            public void onActivityCreated(Activity activity, Bundle b) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {

                try {

                    // Matched by simple class name, so renaming one of these classes brings the
                    // lock check back to that screen.
                    if (isExcludedScreen(activity)) {
                        return;
                    }

                    SharedPreferences prefs =
                            PrefsHelper.prefsOf(activity);

                    String mpin =
                            PrefsHelper.readString(
                                    prefs,
                                    PrefsHelper.mpinKey
                            );

                    // Only the exact string "1" counts as unlocked; null, empty or any other value
                    // is locked.
                    boolean unlocked = "1".equals(
                            PrefsHelper.readString(
                                    prefs,
                                    PrefsHelper.mpinUnlockedKey
                            )
                    );

                    // Show lock only if MPIN exists but not unlocked
                    if (mpin != null
                            && !mpin.trim().isEmpty()
                            && !unlocked) {

                        // Fires on every resume of a non-excluded screen while locked;
                        // MpinActivity is itself excluded, so showing it does not trigger another
                        // launch.
                        activity.startActivity(
                                new Intent(
                                        activity,
                                        MpinActivity.class
                                )
                                        .putExtra(
                                                "mode",
                                                "VERIFY"
                                        )
                        );
                    }

                } catch (Throwable ignored) {
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {

                // Moving from screen A to B starts B before A stops, so the count goes 1, 2, 1 and
                // stays unlocked; pressing Home stops the last screen, 1 to 0, and relocks.
                startedCount--;

                // A screen recreated for a rotation or other configuration change keeps the unlock.
                if (startedCount <= 0 && !activity.isChangingConfigurations()) {

                    try {

                        SharedPreferences prefs =
                                PrefsHelper.prefsOf(activity);

                        // Lock again when app goes background
                        PrefsHelper.writeString(
                                prefs,
                                PrefsHelper.mpinUnlockedKey,
                                ""
                        );

                    } catch (Throwable ignored) {
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(
                    Activity activity,
                    Bundle outState
            ) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }

            private boolean isExcludedScreen(Activity activity) {

                String name =
                        activity.getClass().getSimpleName();

                return name.equals("MpinActivity")
                        || name.equals("SplashActivity")
                        || name.equals("LoginActivity")
                        || name.equals("RegisterActivity")
                        || name.equals("ApprovalPendingActivity");
            }
        });
    }

    private void registerActivityTracker() {

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Replaced on every resume so it points at the foreground screen.
                currentActivity = new WeakReference<>(activity);

                SessionTracker.check(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Only cleared when the pausing Activity is the one tracked, so a pause that
                // arrives after a newer resume does not wipe the newer reference.
                if (currentActivity.get() == activity) {
                    currentActivity = new WeakReference<>(null);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();

        try {
            CrashReporter.logEvent(this, "app_start", "retailer app started");
        } catch (Throwable ignored) {
        }

        // Fixes the app to light mode regardless of the system night setting.
        try { AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO); } catch (Throwable ignored) {}

        // EnrollBootstrap.init is invoked reflectively; failures are ignored.
        try {
            Class<?> bootstrap = EnrollBootstrap.class;
            // Looks up a public static init(Context); the null receiver in invoke works because
            // the method is static.
            Method init = bootstrap.getMethod("init", Context.class);
            init.invoke(null, this);
        } catch (Throwable ignored) {
        }

        installCrashHandler();

        // Set API base URL
        try {
            // Uses the brand's configured API URL, or the portal default when BrandConfig has
            // none.
            Retrofit_Client.setBaseUrl(BrandConfig.getBaseUrl(this, "https://portal.vendor.example/api/v2/"));
        } catch (Throwable ignored) {
        }

        try {
            BrandConfig.refresh(this);
        } catch (Throwable ignored) {
        }

        // Registered before the lock callbacks, so on each resume the current-Activity reference
        // and SessionTracker run before the MPIN check.
        registerActivityTracker();
        registerLockCallbacks();
    }
}
