/*
 * Wraps a data request for a page in the dataRequest command. The serial id, page id, body and
 * body content type go into a DataRequestPayload, which the base class serializes when
 * toJsonObject is called.
 */
package com.telbero.android.lib.model.commands.server;

import com.telbero.android.lib.model.commands.SGServerCommand;
import com.telbero.android.lib.ui.ServerCommand;

public class SGdataRequest extends SGServerCommand implements ServerCommand {
    private String mSerial;
    private String mPageId;
    private String mBody;
    private String mBodyContentType;

    public SGdataRequest(String serialId, String pageId, String body, String bodyContentType) {
        mSerial = serialId;
        mPageId = pageId;
        mBody = body;
        mBodyContentType = bodyContentType;
        createAndSetParameters();
    }

    private void createAndSetParameters() {
        DataRequestPayload payloadParams =
                new DataRequestPayload(this, mSerial, mPageId, mBody, mBodyContentType);
        super.setParametersForCompleteJson("dataRequest", payloadParams);
    }
}
