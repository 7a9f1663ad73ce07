// Stand-in for CameraX's ProcessCameraProvider: available at once; binding use cases opens no camera (there is none here).
package androidx.camera.lifecycle;

import android.app.Activity;
import android.content.Context;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

public final class ProcessCameraProvider {
    private ProcessCameraProvider() {}

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        return Futures.immediateFuture(new ProcessCameraProvider());
    }

    public void unbindAll() {
    }

    public void bindToLifecycle(Activity lifecycleOwner, CameraSelector cameraSelector, UseCase... useCases) {
    }
}
