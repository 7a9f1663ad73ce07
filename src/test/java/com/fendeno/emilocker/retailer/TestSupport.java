package com.fendeno.emilocker.retailer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import app.retailer.emi.PrefsHelper;

import com.fendeno.emilocker.retailer.data.api.Retrofit_Client;

import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockWebServer;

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
}
