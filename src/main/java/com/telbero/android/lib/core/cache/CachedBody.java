/*
 * Plain holder pairing a cached body's raw bytes with its expiry value; the fields are public and
 * unchecked.
 */
package com.telbero.android.lib.core.cache;

public class CachedBody {

    public byte[] bytes;
    public long expiresAt;

    public CachedBody() {
    }

    public CachedBody(final byte[] bytes, final long expiresAt) {
        this.bytes = bytes;
        this.expiresAt = expiresAt;
    }

}
