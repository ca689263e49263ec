/*
 * Sends the openScanResult command with a scan's type and content, both passed unchanged into a
 * ScanResultPayload and serialized later by the base class.
 */
package com.telbero.android.lib.model.commands.server;

import com.telbero.android.lib.model.commands.SGServerCommand;
import com.telbero.android.lib.ui.ServerCommand;

public class SGopenScanResult extends SGServerCommand implements ServerCommand {
    private String mType;
    private String mContent;

    public SGopenScanResult(String type, String content) {
        mType = type;
        mContent = content;
        createAndSetParameters();
    }

    private void createAndSetParameters() {
        ScanResultPayload payloadParams = new ScanResultPayload(this, mType, mContent);
        super.setParametersForCompleteJson("openScanResult", payloadParams);
    }
}
