/*
 * Drives the application object and its screens against the session that TestSupport stores. The
 * first test sets a stored brand base URL and a recording default crash handler, then runs
 * onCreate again. It checks that the config call goes to the stored base, that the reply's brand
 * fields reach BrandConfig and Retrofit_Client, and that a crash is logged before the earlier
 * handler is called. The second test moves one screen through lock, unlock, rotation and stop, and
 * watches the MPIN unlock flag in preferences.
 */
package com.fendeno.emilocker.retailer.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.EditText;

import app.retailer.emi.BrandConfig;
import app.retailer.emi.PrefsHelper;

import com.fendeno.emilocker.retailer.R;
import com.fendeno.emilocker.retailer.TestSupport;
import com.fendeno.emilocker.retailer.data.api.Retrofit_Client;
import com.fendeno.emilocker.retailer.ui.activities.AppInformationActivity;
import com.fendeno.emilocker.retailer.ui.activities.LoginActivity;
import com.fendeno.emilocker.retailer.ui.activities.MpinActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** What RetailerApp.onCreate sets up, the MPIN lock on resume and the crash handler. */
@RunWith(RobolectricTestRunner.class)
public class RetailerAppTest {

    @Test
    public void startUsesBrandBaseRefreshesBrandAndChainsCrashHandler() throws Exception {
        // Robolectric has already created the application and run onCreate once; the cast requires
        // the manifest's Application to be RetailerApp.
        RetailerApp app = (RetailerApp) RuntimeEnvironment.getApplication();
        SharedPreferences prefs = TestSupport.storeSession(app);
        MockWebServer server = new MockWebServer();
        server.start();
        // v3 ends in a slash. The reply below drops it through substring, so the later getBaseUrl
        // equality holds only if the stored base gets the trailing slash back.
        String v3 = server.url("/api/v3/").toString();
        server.enqueue(new MockResponse().setBody("{\"brand_id\":7,\"brand_name\":\"Acme\",\"base_url\":\"" + v3.substring(0, v3.length() - 1) + "\"}"));
        // Stored before onCreate, so the config request goes to /api/v2/; the v3 base from the
        // reply applies only to later calls.
        PrefsHelper.writeString(prefs, "brandBaseUrl", server.url("/api/v2/").toString());
        // Saved so the finally block can put it back; otherwise the recording lambda would stay
        // the JVM-wide default for every later test.
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        List<Object> previousGot = new ArrayList<>();
        // This lambda plays the handler that was installed earlier. It records the exception and
        // whether a CrashReporter ERROR had already been logged when it ran, which shows the app
        // logs first and then delegates.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            previousGot.add(e);
            previousGot.add(ShadowLog.getLogsForTag("CrashReporter").stream().anyMatch(l -> l.type == Log.ERROR));
        });
        try {
            // The second onCreate both reads the stored brand URL and wraps the recording handler
            // set just above.
            app.onCreate(); // as at launch, now with a stored brand base URL and a default handler in place
            // Returns null after ten seconds, so a missing request fails on the next line instead
            // of blocking the run.
            RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
            // shop_id=42 comes from the session that storeSession wrote.
            assertEquals("/api/v2/Config/app?shop_id=42", request.getPath());
            // The reply is handled on the main looper, so the loop idles it until the brand id
            // from the reply, 7, is visible.
            TestSupport.idleUntil(() -> BrandConfig.getBrandId(app) == 7);
            assertEquals("Acme", BrandConfig.getBrandName(app, ""));
            assertEquals(v3, BrandConfig.getBaseUrl(app, ""));
            // request() builds the request without sending it, which shows the rebuilt client now
            // resolves paths against the v3 base.
            assertEquals(v3 + "Config/app?shop_id=1", Retrofit_Client.getInstance().getApi().getAppConfig(1).request().url().toString());

            IllegalStateException boom = new IllegalStateException("boom");
            // The thread is never started; only its name, worker, should appear in the log.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(new Thread("worker"), boom);
            ShadowLog.LogItem logged = ShadowLog.getLogsForTag("CrashReporter").stream().filter(l -> l.type == Log.ERROR).findFirst().get();
            assertTrue(logged.msg, logged.msg.startsWith("crash: thread=worker\njava.lang.IllegalStateException: boom"));
            assertSame(boom, previousGot.get(0));
            // true means the ERROR entry existed before the earlier handler was called.
            assertEquals(true, previousGot.get(1));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
            server.shutdown();
        }
    }

    @Test
    public void mpinLocksResumedScreenAndRelocksInBackground() {
        // A stored session plus an MPIN is the state in which resumed screens are expected to ask
        // for the PIN.
        SharedPreferences prefs = TestSupport.storeSession(RuntimeEnvironment.getApplication());
        PrefsHelper.writeString(prefs, PrefsHelper.mpinKey, "1234");
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        assertNull(shadowOf(login.get()).getNextStartedActivity()); // excluded screen: no lock
        login.pause().stop().destroy();

        ActivityController<AppInformationActivity> screen = Robolectric.buildActivity(AppInformationActivity.class).setup();
        // Resuming a session screen with an MPIN set is expected to start MpinActivity in VERIFY
        // mode.
        Intent lock = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(MpinActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals("VERIFY", lock.getStringExtra("mode"));

        // The lock screen comes up over the screen; the right PIN unlocks and the screen comes back.
        ActivityController<MpinActivity> mpin = Robolectric.buildActivity(MpinActivity.class, lock).setup();
        // The screen is paused and stopped as if the lock screen covered it, so that restart and
        // resume below follow the real return path.
        screen.pause().stop();
        ((EditText) mpin.get().findViewById(R.id.mpin_input)).setText("1234");
        mpin.get().findViewById(R.id.mpin_button).performClick();
        // The right PIN is expected to finish the lock screen.
        assertTrue(mpin.get().isFinishing());
        screen.restart().resume();
        mpin.pause().stop().destroy();
        assertNull(shadowOf(screen.get()).getNextStartedActivity());
        // "1" is the unlock flag that keeps later resumes from starting MpinActivity again.
        assertEquals("1", PrefsHelper.readString(prefs, PrefsHelper.mpinUnlockedKey));
        screen.recreate(); // a rotation keeps the screen unlocked
        assertNull(shadowOf(screen.get()).getNextStartedActivity());
        assertEquals("1", PrefsHelper.readString(prefs, PrefsHelper.mpinUnlockedKey));

        // Home: every screen stopped locks again, so coming back asks for the PIN.
        screen.pause().stop();
        // The flag is cleared to an empty string when no screen remains started.
        assertEquals("", PrefsHelper.readString(prefs, PrefsHelper.mpinUnlockedKey));
        screen.restart().resume();
        assertEquals("VERIFY", shadowOf(screen.get()).getNextStartedActivity().getStringExtra("mode"));
    }
}
