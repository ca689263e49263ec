/*
 * Runs a camera scanner screen inside a host layout. show builds a ScannerFragment, applies mode
 * settings and slides the container in; hide finds the fragment by tag and slides it out.
 * VisibilityAnimationListener adds or removes the fragment around each animation. Once a preview
 * is attached and camera permission is granted, a barcode detector feeds a multi-processor whose
 * factory calls onBarcode, which sends the format and text to the fragment. captureImage requests
 * a picture that returns through onPictureData and is rotated, scaled, compressed and sent to the
 * web view as Base64, with one shared instance and a static activity linking these calls.
 */
package com.telbero.android.lib.controller.scanner;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Base64;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.telbero.android.lib.controller.logging.ErrorLogger;
import com.telbero.android.lib.controller.permission.PermissionListener;
import com.telbero.android.lib.controller.permission.PermissionManager;
import com.telbero.android.lib.ui.HtmlPatterns;
import com.telbero.android.lib.view.SGActivityAbstract;
import com.telbero.android.lib.view.scanner.BarcodeScanner;
import com.telbero.android.lib.view.scanner.CameraSourceBuilder;
import com.telbero.android.lib.view.scanner.PictureDataListener;
import com.telbero.android.lib.view.scanner.ScannerFragment;
import com.telbero.android.lib.view.scanner.SGCameraPreview;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

public class ScannerController implements HtmlPatterns, PermissionListener, BarcodeListener, PictureDataListener {

    private final String logTag = "SGScannerController";
    private final String fragmentTag = "scanner_fragment";
    private static ScannerController instance;
    private BarcodeScanner scanner;
    ScannerFragment fragment;
    private FragmentManager fragmentManager;
    private SGCameraPreview cameraPreview;
    private SparseArray<String> formats;
    private int height;
    private int width;
    /**
     * Package-visible and static because VisibilityAnimationListener reads it; getInstance
     * replaces it whenever it is given a non-null activity.
     */
    static SGActivityAbstract activity;
    FrameLayout container;
    private String requestId;
    private Bitmap.CompressFormat imageFormat = Bitmap.CompressFormat.PNG;
    /**
     * False from a picture request until sendCapturedImage runs, so at most one takePicture is
     * pending at a time.
     */
    private boolean captureReady = true;
    /**
     * Barcode results are sent by default, while image capturing must be switched on with the "on"
     * mode; both settings persist across shows.
     */
    private boolean barcodeEnabled = true;
    private boolean imageCapturingEnabled = false;
    /**
     * Set when the animation starts, not when it ends, and read by handleBackPress.
     */
    private boolean visible = false;

    private ScannerController() {
        initFormats();
    }

    /**
     * Rotates a wider-than-tall picture by 90 degrees, so a 1920x1080 picture becomes 1080x1920;
     * square or portrait pictures are returned unchanged.
     */
    private Bitmap rotateIfLandscape(Bitmap origin) {
        int width = origin.getWidth();
        int height = origin.getHeight();
        if (width > height) {
            Matrix matrix = new Matrix();
            matrix.postRotate(90);
            origin = Bitmap.createBitmap(origin, 0, 0, origin.getWidth(), origin.getHeight(), matrix, true);
        }

        return origin;
    }

    private Bitmap scaleBitmap(Bitmap origin, int width, int height) {
        return Bitmap.createScaledBitmap(origin, width, height, true);
    }

    /**
     * A null activity keeps the previous one. The instance is created once, under the class lock,
     * with a second null check so that two threads cannot both create it.
     */
    public static ScannerController getInstance(SGActivityAbstract activity) {
        if (activity != null) {
            ScannerController.activity = activity;
        }
        if (instance == null) {
            synchronized (ScannerController.class) {
                if (instance == null) {
                    instance = new ScannerController();
                }
            }
        }
        return instance;
    }

    /**
     * A null map changes nothing; the values are cast to String, so each key must hold a String or
     * null.
     */
    private void applyScannerModes(Map<String, Object> params) {
        if (params != null) {
            setBarcodeEnabled((String) params.get("barcodeRecognition"));
            setImageCapturingEnabled((String) params.get("imageCapturing"));
        }
    }

    /**
     * fragmentManager is set only here, so hide must follow a show. On hide the container stays
     * visible until the listener sets it to GONE and removes the fragment at the end of the
     * animation.
     */
    private void animateFragment(boolean show, int animeId) {
        fragmentManager = activity.getSupportFragmentManager();
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        Animation anim;
        if (show) {
            fragment.getWebView().sendIntegerEvent("viewWillAppear", 1);
            visible = true;
            container.setVisibility(View.VISIBLE);
            anim = AnimationUtils.loadAnimation(activity, animeId);
        }
        else {
            fragment.getWebView().sendIntegerEvent("viewWillDisappear", 1);
            visible = false;
            anim = AnimationUtils.loadAnimation(activity, animeId);
        }
        // Without an animation the transaction is never committed, so the fragment is neither
        // added nor removed.
        if(anim!= null) {
            anim.setAnimationListener(new VisibilityAnimationListener(this, show, transaction));
            container.startAnimation(anim);
        }
    }

    /**
     * Quality 100 gives JPEG its highest quality; PNG is lossless and ignores the value.
     */
    private void encodeAndSend(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(imageFormat, 100, baos);
        byte[] b = baos.toByteArray();
        String encodedString = Base64.encodeToString(b, Base64.DEFAULT);

        sendCapturedImage(encodedString);
    }

    /**
     * Rotation comes before scaling, so the width and height from captureImage apply to the
     * upright picture.
     */
    private void decodeAndSend(byte[] pictureData) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(pictureData, 0, pictureData.length);
        bitmap = rotateIfLandscape(bitmap);
        bitmap = scaleBitmap(bitmap, width, height);
        encodeAndSend(bitmap);
    }

    /**
     * Setting captureReady back to true after sending is what lets the next captureImage take a
     * picture.
     */
    private void sendCapturedImage(String encodedString) {
        String imgFormat = "PNG";
        if (imageFormat == Bitmap.CompressFormat.JPEG) {
            imgFormat = "JPG";
        }
        fragment.getWebView().sendScanImage(requestId, encodedString, imgFormat);
        captureReady = true;
    }

    private void initFormats() {
        if(formats == null) {
            formats = new BarcodeFormatMap(this);
        }
    }

    /**
     * Uses the back camera with continuous video focus; startCamera then needs an attached
     * preview, otherwise it only logs an error.
     */
    private void startScanner() {
        BarcodeDetector detector =
                new BarcodeDetector.Builder(activity)
                        .build();
        BarcodeTrackerFactory barcodeFactory = new BarcodeTrackerFactory(this);
        detector.setProcessor(new MultiProcessor.Builder<>(barcodeFactory).build());
        scanner = new CameraSourceBuilder(activity, detector)
                .setFacing(Camera.CameraInfo.CAMERA_FACING_BACK)
                .setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)
                .build();
        startCamera();
    }

    /**
     * A denied permission leaves the scanner unbuilt.
     */
    @Override
    public void onPermissionResult(int permissionRequestCode, boolean granted) {
        if (granted) {
            startScanner();
        }
    }

    /**
     * A new fragment is created on every show and receives the source, event parameters and
     * animation through its arguments bundle before it is attached.
     */
    public void show(FrameLayout frameLayout, String src, String eventParams, String animation, Map<String, Object> modes) {
        container = frameLayout;
        fragment = new ScannerFragment();

        Bundle extra = new Bundle();
        extra.putString("src", src);
        extra.putString("eventParams", eventParams);
        extra.putString("animation", animation);
        fragment.setArguments(extra);
        fragment.loadArguments();
        fragment.attachToActivity(activity);
        // Only keys present in modes change a mode. Missing keys keep the current settings,
        // which carry over between shows.
        applyScannerModes(modes);

        animateFragment(true, fragment.getSlideInRightAnim());
    }

    /**
     * Called from BarcodeTrackerFactory.create for each newly tracked barcode.
     */
    @Override
    public void onBarcode(Barcode barcode) {
        if (barcodeEnabled) {
            // An unknown format sends a null format string.
            String format = formats.get(barcode.format);
            String value = barcode.displayValue;
            fragment.sendScanResult(format, value);
        } else {
            Log.w(logTag, "Scanner cannot process result.");
        }
    }

    /**
     * When requestPermission returns true the scanner starts here; otherwise it starts only from
     * onPermissionResult with a granted result for request code 2.
     */
    public void attachCameraPreview(SGCameraPreview previewView) {
        cameraPreview = previewView;
        PermissionManager permMgr = PermissionManager.getInstance(activity);
        if (permMgr.requestPermission(Manifest.permission.CAMERA, 2, this)) {
            startScanner();
        }
    }

    /**
     * The fragment is looked up again by the tag used when the show transaction added it, and the
     * animation argument replaces the one given to show.
     */
    public void hide(String animation) {
        fragment = (ScannerFragment) fragmentManager.findFragmentByTag(fragmentTag);
        if (fragment != null) {
            fragment.setAnimation(animation);
            animateFragment(false, fragment.getSlideOutRightAnim());
        } else {
            Log.w(logTag, "scanner layout is not available");
        }
    }

    /**
     * For example, captureImage("r1", 800, 600, "jpg") selects JPEG and later sends a 600-wide,
     * 800-tall image under r1 with format "JPG". Any other non-null format means PNG, and a null
     * format keeps the previous format after logging.
     */
    public void captureImage(String requestId, int height, int width, String imageFormat) {
        if (imageCapturingEnabled) {
            this.height = height;
            this.width = width;
            this.requestId = requestId;
            //Default Value = PNG
            if(imageFormat != null) {
                this.imageFormat = Bitmap.CompressFormat.PNG;
                if (imageFormat.equalsIgnoreCase("JPG")) {
                    this.imageFormat = Bitmap.CompressFormat.JPEG;
                }
            } else {
                ErrorLogger.logError(logTag, "The given scan format " + imageFormat + " is not valid.");
            }

            // A request made while busy still stores its request id, size and format, which replace
            // those of the pending picture.
            if (captureReady) {
                scanner.takePicture(null, this);
            }
            // Set false even when no picture was taken, so it stays false until the pending
            // picture is sent.
            captureReady = false;
        } else {
            ErrorLogger.logError(logTag, "the cmd 'scannerCaptureImage' is not allowed, scanner mode 'imageCapturing' is not set.");
        }
    }


    @Override
    public void onPictureData(byte[] data) {
        // Empty data sends nothing, and captureReady then stays false.
        if (data.length > 0) {
            decodeAndSend(data);
        }
    }

    /**
     * Returns true when the press was used to hide the visible scanner, and false when the caller
     * should handle it.
     */
    public boolean handleBackPress() {
        boolean back = false;
        if (visible) {
            hide(null);
            back = true;
        }
        return back;
    }

    public void pauseCamera() {
        cameraPreview.releaseCamera();
    }

    /**
     * Null keeps the current setting; "off" disables, and any other string, for example "on",
     * enables.
     */
    public void setBarcodeEnabled(String barcodeEnabled) {
        if(barcodeEnabled != null) {
            this.barcodeEnabled = true;

            if (barcodeEnabled.equals("off")) {
                this.barcodeEnabled = false;
            }
        }
    }

    /**
     * If the camera source cannot be set because of a security or I/O exception, the scanner is
     * released and dropped, so startScanner must run again.
     */
    public void startCamera() {
        if (cameraPreview != null && scanner != null) {
            try {
                cameraPreview.setCameraSource(scanner);
            }
            catch (SecurityException | IOException ex) {
                scanner.release();
                scanner = null;
            }
        } else {
            Log.e(logTag, "Cannot start scanner");
        }
    }

    /**
     * Null keeps the current setting; only the exact string "on" enables, and any other string
     * disables.
     */
    public void setImageCapturingEnabled(String imageCapturingEnabled) {
        if(imageCapturingEnabled != null) {
            if (imageCapturingEnabled.equals("on")) {
                this.imageCapturingEnabled = true;
            } else {
                this.imageCapturingEnabled = false;
            }
        }
    }

    public void stopCamera() {
        cameraPreview.stopCamera();
    }

    /**
     * "on" maps to torch mode and "off" to off; null or any other string passes a null mode to the
     * preview.
     */
    public void setFlashMode(String flashMode) {
        String mode = null;
        if(flashMode != null) {
            if (flashMode.equals("off")) {
                mode = "off";
            }
            if (flashMode.equals("on")) {
                mode = "torch";
            }
        } else {
            Log.w(logTag, "Cannot set flash mode -> null");
        }
        cameraPreview.setFlashlightMode(mode);
    }
}
