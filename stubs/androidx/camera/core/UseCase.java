// Stand-in for CameraX's UseCase: what a camera provider binds (no camera here).
package androidx.camera.core;

public abstract class UseCase {
}
