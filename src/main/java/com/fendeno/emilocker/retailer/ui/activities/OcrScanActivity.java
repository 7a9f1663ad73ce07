/*
 * Runs the back camera with CameraX, passes frames to ML Kit text recognition, and returns the
 * first value that is read the same way in two frames. The "ocr_mode" extra picks the mode: "imei"
 * looks for a 15-digit number, and any other value collects every IP:PORT pair in the text. Frames
 * reach analyzeImage on a single-thread executor. The recognition callbacks then count hits per
 * value and post status text, setResult and finish to the UI thread. resultFound lets exactly one
 * value be returned, in the "ocr_text" extra with RESULT_OK. Cancel, a denied permission or a
 * camera error ends the activity without that extra.
 */
package com.fendeno.emilocker.retailer.ui.activities;

import com.google.android.gms.tasks.Task;

import ocr.IncrementCounter;
import ocr.FrameAnalyzer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Size;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ExperimentalGetImage;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;
import com.fendeno.emilocker.retailer.R;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OcrScanActivity extends AppCompatActivity {

    // IP:PORT pairs as shown in the pairing dialog.
    private static final Pattern ipPortPattern = Pattern.compile(
            "(\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3})\\s*:\\s*(\\d{2,5})");

    // IMEI: a 15-digit number, so allow spaces/dashes inside a digit run.
    private static final Pattern imeiPattern = Pattern.compile(
            "(?<!\\d)(\\d[\\d\\s-]{13,20}\\d)(?!\\d)");

    private PreviewView previewView;
    private TextView statusText;
    private TextRecognizer textRecognizer;
    /**
     * A single thread means frames are handed to analyzeImage one at a time.
     */
    private final ExecutorService analysisExecutor = Executors.newSingleThreadExecutor();
    /**
     * Set once, by whichever frame first reaches the hit threshold. Later frames are closed unread
     * until the camera stops.
     */
    private final AtomicBoolean resultFound = new AtomicBoolean(false);

    private boolean imeiMode = false;

    // Two-hit confirmation: OCR must read the exact same value in 2 frames
    // before the camera closes.
    private final HashMap<String, Integer> pairingCounts = new HashMap<>();
    /**
     * Stores the latest full OCR text for each key, so the returned value is the whole recognized
     * text and not only the joined pairs.
     */
    private final HashMap<String, String> pairingTexts   = new HashMap<>();
    /**
     * Counts per normalized 15-digit IMEI. The maps are never cleared, so the two hits need not
     * come from consecutive frames.
     */
    private final HashMap<String, Integer> imeiCounts = new HashMap<>();

    private static final String CAMERA_PERMISSION = Manifest.permission.CAMERA;

    private static final int MIN_HITS_REQUIRED = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ocr_scan);

        // A missing extra or any value other than "imei" selects pairing mode.
        imeiMode = "imei".equals(getIntent().getStringExtra("ocr_mode"));

        previewView = findViewById(R.id.previewView);
        statusText = findViewById(R.id.txt_status);
        if (imeiMode) {
            statusText.setText("Point at the IMEI (dial *#06#)…");
            // Catching Throwable lets the screen run with a layout that has no txt_hint view.
            try { ((TextView) findViewById(R.id.txt_hint)).setText("Point at the customer's IMEI (dial *#06#)"); } catch (Throwable ignored) {}
        }

        Button cancelBtn = findViewById(R.id.btn_cancel);
        cancelBtn.setOnClickListener(this::onCancelClicked);

        textRecognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS);

        if (ContextCompat.checkSelfPermission(this, CAMERA_PERMISSION) != PackageManager.PERMISSION_GRANTED) {
            // Request code 71 is matched in onRequestPermissionsResult, and the camera starts from
            // there once permission is granted.
            ActivityCompat.requestPermissions(this, new String[]{CAMERA_PERMISSION}, 71);
        } else {
            startCamera();
        }
    }

    private void startCamera() {
        ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);

        // bindCamera runs on the main thread after the provider future completes.
        cameraProviderFuture.addListener(() -> bindCamera(cameraProviderFuture), ContextCompat.getMainExecutor(this));
    }

    public static void dispatchFrame(OcrScanActivity activity, ImageProxy imageProxy) {
        activity.analyzeImage(imageProxy);
    }

    @androidx.annotation.OptIn(markerClass = ExperimentalGetImage.class)
    @SuppressLint("UnsafeOptInUsageError")
    private void analyzeImage(ImageProxy imageProxy) {
        // Frames keep arriving until the activity finishes. Closing each one at once lets CameraX
        // deliver the next.
        if (resultFound.get()) {
            imageProxy.close();
            return;
        }

        // A frame without a media image can't be turned into an InputImage, so it is closed and
        // skipped.
        if (imageProxy.getImage() == null) {
            imageProxy.close();
            return;
        }

        InputImage image = InputImage.fromMediaImage(
                imageProxy.getImage(),
                imageProxy.getImageInfo().getRotationDegrees());

        // InputImage wraps the frame's media image, so the frame stays open until recognition
        // ends. The complete listener closes it whether recognition succeeded or failed. Task
        // listeners added without an executor run on the main thread.
        textRecognizer.process(image)
                .addOnSuccessListener(visionText -> handleRecognizedText(visionText))
                .addOnCompleteListener(task -> closeFrame(imageProxy, task));
    }

    /**
     * The task is not read; the frame is closed for any outcome.
     */
    private static void closeFrame(ImageProxy imageProxy, Task task) {
        imageProxy.close();
    }

    private void onCancelClicked(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }

    
    private void showPointAtImeiHint() {
        statusText.setText("Point at the IMEI (15 digits)…");
    }

    private void showImeiProgress(int hitCount) {
        // Math.min caps what is shown, so 3 hits still displays "2/2".
        statusText.setText("Reading… hold steady (" + Math.min(hitCount, MIN_HITS_REQUIRED) + "/" + MIN_HITS_REQUIRED + ")");
    }

    private void returnImeiResult(String imei) {
        Intent result = new Intent();
        result.putExtra("ocr_text", imei);
        setResult(RESULT_OK, result);
        finish();
    }

    private void showHoldSteadyHint() {
        statusText.setText("Hold steady over the pairing dialog…");
    }

    private void showPairingProgress(int hitCount) {
        statusText.setText("Reading… hold steady (" + Math.min(hitCount, MIN_HITS_REQUIRED) + "/" + MIN_HITS_REQUIRED + ")");
    }

    /**
     * rawText is the full recognized text of the winning frame; the caller receives it unparsed.
     */
    private void returnPairingResult(String rawText) {
        Intent result = new Intent();
        result.putExtra("ocr_text", rawText);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 71) {
            // An empty grantResults array, which is what an interrupted request gives, is handled
            // as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCamera();
            } else {
                Toast.makeText(this, "Camera permission needed", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown lets an analysis that is already running finish but accepts no new frames.
        analysisExecutor.shutdown();
        if (textRecognizer != null) textRecognizer.close();
    }

    private void bindCamera(ListenableFuture<ProcessCameraProvider> cameraProviderFuture) {
        ProcessCameraProvider cameraProvider;
        try {
            cameraProvider = cameraProviderFuture.get();

            Preview preview = new Preview.Builder().build();
            preview.setSurfaceProvider(previewView.getSurfaceProvider());

            // KEEP_ONLY_LATEST drops older frames while the analyzer is busy, so recognition
            // always works on the newest frame.
            ImageAnalysis imageAnalysis = new ImageAnalysis.Builder()
                    .setTargetResolution(new Size(1280, 720))
                    .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                    .build();

            imageAnalysis.setAnalyzer(analysisExecutor, new FrameAnalyzer(this));

            // Unbinding first means a repeat call doesn't leave two sets of use cases bound to
            // this lifecycle.
            cameraProvider.unbindAll();
            cameraProvider.bindToLifecycle(this, CameraSelector.DEFAULT_BACK_CAMERA,
                    preview, imageAnalysis);

        } catch (Exception e) {
            // This catches failures from get() and from binding alike. The activity then finishes
            // with the default RESULT_CANCELED.
            Toast.makeText(this, "Camera error: " + e.getMessage(), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    private void handleImeiText(String text) {
        String imei = null;
        Matcher m = imeiPattern.matcher(text);
        // The first candidate with exactly 15 digits wins. For example, "35 209900 176148 1"
        // strips to 15 digits and is taken, while a 16-digit run is skipped.
        while (m.find()) {
            String c = m.group(1).replaceAll("[^0-9]", "");
            if (c.length() == 15) { imei = c; break; }
        }

        if (imei == null) {
            runOnUiThread(this::showPointAtImeiHint);
            return;
        }

        // On a first sighting merge stores 1. For later sightings the stored value comes from
        // IncrementCounter applied to the old value and 1.
        int count = imeiCounts.merge(imei, 1, new IncrementCounter());
        runOnUiThread(() -> showImeiProgress(count));

        // compareAndSet lets only one frame that reaches the threshold return a result, even if
        // another frame also reaches it.
        if (count >= MIN_HITS_REQUIRED && resultFound.compareAndSet(false, true)) {
            // imei is reassigned above, so it is copied to a final local for the lambda.
            String confirmedImei = imei;
            runOnUiThread(() -> returnImeiResult(confirmedImei));
        }
    }

    private void handleRecognizedText(Text visionText) {
        String text = visionText.getText();
        // Frames with no text change neither the counts nor the status line.
        if (text == null || text.isEmpty()) return;

        // In IMEI mode look for a 15-digit number instead of IP:PORT pairs.
        if (imeiMode) {
            handleImeiText(text);
            return;
        }

        Matcher m = ipPortPattern.matcher(text);
        StringBuilder key = new StringBuilder();
        int hits = 0;
        while (m.find()) {
            key.append(m.group(1)).append(':').append(m.group(2)).append('|');
            hits++;
        }
        if (hits == 0) {
            runOnUiThread(this::showHoldSteadyHint);
            return;
        }

        String keyStr = key.toString();
        int count = pairingCounts.merge(keyStr, 1, new IncrementCounter());
        // Overwritten on each hit, so the latest text for that key is returned.
        pairingTexts.put(keyStr, text);

        runOnUiThread(() -> showPairingProgress(count));

        if (count >= MIN_HITS_REQUIRED && resultFound.compareAndSet(false, true)) {
            String winning = pairingTexts.get(keyStr);
            runOnUiThread(() -> returnPairingResult(winning));
        }
    }
}
