/*
 * Exercises the barcode scanner. The page's openScanner command places a scanner page over a
 * camera preview in the flScannerSmartphone container. Commands from that scanner page then drive
 * the camera, flashlight, image capture and closing. DeviceCamera shadows Camera so the test can
 * reach the camera last opened and return a prepared JPEG from takePicture. Preview frames are
 * drawn with ZXing and fed in through the camera shadow's preview callback. Each test starts a
 * fresh app with one back camera registered, and openScanner idles the animation, loads the
 * scanner page and fires the preview surface's callbacks.
 */
package com.telbero.android.lib.controller.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.telbero.android.FreshProcess;
import com.telbero.android.PageCommands;
import com.telbero.android.app12815.R;
import com.telbero.android.lib.view.custom.SGWebView;
import com.telbero.android.lib.view.scanner.SGCameraPreview;
import com.telbero.android.start.AppStart;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PageCommands.Scripts.class, ScannerTest.DeviceCamera.class})
public class ScannerTest {

    @Rule
    public final FreshProcess freshProcess = new FreshProcess();

    @Rule
    public final PageCommands app = new PageCommands();

    private ViewGroup container;

    /** The device's back camera: the host's camera shadow, taking the JPEG picture set here. */
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {
        /**
         * Static so tests can reach it. Setup resets it to null, which lets the first test show
         * that no camera opens before the permission answer.
         */
        static Camera opened;
        static byte[] picture;

        @Implementation
        protected static Camera open(int cameraId) {
            opened = ShadowCamera.open(cameraId);
            return opened;
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            if (shutter != null) {
                shutter.onShutter();
            }
            jpeg.onPictureTaken(picture, opened);
        }
    }

    @Before
    public void startApp() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        // Registered before the app starts, so the scanner finds a back camera at index 0.
        ShadowCamera.addCameraInfo(0, back);
        DeviceCamera.opened = null;
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A blank 640x480 JPEG; scannerCaptureImage must scale it to the size the page asks for.
        ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        DeviceCamera.picture = jpeg.toByteArray();
        PageCommands.finishLoading(app.start(PageCommands.STAND_IN_REPLIES));
        container = app.activity.findViewById(R.id.flScannerSmartphone);
    }

    /** The page opens the scanner; its animation runs, its page loads and the preview's surface appears. */
    private SGWebView openScanner(String params) throws Exception {
        PageCommands.sgcmd(app.page, "{'c':'openScanner','p':{'src':'" + app.url("scanner.html") + "'," + params + "}}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The scanner page is the web view in the container that has loaded a URL.
        SGWebView scannerPage = PageCommands.find(container, SGWebView.class, webView -> shadowOf(webView).getLastLoadedUrl() != null);
        PageCommands.finishLoading(scannerPage);
        SurfaceView surface = (SurfaceView) PageCommands.find(container, SGCameraPreview.class).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // Robolectric does not create the surface on its own, so the test calls every registered
        // surfaceCreated callback to let the preview use it.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return scannerPage;
    }

    private static void grantCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    // Prefixes each event list with its name, so one assertion covers several events and a failure
    // shows which one differs.
    private static List<String> events(SGWebView page, String... names) {
        List<String> found = new ArrayList<>();
        for (String name : names) {
            found.add(name + PageCommands.events(page, name));
        }
        return found;
    }

    @Test
    public void openScannerShowsThePreviewUnderItsPageAndCloseScannerClosesIt() throws Exception {
        SGWebView scannerPage = openScanner("'eventParams':{'title':'Scan'}");
        assertEquals(View.VISIBLE, container.getVisibility());
        SGCameraPreview preview = PageCommands.find(container, SGCameraPreview.class);
        ViewGroup root = (ViewGroup) preview.getParent();
        // The preview must come earlier in its parent than the scanner page, so it is drawn
        // beneath the page.
        assertTrue("preview under the page", root.indexOfChild(preview) < root.indexOfChild(scannerPage));
        assertEquals(app.url("scanner.html"), shadowOf(scannerPage).getLastLoadedUrl());
        assertEquals(Manifest.permission.CAMERA, shadowOf(app.activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(2, shadowOf(app.activity).getLastRequestedPermission().requestCode);
        // The camera opens only once the CAMERA answer for request code 2 arrives.
        assertNull("no camera before the answer", DeviceCamera.opened);

        grantCamera();
        app.activity.onRequestPermissionsResult(2, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(shadowOf(DeviceCamera.opened).isPreviewing());
        // The scanner page receives the eventParams as updateTemplateContent, then the appear
        // events, each with argument 1.
        assertEquals(Arrays.asList("updateTemplateContent[[{\"title\":\"Scan\"}]]", "viewWillAppear[[1]]", "viewDidAppear[[1]]"),
                events(scannerPage, "updateTemplateContent", "viewWillAppear", "viewDidAppear"));

        PageCommands.sgcmd(app.page, "{'c':'closeScanner','p':{}}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(0, container.getChildCount());
        assertTrue(shadowOf(DeviceCamera.opened).isReleased());
        assertEquals(Arrays.asList("viewWillDisappear[[1]]", "viewDidDisappear[[1]]"), events(scannerPage, "viewWillDisappear", "viewDidDisappear"));
    }

    @Test
    public void startAndStopScannerResumeAndPauseTheCameraFlashlightModeSwitchesTheTorchAndBackCloses() throws Exception {
        grantCamera();
        SGWebView scannerPage = openScanner("'modes':{}");
        Camera first = DeviceCamera.opened;
        // Flash modes are set on the opened camera; setFlashlightMode on selects torch and off
        // selects off.
        shadowOf(first.getParameters()).setSupportedFlashModes("off", "torch");
        PageCommands.sgcmd(scannerPage, "{'c':'setFlashlightMode','p':{'mode':'on'}}");
        assertEquals("torch", first.getParameters().getFlashMode());
        PageCommands.sgcmd(scannerPage, "{'c':'setFlashlightMode','p':{'mode':'off'}}");
        assertEquals("off", first.getParameters().getFlashMode());

        // stopScanner releases the camera and startScanner opens another, so first is stale from
        // here on.
        PageCommands.sgcmd(scannerPage, "{'c':'stopScanner','p':{}}");
        assertTrue(shadowOf(first).isReleased());
        PageCommands.sgcmd(scannerPage, "{'c':'startScanner','p':{}}");
        assertNotSame(first, DeviceCamera.opened);
        assertTrue(shadowOf(DeviceCamera.opened).isPreviewing());

        // Back closes the scanner without finishing the activity.
        app.activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, container.getVisibility());
        assertFalse(app.activity.isFinishing());
        assertTrue(shadowOf(DeviceCamera.opened).isReleased());
    }

    /** A preview frame (NV21) showing the code, black on white, in its middle; none for a null format. */
    private static byte[] frame(BarcodeFormat format, String code) throws Exception {
        Camera.Size size = DeviceCamera.opened.getParameters().getPreviewSize();
        // Full-size luma plane plus half as many chroma bytes: a 640x480 preview needs 640*480*3/2
        // = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 0xff);
        // Luma 0xff with chroma 0x80, the neutral value, gives an empty frame; the code's dark
        // modules then set single luma bytes to 0.
        Arrays.fill(frame, size.width * size.height, frame.length, (byte) 0x80);
        if (format != null) {
            // 300x300 for QR and 300x120 for linear codes; the preview must be at least that large
            // for the writes below to stay in range.
            BitMatrix matrix = new MultiFormatWriter().encode(code, format, 300, format == BarcodeFormat.QR_CODE ? 300 : 120);
            // Centres the matrix; for example, a 640x480 preview and a 300x300 matrix give left
            // 170 and top 90.
            int left = (size.width - matrix.getWidth()) / 2;
            int top = (size.height - matrix.getHeight()) / 2;
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    if (matrix.get(x, y)) {
                        frame[(top + y) * size.width + left + x] = 0;
                    }
                }
            }
        }
        return frame;
    }

    /** The camera delivers the frame; returns once the scanner has handed its buffer back. */
    private static void show(byte[] frame) {
        shadowOf(DeviceCamera.opened).invokePreviewCallback(frame);
        // Polls up to 10000 ms for this same array among the returned buffers, copying the list
        // before each check. Idling afterwards lets any resulting event reach the page.
        assertTrue("frame processed", AppStart.runUntil(
                () -> new ArrayList<>(shadowOf(DeviceCamera.opened).getAddedCallbackBuffers()).contains(frame), 10000));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aFrameWithABarcodeGivesThePageOneScannerDidScanPerNewCode() throws Exception {
        grantCamera();
        SGWebView scannerPage = openScanner("'modes':{}");
        // The same QR code twice yields one event and the blank frame none; each later new code
        // yields one, three events in all. Slashes in the code appear escaped in the JSON.
        show(frame(BarcodeFormat.QR_CODE, "https://shop.example/p/42"));
        show(frame(BarcodeFormat.QR_CODE, "https://shop.example/p/42"));
        show(frame(null, null));
        show(frame(BarcodeFormat.EAN_13, "5901234123457"));
        show(frame(BarcodeFormat.CODE_128, "SG-2015-X"));
        assertEquals("[[{\"format\":\"QR_CODE\",\"code\":\"https:\\/\\/shop.example\\/p\\/42\"}], "
                        + "[{\"format\":\"EAN_13\",\"code\":\"5901234123457\"}], "
                        + "[{\"format\":\"CODE_128\",\"code\":\"SG-2015-X\"}]]",
                PageCommands.events(scannerPage, "scannerDidScan").toString());
    }

    @Test
    public void scannerCaptureImageAnswersWithThePictureAtTheAskedSize() throws Exception {
        grantCamera();
        SGWebView scannerPage = openScanner("'modes':{'imageCapturing':'on'}");
        PageCommands.sgcmd(scannerPage, "{'c':'scannerCaptureImage','p':{'requestId':'r1','width':120,'height':160,'format':'JPG'}}");
        shadowOf(Looper.getMainLooper()).idle();
        // The answer echoes the request id and format, and carries the picture as base64; the MIME
        // decoder also accepts line breaks in it.
        JSONObject answer = PageCommands.events(scannerPage, "scannerDidCaptureImage").get(0).getJSONObject(0);
        assertEquals("r1", answer.getString("requestId"));
        assertEquals("JPG", answer.getString("format"));
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(answer.getString("imageData"))));
        assertEquals(120, image.getWidth());
        assertEquals(160, image.getHeight());
    }

    @Test
    public void withRecognitionOffAndCapturingNotOnTheScannerAnswersNothing() throws Exception {
        grantCamera();
        // Recognition is off and imageCapturing is not on, so neither the QR frame nor the capture
        // request produces an event.
        SGWebView scannerPage = openScanner("'modes':{'barcodeRecognition':'off'}");
        show(frame(BarcodeFormat.QR_CODE, "https://shop.example/p/42"));
        PageCommands.sgcmd(scannerPage, "{'c':'scannerCaptureImage','p':{'requestId':'r1','width':120,'height':160}}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("scannerDidScan[]", "scannerDidCaptureImage[]"), events(scannerPage, "scannerDidScan", "scannerDidCaptureImage"));
    }
}
