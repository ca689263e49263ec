package com.telbero.android.lib.model.commands.server;

/**
 * The body of an "openScanResult" command.
 */
class ScanResultPayload {
    // transient so the owning command is not serialized into the payload
    final transient SGopenScanResult scanResult;
    private String type;
    private String content;

    /**
     * Serializes as {"type": ..., "content": ...}; the back reference is left out.
     */
    public ScanResultPayload(SGopenScanResult scanResult, String type, String content) {
        this.scanResult = scanResult;
        this.type = type;
        this.content = content;
    }
}
