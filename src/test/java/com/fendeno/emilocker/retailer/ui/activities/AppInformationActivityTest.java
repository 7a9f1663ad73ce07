/*
 * Checks that the app information screen takes its credit line from the brand configured on the
 * portal. BrandConfig.refresh reads brand_id and brand_name from the queued reply, and the test
 * waits until brand id 3 is stored. The server is then shut down before the screen is built, so
 * the name can only come from what refresh kept.
 */
package com.fendeno.emilocker.retailer.ui.activities;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.TextView;

import app.retailer.emi.BrandConfig;

import com.fendeno.emilocker.retailer.R;
import com.fendeno.emilocker.retailer.TestSupport;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app information screen signs with the brand the portal configured. */
@RunWith(RobolectricTestRunner.class)
public class AppInformationActivityTest {

    @Test
    public void showsMadeByTheConfiguredBrand() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.storeSession(app);
        MockWebServer server = TestSupport.portal();
        // The name arrives padded with spaces and must be shown trimmed, as Made by Acme Mobiles.
        server.enqueue(new MockResponse().setBody("{\"brand_id\":3,\"brand_name\":\" Acme Mobiles \"}"));
        BrandConfig.refresh(app);
        TestSupport.idleUntil(() -> BrandConfig.getBrandId(app) == 3);
        server.shutdown();
        TextView made = Robolectric.buildActivity(AppInformationActivity.class).setup().get().findViewById(R.id.textView1);
        assertEquals("Made by Acme Mobiles", made.getText().toString());
    }
}
