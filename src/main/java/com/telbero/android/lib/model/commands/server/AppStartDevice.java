/*
 * Holds the device description for the appStart payload: model, type, carrier, language,
 * advertising id, nested screen and OS objects and the camera list. Gson writes these private
 * fields under their own names.
 */
package com.telbero.android.lib.model.commands.server;

import java.util.LinkedList;

class AppStartDevice {
    // transient so the owning command is not serialized into the payload
    final transient SGappStart appStart;
    private String model;
    private String type;
    private String carrier;
    private String locale;
    private String advertisingId;
    private AppStartScreen screen;
    private AppStartOs os;
    private LinkedList<AppStartCamera> cameras;

    public AppStartDevice(SGappStart appStart, String model, AppStartScreen screen, AppStartOs os,
            String type, String carrier, String locale, LinkedList cameraInformation,
            String advertisingId) {
        this.appStart = appStart;
        this.model = model;
        this.screen = screen;
        this.os = os;
        this.type = type;
        this.carrier = carrier;
        this.locale = locale;
        // Keeps the caller's list itself rather than a copy; SGappStart passes its mCameraList
        // here.
        this.cameras = cameraInformation;
        this.advertisingId = advertisingId;
    }
}
