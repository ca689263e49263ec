package com.telbero.android.lib.view.scanner;

import android.hardware.Camera;

/**
 * PictureCallbackHandler is a {@link Camera.PictureCallback} that restarts the owner's camera
 * preview as soon as the picture is taken.
 */
class PictureCallbackHandler implements Camera.PictureCallback {

    final BarcodeScanner owner;

    PictureDataListener listener;

    PictureCallbackHandler(BarcodeScanner owner) {
        this.owner = owner;
    }

    @Override
    public void onPictureTaken(byte[] bytes, Camera camera) {
        // The listener is optional; with none set the picture data is dropped but the preview
        // still restarts.
        if (listener != null) {
            listener.onPictureData(bytes);
        }
        // The preview is restarted under the owner's lock, so a camera released on another thread
        // is never touched; the listener runs first and sees the bytes before the preview resumes.
        synchronized (owner.lock) {
            if (owner.camera != null) {
                owner.camera.startPreview();
            }
        }
    }
}
