package com.telbero.android.lib.view.scanner;

import android.hardware.Camera;

/**
 * ShutterCallbackHandler is a {@link Camera.ShutterCallback} that acts as a bridge
 * to a {@link ShutterListener}.
 */
class ShutterCallbackHandler implements Camera.ShutterCallback {

    final BarcodeScanner owner;

    ShutterListener listener;

    ShutterCallbackHandler(BarcodeScanner owner) {
        this.owner = owner;
    }

    @Override
    public void onShutter() {
        // No listener set means the shutter event is ignored.
        if (listener != null) {
            listener.onShutterFired();
        }
    }
}
