package com.telbero.android.lib.core.cache.greeendao.gendao;

/**
 * Cached resource, a row of RESOURCE: cache key, expiry time and the path of the file holding the
 * body.
 */
public class ResourceEntry implements Keyed {


    private String url;
    /**
     * Defaults to 0 when the no-arg constructor is used.
     */
    private long timestamp;
    private String key;

    public ResourceEntry() {
    }

    public ResourceEntry(
            String url, long timestamp, String key) {
        super();
        this.url = url;
        this.timestamp = timestamp;
        this.key = key;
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

    public long getTimestamp() {
        return timestamp;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }
}
