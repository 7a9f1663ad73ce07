package ocr;

import androidx.annotation.NonNull;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;

import com.fendeno.emilocker.retailer.ui.activities.OcrScanActivity;

/** Hands each camera frame to the scan screen, which reads it and closes it. */
public class FrameAnalyzer implements ImageAnalysis.Analyzer {

    private final OcrScanActivity activity;

    public FrameAnalyzer(OcrScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void analyze(@NonNull ImageProxy image) {
        OcrScanActivity.dispatchFrame(activity, image);
    }
}
