package com.telbero.android.lib.model.commands.server;

/**
 * The operating system block of the appStart device.
 */
class AppStartOs {
    // transient so the owning command is not serialized into the payload
    final transient SGappStart appStart;
    private String platform;
    private String osVersion;
    private String sdkVersion;

    /**
     * The values are sent as given, and each field name is its key in the payload.
     */
    public AppStartOs(SGappStart appStart, String platform, String osVersion, String sdkVersion) {
        this.appStart = appStart;
        this.platform = platform;
        this.osVersion = osVersion;
        this.sdkVersion = sdkVersion;
    }
}
