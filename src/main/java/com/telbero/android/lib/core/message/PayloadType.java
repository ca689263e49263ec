package com.telbero.android.lib.core.message;

/**
 * Payload format of the stream connection
 */
public enum PayloadType {
    /**
     * Default when the content type is missing or unrecognised.
     */
    JSON,
    MSGPACK,
}
