/*
 * Lays out a camera preview surface that covers this view and starts the scanner on it once both a
 * scanner has been set and the surface has been reported available. setCameraSource and onLayout
 * each call startCameraIfReady, which clears the pending flag after a successful start. As a
 * result, each setCameraSource call leads to at most one start. onLayout scales the surface to
 * cover the whole view at the preview's aspect ratio, cropping the overflow equally on both sides.
 */
package com.telbero.android.lib.view.scanner;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.android.gms.common.images.Size;
import com.telbero.android.lib.view.SGActivityAbstract;

import java.io.IOException;

public class SGCameraPreview extends ViewGroup {
    private String TAG = this.getClass().getSimpleName();
    private SurfaceView surfaceView;
    private boolean sourceSet;
    private boolean surfaceAvailable;
    private BarcodeScanner cameraSource;
    private SGActivityAbstract activity;

    public SGCameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context must be an SGActivityAbstract, or this cast throws; it is later used to read
        // the screen orientation.
        activity = (SGActivityAbstract) context;
        sourceSet = false;
        surfaceAvailable = false;
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new CameraSurfaceCallback(this));
        super.addView(surfaceView);
    }

    /**
     * Any orientation other than portrait, including undefined, is treated as landscape.
     */
    private boolean isPortraitMode() {

        int orientation = activity.getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return false;
        }
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            return true;
        }

        Log.d(TAG, "isPortraitMode returning false by default");
        return false;
    }

    public void stopCamera() {
        if (cameraSource != null) {
            cameraSource.stop();
        }
    }

    /**
     * A null source stops the current camera and drops the reference. A non-null source marks a
     * pending start, which happens now if the surface is ready, or otherwise on a later layout.
     */
    public void setCameraSource(BarcodeScanner cameraSource) throws IOException {
        if (cameraSource == null) {
            stopCamera();
        }

        this.cameraSource = cameraSource;

        if (this.cameraSource != null) {
            sourceSet = true;
            startCameraIfReady();
        }
    }

    /**
     * Releases the camera source.
     */
    public void releaseCamera() {
        // Dropping the reference after release keeps stopCamera and onLayout from using a released
        // scanner.
        if (cameraSource != null) {
            cameraSource.release();
            cameraSource = null;
        }
    }

    /**
     * Clearing sourceSet after a start keeps later layouts from restarting the camera. A start
     * that throws leaves the flag set, so the next layout tries again.
     */
    protected void startCameraIfReady() throws IOException {
        if (sourceSet && surfaceAvailable) {
            cameraSource.start(surfaceView.getHolder());
            sourceSet = false;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        // Falls back to a 320 by 240 preview when no scanner or preview size is known yet.
        int width = 320;
        int height = 240;
        if (cameraSource != null) {
            Size size = cameraSource.getPreviewSize();
            if (size != null) {
                width = size.getWidth();
                height = size.getHeight();
            }
        }

        // Swap width and height sizes when in portrait
        if (isPortraitMode()) {
            int tmp = width;
            //noinspection SuspiciousNameCombination
            width = height;
            height = tmp;
        }

        final int layoutWidth = right - left;
        final int layoutHeight = bottom - top;

        // Scales the child to fill the layout and centers the overflow.
        int childWidth = layoutWidth;
        int childHeight;
        int childXOffset = 0;
        int childYOffset = 0;
        float widthRatio = (float) layoutWidth / width;
        float heightRatio = (float) layoutHeight / height;

        // Example: a 1080 by 1920 preview in a 1080 by 1600 view gives a width ratio of 1 against
        // a height ratio of about 0.83. The child is then 1920 tall and shifted up by (1920 -
        // 1600) / 2 = 160 px.
        if (widthRatio > heightRatio) {
            childHeight = (int) (height * widthRatio);
            childYOffset = (childHeight - layoutHeight) / 2;
        } else {
            childWidth = (int) (width * heightRatio);
            childXOffset = (childWidth - layoutWidth) / 2;
            childHeight = layoutHeight;
        }

        for (int j = 0; j < getChildCount(); ++j) {
            // The negated offsets push the child's left or top edge outside the view, so the
            // cropped overflow is split equally on both sides.
            getChildAt(j).layout(childXOffset * -1, childYOffset * -1,
                    childWidth - childXOffset, childHeight - childYOffset);
        }

        // A pending start is retried on each layout. Failures are logged here because onLayout
        // cannot throw IOException.
        try {
            startCameraIfReady();
        } catch (SecurityException se) {
            Log.e(TAG, "Do not have permission to start the camera", se);
        } catch (IOException e) {
            Log.e(TAG, "Could not start camera source.", e);
        }
    }

    /**
     * Needs a scanner to be set; the reference is null before setCameraSource and after
     * releaseCamera.
     */
    public void setFlashlightMode(String mode){
        cameraSource.setFlashMode(mode);
    }

    /**
     * Only records the surface state; the camera starts at the next startCameraIfReady call.
     */
    public void setSurfaceAvailable(boolean surfaceAvailable) {
        this.surfaceAvailable = surfaceAvailable;
    }
}
