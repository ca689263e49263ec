package com.telbero.android.lib.core.a;

import com.telbero.android.lib.core.cache.CacheEntry;
import com.telbero.android.lib.core.cache.CacheInfo;
import com.telbero.android.lib.core.cache.CachedBody;
import com.telbero.android.lib.core.cache.CachedResource;
import com.telbero.android.lib.core.cache.WebStorageEntry;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

/**
 * Interface for cache store.
 */
public interface CacheStore {

    /**
     * Removes every localized string.
     */
    public void clearStringResources();

    public void removeWebStorageItem(String name);

    /**
     * Removes the variable of that name from every context.
     */
    public void removeVariable(String name);

    /**
     * Returns the variable stored under a name in a context, or null.
     */
    public CacheEntry getVariable(String name, String context);

    /**
     * Stores several variables, each replacing one of the same name and context.
     */
    public void putVariables(List<CacheEntry> variables);

    /**
     * Removes the pages and data responses of the given ids, the web storage items and resources
     * of the given keys, and the pages and data responses of the given buckets.
     */
    public void removeEntries(List<String> keys, List<String> buckets);

    /**
     * Returns the live cached resource under a cache key, or null.
     */
    public CachedBody getResource(String cacheKey);

    /**
     * Stores a page under its key, "sg_page:" and the page id.
     */
    public void putPage(String key, CacheInfo page);

    public CacheInfo getPage(String key);

    /**
     * Opens the body of the live cached resource under a cache key, or returns null.
     */
    public InputStream openStream(String cacheKey);

    /**
     * Stores a variable, replacing one of the same name and context.
     */
    public void putVariable(CacheEntry variable);

    /**
     * Returns the stored string of a string id in a localization, or null.
     */
    public String getLocalizedString(String stringId, String localization);

    /**
     * Returns the live web storage item stored under a name, labelled with the serial of the page's
     * request and its age in seconds, or null.
     */
    public WebStorageEntry getWebStorageItem(String name, String serial);

    public void putWebStorageItem(String name, WebStorageEntry item);

    /**
     * Stores a data response under its key, "sg_data:" and the request id.
     */
    public void putDataResponse(String key, CachedResource response);

    public CachedResource getDataResponse(String key);

    /**
     * Removes the page of a page id, adding the "sg_page:" prefix itself.
     */
    public void removePage(String pageId);

    public void putResource(String cacheKey, CachedBody body);

    /**
     * Returns the variables of a context, name to value; a null context gives those of every
     * context.
     */
    public HashMap<String, String> getVariables(String context);

    /**
     * Removes the expired entries; web storage items stored without expiry stay.
     */
    public void purgeExpired();

    /**
     * Removes every cached entry and file, and the variables too when includeVariables is set.
     */
    public void clearAll(boolean includeVariables);
}
