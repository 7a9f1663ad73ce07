// Stand-in for CameraX's ImageProxy: one camera frame (none arrive here, as there is no camera).
package androidx.camera.core;

import android.media.Image;

public interface ImageProxy extends AutoCloseable {
    Image getImage();

    ImageInfo getImageInfo();

    @Override
    void close();
}
