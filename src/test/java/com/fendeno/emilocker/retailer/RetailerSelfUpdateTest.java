/*
 * Runs the self-update check against a local HTTPS server that answers the version request with
 * queued JSON. It then checks whether an update notification is posted and whether the dashboard
 * shows an update dialog. Each test queues its responses before it triggers a check. The server
 * and the default HTTPS socket factory are set up before every test and restored after it.
 */
package com.fendeno.emilocker.retailer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendeno.emilocker.retailer.ui.activities.DashboardActivity;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The version JSON is read from dl.vendor.example (mapped to 127.0.0.1 by the test hosts file)
 * where MockWebServer serves HTTPS on 443 with a certificate this test trusts.
 */
@RunWith(RobolectricTestRunner.class)
public class RetailerSelfUpdateTest {
    private final MockWebServer server = new MockWebServer();
    /**
     * Kept so the process-wide default factory can be put back after each test.
     */
    private SSLSocketFactory previous;

    @Before
    public void serveHttps() throws Exception {
        // The certificate names the download host, so hostname verification succeeds against the
        // local server.
        HeldCertificate cert = new HeldCertificate.Builder().addSubjectAlternativeName("dl.vendor.example").build();
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(cert).build().sslSocketFactory(), false);
        // Port 443 lets a URL without a port reach this server.
        server.start(InetAddress.getByName("127.0.0.1"), 443);
        previous = HttpsURLConnection.getDefaultSSLSocketFactory();
        // HttpsURLConnection then trusts just this certificate, which lets the app's request
        // complete.
        HttpsURLConnection.setDefaultSSLSocketFactory(
                new HandshakeCertificates.Builder().addTrustedCertificate(cert.certificate()).build().sslSocketFactory());
    }

    @After
    public void stop() throws Exception {
        HttpsURLConnection.setDefaultSSLSocketFactory(previous);
        server.shutdown();
    }

    private void answer(String json) {
        server.enqueue(new MockResponse().setBody(json));
    }

    /** check() ignores calls while a check runs, so a served request also means the one before it ended. */
    private void check() throws Exception {
        RecordedRequest request = null;
        // Up to 40 tries of 250 ms, about 10 s in all. A try made while an earlier check still
        // runs sends nothing, so the loop repeats until a request arrives.
        for (int i = 0; i < 40 && request == null; i++) {
            RetailerSelfUpdate.check(RuntimeEnvironment.getApplication());
            request = server.takeRequest(250, TimeUnit.MILLISECONDS);
        }
        assertEquals("GET /retailer-version.json HTTP/1.1", request.getRequestLine());
    }

    private Notification posted() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification posted under the update notice's id, or null if there is none.
        return shadowOf(nm).getNotification(9912);
    }

    @Test
    public void higherVersionPostsNotification() throws Exception {
        // The update is enabled and its version code is above the installed one.
        answer("{\"enabled\":1,\"versionCode\":252,\"versionName\":\"2.5.2\",\"url\":\"https://dl.vendor.example/r.apk\"}");
        check();
        // Posting happens off the test thread, so the test polls up to 100 times at 50 ms.
        for (int i = 0; i < 100 && posted() == null; i++) Thread.sleep(50);
        Notification n = posted();
        assertEquals("Update available (2.5.2)", n.extras.getString(Notification.EXTRA_TITLE));
        // Tapping the notification opens the APK URL taken from the JSON.
        assertEquals("https://dl.vendor.example/r.apk", shadowOf(n.contentIntent).getSavedIntent().getDataString());
    }

    @Test
    public void disabledOrNotNewerPostsNothing() throws Exception {
        // Three checks consume these in order: disabled, not newer, then an HTTP 404. None of them
        // may post.
        answer("{\"enabled\":0,\"versionCode\":300,\"versionName\":\"3.0\",\"url\":\"u\"}");
        answer("{\"enabled\":1,\"versionCode\":251,\"versionName\":\"2.5.1\",\"url\":\"u\"}");
        server.enqueue(new MockResponse().setResponseCode(404));
        check();
        check();
        check();
        assertNull(posted());
    }

    @Test
    public void dashboardShowsDialogForHigherVersion() throws Exception {
        // A stored session keeps the dashboard from being logged out before it can show the
        // dialog.
        TestSupport.storeSession(RuntimeEnvironment.getApplication()); // else SessionTracker logs the screen out
        answer("{\"enabled\":1,\"versionCode\":252,\"versionName\":\"2.5.2\",\"url\":\"https://dl.vendor.example/r.apk\"}");
        Activity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get(); // checks when it opens
        // Waits up to 10 s for the request the dashboard's own check sends as it opens.
        assertEquals("/retailer-version.json", server.takeRequest(10, TimeUnit.SECONDS).getPath());
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ArrayList<TextView> views = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), views);
        String shown = views.stream().map(v -> v.getText().toString()).collect(Collectors.joining("|"));
        // Texts are joined in view-tree order, so the title must come directly before the message.
        assertTrue(shown, shown.contains("Update available (2.5.2)|A newer retailer app"));
        // Pressing Update starts a view of the APK URL and closes the dialog.
        views.stream().filter(v -> v.getText().toString().equals("Update")).findFirst().get().performClick();
        assertEquals("https://dl.vendor.example/r.apk", shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(dialog.isShowing());
    }

    /**
     * Depth first, parents before children, so the texts come out in layout order.
     */
    private static void collect(View view, List<TextView> out) {
        if (view instanceof TextView) out.add((TextView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
