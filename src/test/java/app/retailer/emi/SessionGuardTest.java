package app.retailer.emi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.fendeno.emilocker.retailer.TestSupport;
import com.fendeno.emilocker.retailer.ui.activities.AppInformationActivity;
import com.fendeno.emilocker.retailer.ui.activities.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * A screen resumed without a session (SessionTracker) or a 401 (checkSession) is logged out once
 * per 8 s, never on exempt screens. The debounce runs on the real clock and is shared by every test
 * in the JVM, so this one test waits out the window before each step that needs it open.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionGuardTest {

    private static Activity resume(Class<? extends Activity> screen) {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void expiredSessionLogsOutOncePerWindowExceptOnExemptScreens() throws Exception {
        SharedPreferences prefs = PrefsHelper.prefsOf(RuntimeEnvironment.getApplication());
        Thread.sleep(8100);
        Activity login = resume(LoginActivity.class); // exempt: takes no window
        assertEquals(0, ShadowToast.shownToastCount());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        TestSupport.storeSession(RuntimeEnvironment.getApplication()); // logged in; a 401 at once still logs out
        Activity list = resume(AppInformationActivity.class);
        SessionGuard.checkSession();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Session expired. Please log in again.", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        Thread.sleep(8100);
        PrefsHelper.writeString(prefs, PrefsHelper.loginTokenKey, "tok-42"); // a token without shop id is no session
        Activity screen = resume(AppInformationActivity.class);
        assertEquals("Session expired. Please log in again.", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertEquals("", PrefsHelper.readString(prefs, PrefsHelper.loginTokenKey));

        // A 401 on the next screen within 8 s is not sent again.
        TestSupport.storeSession(RuntimeEnvironment.getApplication());
        Activity other = resume(AppInformationActivity.class);
        SessionGuard.checkSession();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(other.isFinishing());
        assertNull(shadowOf(other).getNextStartedActivity());
    }
}
