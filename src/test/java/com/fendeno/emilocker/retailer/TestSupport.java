package com.fendeno.emilocker.retailer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.retailer.emi.PrefsHelper;
import app.retailer.emi.SessionGuard;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fendeno.emilocker.retailer.data.api.Retrofit_Client;
import com.fendeno.emilocker.retailer.ui.activities.ApprovalPendingActivity;
import com.fendeno.emilocker.retailer.ui.activities.LoginActivity;

import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Shared by the tests: a stored session, the portal stood in by MockWebServer, waiting for replies. */
public final class TestSupport {
    public static final int SHOP_ID = 42;
    public static final String TOKEN = "tok-42";

    private TestSupport() {}

    /** Stores what LoginActivity stores, so screens that need a session open. */
    public static SharedPreferences storeSession(Context context) {
        SharedPreferences prefs = PrefsHelper.prefsOf(context);
        PrefsHelper.writeBoolean(prefs, PrefsHelper.loginFlagKey, true);
        PrefsHelper.writeString(prefs, PrefsHelper.loginTokenKey, TOKEN);
        PrefsHelper.writeInt(prefs, PrefsHelper.shopIdKey, SHOP_ID);
        PrefsHelper.writeString(prefs, PrefsHelper.userNameKey, "Asha Rao");
        PrefsHelper.writeString(prefs, PrefsHelper.mobileNumberKey, "9876543210");
        return prefs;
    }

    /** Starts a MockWebServer and points the app's API at it. */
    public static MockWebServer portal() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start();
        Retrofit_Client.setBaseUrl(server.url("/").toString());
        return server;
    }

    /** Idles the main looper until the condition holds (Retrofit posts its callbacks there). */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Shared by the screen tests: a stored session, the portal, a screen started on one reply. */
    public static class Portal extends ExternalResource {
        public MockWebServer server;
        public String body;

        @Override
        protected void before() throws Throwable {
            server = TestSupport.portal();
            TestSupport.storeSession(RuntimeEnvironment.getApplication());
            ReflectionHelpers.setStaticField(SessionGuard.class, "lastRedirectTime", 0L);
        }

        @Override
        protected void after() {
            try { server.shutdown(); } catch (Exception ignored) { }
        }

        /** A reply that is an HTTP error with no body. */
        public static final String HTTP_ERROR = "HTTP 500";

        /** The reply, or a dropped connection for null. */
        public void enqueue(String reply) {
            server.enqueue(reply == null ? new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START)
                    : HTTP_ERROR.equals(reply) ? new MockResponse().setResponseCode(500) : new MockResponse().setBody(reply));
        }

        /** Starts the screen; keeps the request body; waits until the view is no longer dimmed as loading. */
        public <T extends Activity> T start(Class<T> type, Intent intent, String reply, int viewId) throws Exception {
            enqueue(reply);
            ShadowToast.reset();
            T screen = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
            body = server.takeRequest().getBody().readUtf8();
            TestSupport.idleUntil(() -> screen.isFinishing() || screen.findViewById(viewId).getAlpha() == 1f);
            return screen;
        }

        /** A downward pull on the SwipeRefreshLayout, answered with reply; false when it still refreshes after. */
        public boolean pull(Activity screen, int swipeId, String reply) throws Exception {
            SwipeRefreshLayout swipe = screen.findViewById(swipeId);
            enqueue(reply);
            swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
            swipe.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 10, 600, 0));
            assertTrue(swipe.isRefreshing());
            body = server.takeRequest().getBody().readUtf8();
            TestSupport.idleUntil(() -> !swipe.isRefreshing());
            return !swipe.isRefreshing();
        }

        /** 403 stores the approval flag and hands over to ApprovalPendingActivity; 401 expires the session. */
        public void assertSessionCodes(Class<? extends Activity> type, Intent intent, int viewId) throws Exception {
            Activity screen = start(type, intent, "{\"code\":403}", viewId);
            TestSupport.idleUntil(screen::isFinishing); // for screens that dim no view while loading
            assertEquals(ApprovalPendingActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            assertTrue(screen.isFinishing() && PrefsHelper.readBoolean(PrefsHelper.prefsOf(screen), PrefsHelper.approvalPendingKey));
            screen = start(type, intent, "{\"code\":401}", viewId);
            TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("Session expired. Please log in again.", ShadowToast.getTextOfLatestToast());
            assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }

        /** The texts of the views in the screen or view, each followed by '|'. */
        public static String texts(Object root, int... ids) {
            StringBuilder s = new StringBuilder();
            for (int id : ids) s.append(((TextView) (root instanceof View ? ((View) root).findViewById(id) : ((Activity) root).findViewById(id))).getText()).append('|');
            return s.toString();
        }
    }
}
