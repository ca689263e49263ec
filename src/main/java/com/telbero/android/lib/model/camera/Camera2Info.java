/*
 * Lists the device's cameras through the camera2 CameraManager as a JSON array, one object per
 * camera with type, light, resolutionX, resolutionY and video. Flash comes from
 * FLASH_INFO_AVAILABLE and resolution from the sensor's pixel array size. On a JSONException or
 * CameraAccessException the stack trace is printed and the cameras gathered so far are returned.
 */
package com.telbero.android.lib.model.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.util.Size;

import com.telbero.android.app.SGAbstractApplication;
import com.telbero.android.lib.ui.HtmlPatterns;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Camera2Info implements HtmlPatterns {

  /**
   * Polls the number of available cameras and supported capabilities.
   *
   * @return A JSONArray describing each camera
   */
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public static JSONArray getCameras() {
    // Created outside the try so that a partial list is still returned after an exception.
    JSONArray camerasJson = new JSONArray();
    try {
      //using android.hardware.camera2 requires Lollipop
      CameraManager manager = (CameraManager) SGAbstractApplication.getAppContext()
          .getSystemService(Context.CAMERA_SERVICE);
      final String[] cameraIds = manager.getCameraIdList();
      for (String cameraId : cameraIds) {
        CameraCharacteristics cameraCharacteristics = manager.getCameraCharacteristics(cameraId);
        if (cameraCharacteristics != null) {
          // Any facing other than back, including external lenses, is reported as "front".
          boolean isBackFacing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING)
              == CameraCharacteristics.LENS_FACING_BACK;
          boolean hasFlash = cameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
          Size size = cameraCharacteristics.get(
              CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE);

          String facingString = isBackFacing ? "back" : "front";

          JSONObject cameraJson = new JSONObject();
          cameraJson.put("type", facingString);
          cameraJson.put("light", hasFlash);
          // The resolution is the full sensor pixel array, not a chosen output size.
          cameraJson.put("resolutionX", size.getWidth());
          cameraJson.put("resolutionY", size.getHeight());
          // "video" is true for every camera; nothing here checks video support.
          cameraJson.put("video", true);
          camerasJson.put(cameraJson);
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    } catch (CameraAccessException e) {
      e.printStackTrace();
    }
    return camerasJson;
  }

}
