package com.telbero.android.lib.core.cache.greeendao.gendao;

/**
 * Cached data response, a row of DATA_RESPONSE: cache key, serial, body content type, the path of
 * the file holding the body, bucket, status and expiry time.
 */
public class PageEntry implements Keyed {

    private String cacheKey;
    private String serial;
    private String bodyContentType;

    private String key;
    private String bucket;

    /**
     * Boxed so a missing status code can stay null; validUntil is a primitive and defaults to 0.
     */
    private Integer statusCode;
    private long validUntil;

    public PageEntry() {
    }

    /**
     * Fields are assigned as given; nothing is checked or defaulted.
     */
    public PageEntry(
            String cacheKey, String serial, String bodyContentType, String key, String bucket, Integer statusCode,
            long validUntil) {
        this.cacheKey = cacheKey;
        this.serial = serial;
        this.bodyContentType = bodyContentType;
        this.key = key;
        this.bucket = bucket;
        this.statusCode = statusCode;
        this.validUntil = validUntil;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public void setValidUntil(long validUntil) {
        this.validUntil = validUntil;
    }

    public void setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getBodyContentType() {
        return bodyContentType;
    }

    public void setBodyContentType(String bodyContentType) {
        this.bodyContentType = bodyContentType;
    }

    @Override
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public Integer getStatusCode() {
        return statusCode;
    }

    public long getValidUntil() {
        return validUntil;
    }
}
