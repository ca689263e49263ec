package com.telbero.android.lib.core.a;

/**
 * Enum representing the different content types used for the response.
 */
public enum ContentType {

    /**
     * The constant order is the ordinal order, so reordering changes any stored or compared
     * ordinals.
     */
    SG_STRING_CONTENT_TYPE_HTML,
    SG_STRING_CONTENT_TYPE_CSS,
    SG_STRING_CONTENT_TYPE_JAVASCRIPT

}
