package com.telbero.android.lib.model.commands.server;

/**
 * One camera of the appStart device, under the keys the camera information is stored with.
 */
class AppStartCamera {
    // transient so the owning command is not serialized into the payload
    final transient SGappStart appStart;
    /**
     * Field names are the JSON keys, so renaming one changes the key in the payload.
     */
    private boolean light;
    private int resolutionX;
    private int resolutionY;
    private String type;
    private boolean video;

    public AppStartCamera(SGappStart appStart, boolean light, int resolutionX, int resolutionY,
            String type, boolean video) {
        // appStart is only a back reference and is never written.
        this.appStart = appStart;
        this.light = light;
        this.resolutionX = resolutionX;
        this.resolutionY = resolutionY;
        this.type = type;
        this.video = video;
    }
}
