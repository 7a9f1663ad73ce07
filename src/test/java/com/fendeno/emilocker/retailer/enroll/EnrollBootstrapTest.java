package com.fendeno.emilocker.retailer.enroll;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import pairing.WifiPairer;

/** J30: the app start registers the customer package with WifiPairer and routes its statuses to CrashReporter. */
@RunWith(RobolectricTestRunner.class)
public class EnrollBootstrapTest {

    private static Object pairer(String field) throws Exception {
        Field f = WifiPairer.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(null);
    }

    @Test
    public void appStartRegistersPackageAndRoutesStatus() throws Exception {
        Context app = RuntimeEnvironment.getApplication(); // RetailerApp.onCreate has run EnrollBootstrap.init
        assertEquals("com.safekeyplus.customer", pairer("customerPackage"));
        assertEquals("https://dl.vendor.example/user.apk", pairer("customerApkUrl"));
        WifiPairer.StatusCallback callback = (WifiPairer.StatusCallback) pairer("statusCallback");
        ShadowLog.clear();
        callback.onStatus(app, "error", "Pairing", "refused");
        callback.onStatus(app, "connected", "Pairing", "phone found");
        List<String> logged = ShadowLog.getLogsForTag("CrashReporter").stream()
                .map(l -> (l.type == Log.ERROR ? "E " : l.type == Log.INFO ? "I " : "? ") + l.msg).collect(Collectors.toList());
        assertEquals(List.of("E Pairing: refused", "I Pairing: phone found"), logged);
    }
}
