package com.telbero.android.lib.view.scanner;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Log;

import com.google.android.gms.common.images.Size;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.nio.ByteBuffer;

/**
 * Hands the camera's preview frames to the detector on a worker thread. Only the newest frame
 * waits: one that arrives while another is waiting replaces it, and the older buffer goes back to
 * the camera unread, so detection never falls behind the preview.
 */
class FrameProcessor implements Runnable {

    private final String tag = getClass().getSimpleName();

    private final BarcodeScanner owner;
    private Detector<?> detector;

    private final Object frameLock = new Object();
    private boolean active;
    private byte[] pendingFrame;
    private Camera pendingCamera;
    private Thread thread;

    FrameProcessor(BarcodeScanner owner, Detector<?> detector) {
        this.owner = owner;
        this.detector = detector;
    }

    /**
     * Takes a preview frame (NV21) from the camera.
     */
    void processFrame(byte[] data, Camera camera) {
        synchronized (frameLock) {
            if (!active) {
                // While stopped, the buffer goes straight back to the camera unread, so the camera
                // keeps its callback buffers for when processing starts again.
                camera.addCallbackBuffer(data);
                return;
            }
            if (pendingFrame != null) {
                // Only one frame ever waits. The one it replaces goes back to the camera it came
                // from and is never read.
                pendingCamera.addCallbackBuffer(pendingFrame);
            }
            pendingFrame = data;
            pendingCamera = camera;
            frameLock.notifyAll();
        }
    }

    /**
     * Starts the worker thread.
     */
    void start() {
        synchronized (frameLock) {
            active = true;
        }
        thread = new Thread(this, "FrameProcessor");
        thread.start();
    }

    /**
     * Stops the worker thread once its current frame is done; a waiting frame is dropped.
     */
    void stop() {
        synchronized (frameLock) {
            active = false;
            pendingFrame = null;
            pendingCamera = null;
            frameLock.notifyAll();
        }
        // Waits for the frame in progress to finish. Called from the worker thread itself, this
        // join would never return.
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            thread = null;
        }
    }

    /**
     * Releases the detector.
     */
    void release() {
        if (detector != null) {
            detector.release();
            detector = null;
        }
    }

    @Override
    public void run() {
        while (true) {
            byte[] data;
            Camera camera;
            synchronized (frameLock) {
                // The loop guards against spurious wakeups. Only a new frame or stop() ends the
                // wait.
                while (active && pendingFrame == null) {
                    try {
                        frameLock.wait();
                    } catch (InterruptedException e) {
                        // An interrupt ends the worker; the frame it was waiting for stays
                        // pending.
                        return;
                    }
                }
                // Stop wins over a waiting frame, so no frame is read after stop() has begun.
                if (!active) {
                    return;
                }
                data = pendingFrame;
                camera = pendingCamera;
                pendingFrame = null;
                pendingCamera = null;
            }

            // The buffer goes back to the camera in finally, even when the detector throws, so the
            // camera never runs short. Only RuntimeException is caught and logged.
            try {
                Size size = owner.getPreviewSize();
                Frame frame = new Frame.Builder()
                        .setImageData(ByteBuffer.wrap(data), size.getWidth(), size.getHeight(), ImageFormat.NV21)
                        .setRotation(owner.rotation)
                        .build();
                detector.receiveFrame(frame);
            } catch (RuntimeException e) {
                Log.e(tag, "Exception thrown from receiver.", e);
            } finally {
                camera.addCallbackBuffer(data);
            }
        }
    }
}
