package com.fendeno.emilocker.retailer.ui.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.Image;
import android.os.Looper;
import android.widget.TextView;

import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;

import com.fendeno.emilocker.retailer.R;
import com.fendeno.emilocker.retailer.TestSupport;

import java.util.concurrent.atomic.AtomicInteger;

import ocr.FrameAnalyzer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** J23: camera permission, cancel, and a frame through FrameAnalyzer (the stand-in OCR reads no text). */
@RunWith(RobolectricTestRunner.class)
public class OcrScanActivityTest {

    @Test
    public void deniedCameraPermissionCloses() {
        TestSupport.storeSession(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        Activity a = Robolectric.buildActivity(OcrScanActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(71, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked.requestedPermissions);
        a.onRequestPermissionsResult(71, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Camera permission needed", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void grantedScanReadsFramesAndCancels() {
        TestSupport.storeSession(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), OcrScanActivity.class).putExtra("ocr_mode", "imei");
        OcrScanActivity a = Robolectric.buildActivity(OcrScanActivity.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(a).getLastRequestedPermission());
        TextView status = a.findViewById(R.id.txt_status);
        assertEquals("Point at the IMEI (dial *#06#)…", status.getText().toString());

        AtomicInteger closed = new AtomicInteger();
        FrameAnalyzer analyzer = new FrameAnalyzer(a);
        analyzer.analyze(frame(null, closed));
        analyzer.analyze(frame(new Image() {
            public int getFormat() { return 35; }
            public int getWidth() { return 1280; }
            public int getHeight() { return 720; }
            public long getTimestamp() { return 0; }
            public int getTransform() { return 0; }
            public int getScalingMode() { return 0; }
            public Plane[] getPlanes() { return new Plane[0]; }
            public void close() { }
        }, closed));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, closed.get());
        assertEquals("Point at the IMEI (dial *#06#)…", status.getText().toString());
        assertFalse(a.isFinishing());

        a.findViewById(R.id.btn_cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }

    private static ImageProxy frame(Image image, AtomicInteger closed) {
        return new ImageProxy() {
            public Image getImage() { return image; }
            public ImageInfo getImageInfo() { return () -> 90; }
            public void close() { closed.incrementAndGet(); }
        };
    }
}
