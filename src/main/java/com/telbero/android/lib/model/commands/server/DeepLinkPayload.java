package com.telbero.android.lib.model.commands.server;

/**
 * The body of an "openDeepLink" command; only linkId, parameters and linkSerial are serialized.
 */
class DeepLinkPayload {
    // transient so the owning command is not serialized into the payload
    final transient SGopenDeepLink deepLink;
    private String linkId;
    private String parameters;
    private int linkSerial;

    public DeepLinkPayload(SGopenDeepLink deepLink, String id, String params, int counter) {
        this.deepLink = deepLink;
        this.linkId = id;
        this.parameters = params;
        this.linkSerial = counter;
    }
}
