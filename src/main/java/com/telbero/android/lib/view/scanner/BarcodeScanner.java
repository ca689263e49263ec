package com.telbero.android.lib.view.scanner;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.android.gms.common.images.Size;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Camera source of the scanner: opens the camera, shows its preview on a surface and hands the
 * preview frames to the frame processor, which passes them on to the detector. Built by
 * {@link CameraSourceBuilder}.
 */
public class BarcodeScanner {

    /**
     * The preview size asked for; the camera's closest size is used.
     */
    private static final int REQUESTED_PREVIEW_WIDTH = 1024;
    private static final int REQUESTED_PREVIEW_HEIGHT = 768;

    /**
     * Two sizes count as the same aspect ratio within this difference.
     */
    private static final float ASPECT_RATIO_TOLERANCE = 0.01f;

    /**
     * Preview buffers handed to the camera: one being processed, one waiting, the rest filling.
     */
    private static final int PREVIEW_BUFFER_COUNT = 4;

    Context context;
    int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    String flashMode;
    String focusMode;
    FrameProcessor frameProcessor;

    /**
     * Guards camera, which is null while the camera is not open.
     */
    final Object lock = new Object();
    Camera camera;

    private Size previewSize;

    /**
     * Rotation of the frames, as one of the vision Frame.ROTATION_* values.
     */
    int rotation;

    /**
     * Opens the camera and starts its preview on the surface; does nothing if it is open already.
     */
    public void start(SurfaceHolder surfaceHolder) throws IOException {
        // The whole open runs under the lock, so two calls cannot both open a camera.
        synchronized (lock) {
            if (camera != null) {
                return;
            }
            // If createCamera throws, camera is never assigned and stays null.
            camera = createCamera();
            try {
                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();
            } catch (IOException | RuntimeException e) {
                camera.release();
                // Cleared so that a later start opens the camera again instead of returning early.
                camera = null;
                throw e;
            }
            // This is reached only once the preview is running; any failure above leaves the
            // processor stopped.
            frameProcessor.start();
        }
    }

    /**
     * Stops the preview and the frame processing and closes the camera; start opens it again.
     */
    public void stop() {
        synchronized (lock) {
            // The processor is stopped even when no camera is open.
            frameProcessor.stop();
            if (camera != null) {
                camera.stopPreview();
                // Removes the callback so that no frame is delivered for a released camera.
                camera.setPreviewCallbackWithBuffer(null);
                try {
                    camera.setPreviewDisplay(null);
                } catch (IOException e) {
                    // the camera is released below in any case
                }
                camera.release();
                camera = null;
            }
        }
    }

    /**
     * Stops the camera and releases the detector; the scanner cannot be started again.
     */
    public void release() {
        synchronized (lock) {
            // stop takes the same lock again; Java monitors are reentrant, so this does not block.
            stop();
            frameProcessor.release();
        }
    }

    /**
     * The preview size in use, or null before the camera is started.
     */
    public Size getPreviewSize() {
        // stop does not clear this, so after a stop it still holds the last size chosen.
        return previewSize;
    }

    /**
     * Sets a flash mode the camera supports ("torch", "off", ...); null or an unsupported mode
     * changes nothing.
     */
    public void setFlashMode(String mode) {
        synchronized (lock) {
            // While the camera is closed, the mode is ignored and flashMode keeps its old value.
            if (camera != null && mode != null) {
                Camera.Parameters parameters = camera.getParameters();
                List<String> supported = parameters.getSupportedFlashModes();
                // getSupportedFlashModes returns null on a camera without flash.
                if (supported != null && supported.contains(mode)) {
                    parameters.setFlashMode(mode);
                    camera.setParameters(parameters);
                    // Remembered so that createCamera applies the same mode after a restart.
                    flashMode = mode;
                }
            }
        }
    }

    /**
     * Takes a picture; the shutter listener hears the shutter, the picture listener gets the JPEG
     * data. The preview starts again afterwards.
     */
    public void takePicture(ShutterListener shutter, PictureDataListener picture) {
        synchronized (lock) {
            if (camera != null) {
                // New handlers on each call, so the listeners of an earlier picture are not
                // replaced.
                ShutterCallbackHandler shutterHandler = new ShutterCallbackHandler(this);
                shutterHandler.listener = shutter;
                PictureCallbackHandler pictureHandler = new PictureCallbackHandler(this);
                pictureHandler.listener = picture;
                // The raw callback is null, so only the shutter and the JPEG data are delivered.
                camera.takePicture(shutterHandler, null, pictureHandler);
            }
        }
    }

    private Camera createCamera() throws IOException {
        int cameraId = findCamera(facing);
        // -1 means no camera faces the requested way, and start reports it as an IOException.
        if (cameraId == -1) {
            throw new IOException("Could not find requested camera.");
        }
        Camera newCamera;
        try {
            // Camera.open throws RuntimeException when the camera is busy or missing; wrapping it
            // leaves callers with one exception type.
            newCamera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            throw new IOException("Could not open camera " + cameraId, e);
        }

        Camera.Parameters parameters = newCamera.getParameters();
        PreviewSizes sizes = selectSizes(parameters);
        // Kept in a field for getPreviewSize and for the buffer size below.
        previewSize = sizes.getPreviewSize();
        parameters.setPreviewSize(previewSize.getWidth(), previewSize.getHeight());
        parameters.setPictureSize(sizes.getPictureSize().getWidth(), sizes.getPictureSize().getHeight());
        // NV21 is the format the buffer size below is computed for.
        parameters.setPreviewFormat(ImageFormat.NV21);

        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int angle = getRotationAngle(info);
        // Example: an angle of 270 gives a rotation of 3.
        rotation = angle / 90;
        // setRotation turns the saved JPEG pictures; the preview is turned separately below.
        parameters.setRotation(angle);

        // A mode is applied only when the camera supports it; otherwise the camera's default
        // stays.
        if (focusMode != null && parameters.getSupportedFocusModes() != null
                && parameters.getSupportedFocusModes().contains(focusMode)) {
            parameters.setFocusMode(focusMode);
        }
        if (flashMode != null && parameters.getSupportedFlashModes() != null
                && parameters.getSupportedFlashModes().contains(flashMode)) {
            parameters.setFlashMode(flashMode);
        }
        newCamera.setParameters(parameters);

        // A front camera's preview is mirrored, so its display turns the other way.
        newCamera.setDisplayOrientation(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (360 - angle) % 360 : angle);

        // NV21 uses 12 bits per pixel: 1024 x 768 gives 1,179,648 bytes, plus one.
        int bufferSize = previewSize.getWidth() * previewSize.getHeight()
                * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8 + 1;
        // With setPreviewCallbackWithBuffer, frames arrive only in added buffers; when none is
        // free, the frame is dropped.
        for (int i = 0; i < PREVIEW_BUFFER_COUNT; i++) {
            newCamera.addCallbackBuffer(new byte[bufferSize]);
        }
        // Registered last, after the buffers have been added.
        newCamera.setPreviewCallbackWithBuffer(new PreviewFrameCallback(this));
        return newCamera;
    }

    private static int findCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Returns the first camera with the requested facing; any later one is ignored.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Pairs each preview size with a picture size of the same aspect ratio (or, if the camera has
     * no such pairs, with its first picture size) and picks the pair whose preview size is
     * closest to the requested one.
     */
    private static PreviewSizes selectSizes(Camera.Parameters parameters) {
        List<Camera.Size> previews = parameters.getSupportedPreviewSizes();
        List<Camera.Size> pictures = parameters.getSupportedPictureSizes();
        List<PreviewSizes> pairs = new ArrayList<>();
        for (Camera.Size preview : previews) {
            // Example: 1280 x 720 gives 1.778, which a 1920 x 1080 picture size matches.
            float previewRatio = (float) preview.width / preview.height;
            for (Camera.Size picture : pictures) {
                if (Math.abs(previewRatio - (float) picture.width / picture.height) < ASPECT_RATIO_TOLERANCE) {
                    pairs.add(new PreviewSizes(preview, picture));
                    // Only the first matching picture size is kept for each preview size.
                    break;
                }
            }
        }
        if (pairs.isEmpty()) {
            for (Camera.Size preview : previews) {
                // This fallback needs at least one picture size; an empty list throws here.
                pairs.add(new PreviewSizes(preview, pictures.get(0)));
            }
        }

        PreviewSizes best = null;
        int bestDiff = Integer.MAX_VALUE;
        for (PreviewSizes pair : pairs) {
            Size size = pair.getPreviewSize();
            // Example: 1280 x 720 against 1024 x 768 scores 256 + 48 = 304.
            int diff = Math.abs(size.getWidth() - REQUESTED_PREVIEW_WIDTH)
                    + Math.abs(size.getHeight() - REQUESTED_PREVIEW_HEIGHT);
            // Strict less-than, so on a tie the earlier pair in the list wins.
            if (diff < bestDiff) {
                best = pair;
                bestDiff = diff;
            }
        }
        // This is null only when the camera lists no preview sizes.
        return best;
    }

    /**
     * The angle in degrees by which the camera image must turn to stand upright on the display.
     */
    private int getRotationAngle(Camera.CameraInfo info) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int degrees;
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            // Surface.ROTATION_0, and any other value, count as 0 degrees.
            default:
                degrees = 0;
                break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Example: a front camera at 270 on a display turned by 90 gives (270 + 90) % 360 = 0.
            return (info.orientation + degrees) % 360;
        }
        // Adding 360 keeps the value non-negative. Example: a back camera at 90 on a display at
        // 270 gives (90 - 270 + 360) % 360 = 180.
        return (info.orientation - degrees + 360) % 360;
    }
}
