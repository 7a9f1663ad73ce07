/*
 * Tests AccountActivity against MockWebServer, with a fresh stored session in every test. It
 * covers the header texts, the row navigation, logout, the photo pick and upload, and the UPI
 * dialog that loads the profile and saves it back. MockWebServer answers in queue order, so
 * replies are enqueued in the order the screen makes requests. sent reads the next request, toast
 * waits on the main looper for a given toast, and find searches a dialog's view tree for a widget.
 */
package com.fendeno.emilocker.retailer.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.retailer.emi.PrefsHelper;

import com.fendeno.emilocker.retailer.R;
import com.fendeno.emilocker.retailer.TestSupport;

import java.net.URLDecoder;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account hub and the UPI editor. */
@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {
    /**
     * A new server per test, made in setUp, so each test starts with an empty reply queue and
     * Retrofit pointed at it.
     */
    private MockWebServer server;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.portal();
        prefs = TestSupport.storeSession(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** The next request's path and its decoded form body. */
    static String sent(MockWebServer server) throws Exception {
        // Returns null after ten seconds, so a request that never comes fails the test instead of
        // blocking it.
        RecordedRequest r = server.takeRequest(10, TimeUnit.SECONDS);
        // Form bodies arrive URL-encoded; decoding turns + and %xx back into plain characters, so
        // expected bodies can be written with spaces as they are.
        return r.getPath() + " " + URLDecoder.decode(r.getBody().readUtf8(), "UTF-8");
    }

    /** Idles until the toast shows the text (replies arrive on the main looper). */
    static void toast(String text) throws Exception {
        // idleUntil tries about 200 × 20 ms, roughly four seconds. The assert afterwards reports
        // the toast actually shown if the expected one never appears.
        TestSupport.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /**
     * setup() resumes the screen, so any request it makes on start takes the first queued reply.
     */
    private Activity start() {
        return Robolectric.buildActivity(AccountActivity.class).setup().get();
    }

    /**
     * Clicks the row and returns the class name of the explicit intent it started.
     */
    private String opens(Activity a, int row) {
        a.findViewById(row).performClick();
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void headerRowsAndLogout() throws Exception {
        PrefsHelper.writeString(prefs, PrefsHelper.supportNumberKey, "1800123");
        // The avatar URL points at the test server, so the image load shows up as a request; the
        // queued reply is a 404.
        PrefsHelper.writeString(prefs, PrefsHelper.profileImageKey, server.url("/p.png").toString());
        server.enqueue(new MockResponse().setResponseCode(404));
        Activity a = start();
        assertEquals("/p.png", server.takeRequest(10, TimeUnit.SECONDS).getPath());
        // Even with the 404, the test expects the photo view shown and the initials hidden.
        assertEquals(View.VISIBLE, a.findViewById(R.id.header_avatar_img).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.header_initials).getVisibility());
        String shown = "";
        for (int id : new int[]{R.id.header_name, R.id.header_mobile, R.id.header_shop_id, R.id.header_initials, R.id.account_version}) {
            shown += ((TextView) a.findViewById(id)).getText() + "|";
        }
        // The initials are the first letters of the stored name's two words, and the shop id is
        // shown with a SHOP ID prefix.
        assertEquals("Asha Rao|9876543210|SHOP ID 42|AR|Retailer v2.5.1|", shown);
        assertEquals(ProfileActivity.class.getName(), opens(a, R.id.row_financier_profile));
        assertEquals(ChangePasswordActivity.class.getName(), opens(a, R.id.row_change_password));
        assertEquals(AppInformationActivity.class.getName(), opens(a, R.id.row_app_info));
        assertEquals(FrpAccountActivity.class.getName(), opens(a, R.id.row_frp_account));
        assertEquals(SoldDeviceActivity.class.getName(), opens(a, R.id.row_devices));
        a.findViewById(R.id.row_support).performClick();
        Intent dial = shadowOf(a).getNextStartedActivity();
        // The support row uses ACTION_DIAL, which only opens the dialer with the number filled in.
        assertEquals(Intent.ACTION_DIAL + " tel:1800123", dial.getAction() + " " + dial.getDataString());
        a.findViewById(R.id.row_logout).performClick();
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Masking checks that both flags are set and ignores any others.
        int newTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(newTask, login.getFlags() & newTask); // nothing signed in is left behind it
        // Logout is expected to empty the whole preferences file, not only the login keys.
        assertTrue(prefs.getAll().isEmpty());
        assertTrue(a.isFinishing());
    }

    @Test
    public void pickedPhotoIsShownAndUploaded() throws Exception {
        // Robolectric's MediaStore getBitmap never reads the URI; its size comes from this hint.
        Uri uri = Uri.parse("content://com.fendeno.emilocker.retailer.provider/files/face.png");
        // 1000×600 is the decoded size of the picked image.
        ShadowBitmapFactory.provideWidthAndHeightHints(uri, 1000, 600);
        // No avatar URL is stored here, so the first request the server sees is the upload.
        server.enqueue(new MockResponse().setBody("{\"code\":200,\"profile_image\":\"img/42.jpg\"}"));
        Activity a = start();
        a.findViewById(R.id.btn_edit_photo).performClick();
        // The pick is wrapped in a chooser and started for a result; the recorded intent is handed
        // back to receiveResult below.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        ImageView avatar = a.findViewById(R.id.header_avatar_img);
        // The longest side is scaled to 512: 1000×600 becomes 512 × (600 × 512 / 1000 = 307.2),
        // which truncates to 307.
        assertEquals(512, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());
        // The image field comes last: f[0] holds the fields before it up to the trailing &, and
        // f[1] holds the Base64 payload.
        String[] f = sent(server).split("image=");
        assertEquals("/Retailer/updateProfilePhoto shop_id=42&login_token=tok-42&", f[0]);
        // Flag 0 is Base64.DEFAULT.
        byte[] jpeg = Base64.decode(f[1], 0);
        Bitmap sent = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(512, sent.getWidth());
        assertEquals(307, sent.getHeight());
        toast("Photo updated");
        // The path from the reply replaces the stored avatar URL.
        assertEquals("img/42.jpg", PrefsHelper.readString(prefs, PrefsHelper.profileImageKey));
        // A dropped connection on a second upload should give the offline message instead of a
        // failure.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        toast("Saved on device; will sync when online");
    }

    /**
     * Depth first and returns the first match; a null text matches any view of the type. The text
     * comparison casts to TextView, so it works only for TextView subclasses such as Button and
     * EditText.
     */
    private static <T extends View> T find(View v, Class<T> type, String text) {
        if (type.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type, text);
                if (t != null) return t;
            }
        }
        return null;
    }

    @Test
    public void upiEditorSavesUpiWithTheRestUnchanged() throws Exception {
        // Two replies are queued: the profile load on the row tap, then the save.
        server.enqueue(new MockResponse().setBody("{\"code\":200,\"data\":[{\"shop_name\":\"Rao Mobiles\",\"first_name\":\"Asha\","
                + "\"last_name\":\"Rao\",\"email\":\"a@r.in\",\"address\":\"MG Road\",\"upi_id\":\"old@upi\"}]}"));
        server.enqueue(new MockResponse().setBody("{\"code\":200}"));
        Activity a = start();
        a.findViewById(R.id.row_financier_upi).performClick();
        assertEquals("/Retailer/getProfile mobile=9876543210&shop_id=42&login_token=tok-42", sent(server));
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The first EditText in the dialog is the UPI field, prefilled from the loaded profile.
        EditText input = find(d, EditText.class, null);
        assertEquals("old@upi", input.getText().toString());
        // The surrounding spaces are trimmed before sending, as the expected body shows.
        input.setText(" new@upi ");
        find(d, Button.class, "Save").performClick();
        // The other loaded fields are sent back unchanged; retailer_name joins the first and last
        // names with a space.
        assertEquals("/Retailer/updateProfile shop_name=Rao Mobiles&retailer_name=Asha Rao&email=a@r.in&address=MG Road"
                + "&upi_id=new@upi&shop_id=42&login_token=tok-42", sent(server));
        toast("UPI saved");
    }

    @Test
    public void upiLoadAndNetworkErrorsToast() throws Exception {
        // Queued for three taps: a failed load, a dropped load, then a successful load followed by
        // a dropped save.
        server.enqueue(new MockResponse().setBody("{\"code\":500}"));
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        server.enqueue(new MockResponse().setBody("{\"code\":200,\"data\":[{\"upi_id\":\"old@upi\"}]}"));
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        Activity a = start();
        a.findViewById(R.id.row_financier_upi).performClick();
        toast("Couldn't load profile \u2014 try again");
        a.findViewById(R.id.row_financier_upi).performClick();
        toast("Network error");
        // Neither failed load opens the editor.
        assertEquals(null, ShadowDialog.getLatestDialog());
        a.findViewById(R.id.row_financier_upi).performClick();
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Button.class, "Save").performClick();
        toast("Save failed \u2014 try again");
        // Reset so the wait below cannot be satisfied by the identical toast from the previous
        // failure.
        ShadowToast.reset();
        server.enqueue(new MockResponse().setBody("{\"code\":200,\"data\":[{\"upi_id\":\"old@upi\"}]}"));
        server.enqueue(new MockResponse().setBody("{\"code\":401}")); // the server refuses the save
        // Keeps the old dialog so the wait below can tell when a new one opens.
        Object editor = ShadowDialog.getLatestDialog();
        a.findViewById(R.id.row_financier_upi).performClick();
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != editor);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Button.class, "Save").performClick();
        // A 401 on save is expected to give the same toast as the dropped connection.
        toast("Save failed \u2014 try again");
    }
}
