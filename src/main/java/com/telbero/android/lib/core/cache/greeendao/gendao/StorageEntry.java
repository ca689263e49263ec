/*
 * Holds one key/value pair with its creation and expiry times as plain longs; getKey satisfies
 * Keyed with the storage key itself. The no-arg constructor leaves both strings null and both
 * times 0, and the setters let fields be filled one at a time.
 */
package com.telbero.android.lib.core.cache.greeendao.gendao;

/**
 * Key/value entry with creation and expiry times.
 */
public class StorageEntry implements Keyed {

    private String key;
    private String value;
    private long createdAt;
    private long expiresAt;

    public StorageEntry() {
    }

    /**
     * Values are stored as given; nothing checks that expiresAt comes after createdAt.
     */
    public StorageEntry(String key, String value, long createdAt, long expiresAt) {
        this.key = key;
        this.value = value;
        this.createdAt = createdAt;
        this.expiresAt = expiresAt;
    }

    @Override
    public String getKey() {
        return key;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setExpiresAt(long expiresAt) {
        this.expiresAt = expiresAt;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public long getExpiresAt() {
        return expiresAt;
    }
}
