// Stand-in for ML Kit's InputImage: a camera frame to recognise (the stand-in recogniser reads nothing from it).
package com.google.mlkit.vision.common;

import android.media.Image;

public final class InputImage {
    private InputImage() {}

    public static InputImage fromMediaImage(Image image, int rotationDegrees) {
        return new InputImage();
    }
}
