/*
 * Builds the appStart command from device facts gathered at construction: screen size and density,
 * OS and SDK, carrier, model, device type, language, advertising id, camera capabilities and a
 * cached auto-login key. The constructor stores the caller's keys and immediately calls
 * createAndSetParameters. That method nests AppStartScreen and AppStartOs inside AppStartDevice,
 * nests the device inside AppStartPayload, and hands the result to the base class under the action
 * appStart. Camera data is read from the cache store when present; otherwise it is queried from
 * the camera API and written to the cache for later starts.
 */
package com.telbero.android.lib.model.commands.server;

import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import com.telbero.android.app.ControllerRegistry;
import com.telbero.android.lib.core.cache.CacheEntry;
import com.telbero.android.lib.core.a.CacheStore;
import com.telbero.android.lib.model.camera.Camera2Info;
import com.telbero.android.lib.model.camera.LegacyCameraInfo;
import com.telbero.android.lib.model.commands.SGServerCommand;
import com.telbero.android.lib.ui.ServerCommand;
import com.telbero.android.lib.util.DeviceInfo;
import com.telbero.android.lib.view.SGActivityAbstract;

import java.util.LinkedList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SGappStart extends SGServerCommand implements ServerCommand {
    private String TAG = this.getClass().getSimpleName();
    private String mApiKey;
    private String mAppIdentifier;
    private String mAppVersion;
    private String mCodeBase;
    private String mAdvertisingId;
    /**
     * Filled by createCameraInformationFromJSONArray and passed by reference into AppStartDevice;
     * nothing clears it, so each getCameraInformation call appends another set of entries.
     */
    private LinkedList<AppStartCamera> mCameraList = new LinkedList<>();

    public SGappStart(String apiKey, String appIdentifier, String appVersion, String codeBase,
            String advertisingId) {
        mApiKey = apiKey;
        mAppIdentifier = appIdentifier;
        mAppVersion = appVersion;
        mCodeBase = codeBase;
        mAdvertisingId = advertisingId;
        createAndSetParameters();
    }

    private void createAndSetParameters() {
        int densityDpi = DeviceInfo.getDensityDpi();
        int screenWidth = DeviceInfo.getScreenWidth();
        int screenHeight = DeviceInfo.getScreenHeight();
        String platform = DeviceInfo.getPlatformName();
        String osVersion = DeviceInfo.getOsRelease();
        String sdkVersion = DeviceInfo.getSdkVersion();
        String carrier = DeviceInfo.getCarrierName();

        getCameraInformation();

        AppStartScreen appStartScreen =
                new AppStartScreen(this, screenWidth, screenHeight, densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
        AppStartOs appStartOs = new AppStartOs(this, platform, osVersion, sdkVersion);
        AppStartDevice appStartDevice =
                new AppStartDevice(this, Build.MODEL, appStartScreen, appStartOs, SGActivityAbstract.getDeviceType(), carrier,
                        Locale.getDefault().getLanguage(), mCameraList, mAdvertisingId);
        AppStartPayload payloadParams =
                new AppStartPayload(this, mApiKey, mAppIdentifier, mAppVersion, mCodeBase, appStartDevice,
                        getAutologinKey());
        super.setParametersForCompleteJson("appStart", payloadParams);
    }

    /**
     * Create the new camera information objects for the list.
     */
    protected void createCameraInformationFromJSONArray(JSONArray cameraList) {
        if (cameraList != null) {
            try {
                // Every entry must have light, resolutionX, resolutionY, video and type. The first
                // entry that lacks one, or holds the wrong kind of value, throws and ends the
                // loop: earlier cameras stay in the list and the rest are dropped.
                for (int i = 0; i < cameraList.length(); i++) {
                    JSONObject cameraInfo = cameraList.getJSONObject(i);
                    boolean flash = cameraInfo.getBoolean("light");
                    int resolutionX = cameraInfo.getInt("resolutionX");
                    int resolutionY = cameraInfo.getInt("resolutionY");
                    boolean video = cameraInfo.getBoolean("video");
                    String type = cameraInfo.getString("type");

                    AppStartCamera camera =
                            new AppStartCamera(this, flash, resolutionX, resolutionY, type, video);
                    mCameraList.add(camera);
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        } else {
            Log.w(TAG, "createCameraInformation()/no cameraInformation available.");
        }
    }

    /**
     * Get the auto login key from the database.
     *
     * @return The auto login key.
     */
    public String getAutologinKey() {
        String autoLoginKey = null;
        CacheStore cacheController = ControllerRegistry.getCacheStore();
        CacheEntry dbEntry = cacheController.getVariable("autoLoginKey", "appStart");

        // A missing entry, a null value or the literal text null all yield null, and that null is
        // what createAndSetParameters passes into AppStartPayload.
        if (dbEntry != null && dbEntry.value != null && !dbEntry.value.equals("null")) {
            autoLoginKey = dbEntry.value;
        }
        return autoLoginKey;
    }

    protected void getCameraInformation() {
        CacheStore cacheController = ControllerRegistry.getCacheStore();
        String context = "cameraContext";
        String variable = "cameraInformation";
        CacheEntry dbEntry = cacheController.getVariable(variable, context);
        String cameraData;

        // A cached entry is parsed without querying the cameras again; a malformed string prints
        // the exception and adds no cameras.
        if (dbEntry != null) {
            Log.v(TAG, "getSavedCameraInformation()/information is read from database/cache.");
            cameraData = dbEntry.value;

            try {
                JSONArray cameraArr = new JSONArray(cameraData);
                createCameraInformationFromJSONArray(cameraArr);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }

        } else {
            Log.v(TAG, "getSavedCameraInformation()/save camera information in database.");
            // Lollipop and newer use Camera2Info, older releases use LegacyCameraInfo. The
            // resulting array is stored as text under cameraContext and cameraInformation, so the
            // next start takes the cached branch.
            JSONArray cameraArr =
                    (DeviceInfo.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP))
                            ? Camera2Info.getCameras() : LegacyCameraInfo.getCameras();
            dbEntry = new CacheEntry(cameraArr.toString(), context, variable);
            cacheController.putVariable(dbEntry);
            createCameraInformationFromJSONArray(cameraArr);
        }
    }
}
