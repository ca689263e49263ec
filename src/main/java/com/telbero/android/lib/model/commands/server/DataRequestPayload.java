package com.telbero.android.lib.model.commands.server;

/**
 * The body of a "dataRequest" command; the answer (dataResponse) carries the same serial back.
 */
class DataRequestPayload {
    // transient so the owning command is not serialized into the payload
    final transient SGdataRequest dataRequest;
    /**
     * The answer carries this serial back, which is how a response is matched to its request.
     */
    private String serial;
    private String pageId;
    private String body;
    private String bodyContentType;

    public DataRequestPayload(SGdataRequest dataRequest, String serial, String pageId, String body,
            String bodyContentType) {
        this.dataRequest = dataRequest;
        this.serial = serial;
        this.pageId = pageId;
        // body is sent as one string, and bodyContentType says how to read it.
        this.body = body;
        this.bodyContentType = bodyContentType;
    }
}
