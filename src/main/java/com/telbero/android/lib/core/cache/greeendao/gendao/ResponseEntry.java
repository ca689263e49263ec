package com.telbero.android.lib.core.cache.greeendao.gendao;

/**
 * Cached data response, a row of DATA_RESPONSE: cache key, serial, body content type, the path of
 * the file holding the body, bucket, status and expiry time.
 */
public class ResponseEntry implements Keyed {

    private String url;
    private String etag;
    private String mimeType;

    private String key;
    private String body;

    /**
     * Boxed so a missing status code can stay null; timestamp is a primitive and defaults to 0.
     */
    private Integer statusCode;
    private long timestamp;

    public ResponseEntry() {
    }

    /**
     * Fields are assigned as given; nothing is checked or defaulted.
     */
    public ResponseEntry(
            String url, String etag, String mimeType, String key, String body, Integer statusCode,
            long timestamp) {
        this.url = url;
        this.etag = etag;
        this.mimeType = mimeType;
        this.key = key;
        this.body = body;
        this.statusCode = statusCode;
        this.timestamp = timestamp;
    }

    public String getUrl() {
        return url;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getEtag() {
        return etag;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    @Override
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public Integer getStatusCode() {
        return statusCode;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
