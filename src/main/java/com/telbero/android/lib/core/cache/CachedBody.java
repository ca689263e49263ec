package com.telbero.android.lib.core.cache;

public class CachedBody {

    public byte[] bytes;
    public long timestamp;

    public CachedBody() {
    }

    /**
     * The array is kept as given, not copied.
     */
    public CachedBody(final byte[] bytes, final long timestamp) {
        this.bytes = bytes;
        this.timestamp = timestamp;
    }

}
