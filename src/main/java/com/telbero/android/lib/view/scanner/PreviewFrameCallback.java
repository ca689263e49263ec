/*
 * Forwards each camera preview frame, together with its camera, to the frame processor of the
 * scanner this callback was created for.
 */
package com.telbero.android.lib.view.scanner;

import android.hardware.Camera;

class PreviewFrameCallback implements Camera.PreviewCallback {
    final BarcodeScanner cameraSource;

    PreviewFrameCallback(BarcodeScanner cameraSource) {
        this.cameraSource = cameraSource;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        cameraSource.frameProcessor.processFrame(data, camera);
    }
}
