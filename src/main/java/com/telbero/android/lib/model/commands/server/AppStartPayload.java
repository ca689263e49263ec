package com.telbero.android.lib.model.commands.server;

/**
 * The body of the "appStart" command; Gson serializes its non-transient fields using these field
 * names.
 */
class AppStartPayload {
    // transient so the owning command is not serialized into the payload
    final transient SGappStart appStart;
    /**
     * Field names are the JSON keys of the request, so renaming one changes what is sent.
     */
    private String apiKey;
    private String appIdentifier;
    private String appVersion;
    private String codeBase;
    /**
     * Written as a nested JSON object under "device"; its own back reference is left out.
     */
    private AppStartDevice device;
    private String autoLoginKey;

    public AppStartPayload(SGappStart appStart, String apiKey, String appIdentifier,
            String appVersion, String codeBase, AppStartDevice device, String autoLoginKey) {
        this.appStart = appStart;
        this.apiKey = apiKey;
        this.appIdentifier = appIdentifier;
        this.appVersion = appVersion;
        this.codeBase = codeBase;
        this.device = device;
        this.autoLoginKey = autoLoginKey;
    }
}
