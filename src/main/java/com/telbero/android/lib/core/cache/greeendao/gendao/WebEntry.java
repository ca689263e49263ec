package com.telbero.android.lib.core.cache.greeendao.gendao;

/**
 * Cached resource, a row of RESOURCE: cache key, expiry time and the path of the file holding the
 * body.
 */
public class WebEntry implements Keyed {


    private String cacheKey;
    /**
     * Defaults to 0 when the no-arg constructor is used.
     */
    private long validUntil;
    private String key;

    public WebEntry() {
    }

    public WebEntry(
            String cacheKey, long validUntil, String key) {
        super();
        this.cacheKey = cacheKey;
        this.validUntil = validUntil;
        this.key = key;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public void setValidUntil(long validUntil) {
        this.validUntil = validUntil;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public long getValidUntil() {
        return validUntil;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }
}
