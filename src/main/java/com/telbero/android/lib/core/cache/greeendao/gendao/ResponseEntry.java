package com.telbero.android.lib.core.cache.greeendao.gendao;

/**
 * Cached page, a row of PAGE: cache key, base url, the path of the file holding the content,
 * bucket and expiry time. It keeps no serial or status.
 */
public class ResponseEntry implements Keyed {

    private String cacheKey;
    private String baseUrl;
    private String key;
    private String bucket;
    /**
     * Primitive, so an entry built with the no-arg constructor has validUntil 0.
     */
    private long validUntil;

    public ResponseEntry() {
    }


    public ResponseEntry(String cacheKey, String baseUrl, String key, String bucket, long validUntil) {
        this.cacheKey = cacheKey;
        this.baseUrl = baseUrl;
        this.key = key;
        this.bucket = bucket;
        this.validUntil = validUntil;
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

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getBucket() {
        return bucket;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public long getValidUntil() {
        return validUntil;
    }

}
