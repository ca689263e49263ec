package com.telbero.android.lib.view.scanner;

import android.content.Context;

import com.google.android.gms.vision.Detector;

import java.util.Objects;

/**
 * Fills one BarcodeScanner step by step; build returns that same instance each time it is called.
 */
public class CameraSourceBuilder {
    private final Detector<?> detector;
    private BarcodeScanner cameraSource = new BarcodeScanner();

    /**
     * Creates a camera source builder with the supplied context and detector.
     */
    public CameraSourceBuilder(Context context, Detector<?> detector) {
        // Both arguments are checked at once so a missing one fails here instead of later during
        // build.
        if (context == null) {
            throw new IllegalArgumentException("No context supplied.");
        }
        if (detector == null) {
            throw new IllegalArgumentException("No detector supplied.");
        }

        this.detector = detector;
        cameraSource.context = context;
    }

    /**
     * Creates an instance of the camera source.
     */
    public BarcodeScanner build() {
        // Each build call replaces the frame processor on the same scanner.
        cameraSource.frameProcessor = new FrameProcessor(Objects.requireNonNull(cameraSource), detector);
        return cameraSource;
    }

    /**
     * Sets the camera to use (either 0 for back facing or 1 for front facing).
     */
    public CameraSourceBuilder setFacing(int facing) {
        // Any value other than 0 or 1 is rejected before it is stored.
        if ((facing != 0) && (facing != 1)) {
            throw new IllegalArgumentException("Invalid camera: " + facing);
        }
        cameraSource.facing = facing;
        return this;
    }

    public CameraSourceBuilder setFlashMode(String flashMode){
        cameraSource.flashMode = flashMode;
        return this;
    }

    /**
     * Sets the focus mode, one of the Camera.Parameters FOCUS_MODE_* values; the camera uses it
     * if it supports it.
     */
    public CameraSourceBuilder setFocusMode(String focusMode){
        cameraSource.focusMode = focusMode;
        return this;
    }
}
