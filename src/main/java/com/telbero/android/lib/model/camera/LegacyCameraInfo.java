/*
 * Lists cameras through the older android.hardware.Camera API, in the same JSON shape that
 * Camera2Info produces. Each camera is opened by index, queried for its facing, its current
 * picture size and its flash modes, and released before its JSON object is built. A JSONException
 * or RuntimeException stops the loop, prints the stack trace and returns the cameras polled so
 * far.
 */
package com.telbero.android.lib.model.camera;

import android.hardware.Camera;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.telbero.android.lib.ui.HtmlPatterns;

public class LegacyCameraInfo implements HtmlPatterns {

  /**
   * Polls the number of available cameras and supported capabilities.
   *
   * @return A JSONArray describing each camera
   */
  public static JSONArray getCameras() {
    JSONArray camerasJson = new JSONArray();
    try {
      // n is read once before the loop, so the camera count is fixed for the whole poll.
      for (int cameraId = 0, n = Camera.getNumberOfCameras(); cameraId < n; cameraId++) {
        final Camera camera = Camera.open(cameraId);
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);

        // This is the picture size in the camera's current parameters, not a search over the
        // supported sizes.
        Camera.Size maxPictureSize = camera.getParameters().getPictureSize();
        boolean hasFlash = supportsFlash(camera);
        int maxWidth = maxPictureSize.width;
        int maxHeight = maxPictureSize.height;
        // Any facing other than front is reported as "back".
        String facingString = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
            ? "front" : "back";
        // The camera is released before the next index is opened; only the copied values are used
        // after this point.
        camera.release();
        JSONObject cameraJson = new JSONObject();
        cameraJson.put("type", facingString);
        cameraJson.put("light", hasFlash);
        cameraJson.put("resolutionX", maxWidth);
        cameraJson.put("resolutionY", maxHeight);
        cameraJson.put("video", true);
        camerasJson.put(cameraJson);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    } catch (RuntimeException e) {
      // Camera.open throws while another app holds the camera or camera access is disabled; the
      // cameras polled so far are returned.
      e.printStackTrace();
    }
    return camerasJson;
  }

  /**
   * Returns true only when FLASH_MODE_ON is among the supported modes. A null mode list, which the
   * Camera API uses when there is no flash, gives false.
   */
  private static boolean supportsFlash(Camera camera) {
    boolean supportsFlash = false;
    List<String> supportedFlashModes = camera.getParameters().getSupportedFlashModes();
    if (supportedFlashModes != null) {
      for (String mode : supportedFlashModes) {
        if (Camera.Parameters.FLASH_MODE_ON.equals(mode)) {
          supportsFlash = true;
          break;
        }
      }
    }
    return supportsFlash;
  }

}
