// Stand-in for CameraX's Preview: a use case that would show the camera feed (no camera here, so nothing is shown).
package androidx.camera.core;

public final class Preview extends UseCase {
    public interface SurfaceProvider {
    }

    private Preview() {}

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
    }

    public static final class Builder {
        public Preview build() {
            return new Preview();
        }
    }
}
