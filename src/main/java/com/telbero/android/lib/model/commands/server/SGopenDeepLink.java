/*
 * Sends the openDeepLink command with a link id, its parameter string and a serial number.
 * DeepLinkPayload marks its back-reference to this command transient, so the payload contributes
 * only those three values.
 */
package com.telbero.android.lib.model.commands.server;

import com.telbero.android.lib.model.commands.SGServerCommand;

public class SGopenDeepLink extends SGServerCommand {
    private String linkId;
    private String parameters;
    private int linkSerial;

    public SGopenDeepLink(String linkId, String parameters, int counter) {
        this.linkId = linkId;
        this.parameters = parameters;
        this.linkSerial = counter;
        createAndSetParameters();
    }

    private void createAndSetParameters() {
        DeepLinkPayload params = new DeepLinkPayload(this, linkId, parameters, linkSerial);
        super.setParametersForCompleteJson("openDeepLink", params);
    }
}
