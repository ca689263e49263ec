package com.telbero.android.lib.view.scanner;

/**
 * This interface is a stand in for {@link android.hardware.Camera.ShutterCallback}.
 */
public interface ShutterListener {

    /**
     * A stand-in for {@link android.hardware.Camera.ShutterCallback#onShutter()}.
     */
    void onShutterFired();
}
