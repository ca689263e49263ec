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

    public void trim();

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
     * The two lists are read as parallel source and target urls.
     */
    public void moveEntries(List<String> sourceUrls, List<String> targetUrls);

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
     * The result depends on the content type as well as the url.
     */
    public String resolvePath(String url, String contentType);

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

    public void clear();

    /**
     * Turns the store on or off as a whole.
     */
    public void setEnabled(boolean status);
}
