package com.telbero.android.lib.core.cache.greeendao.gendao;

/**
 * Cached page, a row of PAGE: cache key, base url, the path of the file holding the content,
 * bucket and expiry time. It keeps no serial or status.
 */
public class PageEntry implements Keyed {

    private String url;
    private String mimeType;
    private String key;
    private String body;
    /**
     * Primitive, so an entry built with the no-arg constructor has timestamp 0.
     */
    private long timestamp;

    public PageEntry() {
    }


    public PageEntry(String url, String mimeType, String key, String body, long timestamp) {
        this.url = url;
        this.mimeType = mimeType;
        this.key = key;
        this.body = body;
        this.timestamp = timestamp;
    }

    public String getUrl() {
        return url;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getBody() {
        return body;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public long getTimestamp() {
        return timestamp;
    }

}
