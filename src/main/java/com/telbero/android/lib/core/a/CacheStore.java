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

    public void evict(String path);

    public void purge(String path);

    /**
     * Returns the entry for a cache id and url pair.
     */
    public CacheEntry getListener(String cacheId, String url);

    public void addListeners(List<CacheEntry> entries);

    /**
     * The two lists are read as parallel source and target urls.
     */
    public void moveEntries(List<String> sourceUrls, List<String> targetUrls);

    public CachedBody getCacheEntry(String url);

    public void putInfo(String url, CacheInfo cacheInfo);

    public CacheInfo getInfo(String url);

    public InputStream openStream(String path);

    public void addListener(CacheEntry listener);

    /**
     * The result depends on the content type as well as the url.
     */
    public String resolvePath(String url, String contentType);

    /**
     * Entries are keyed by website and then by url.
     */
    public WebStorageEntry findCacheItem(String website, String url);

    public void putItem(String website, WebStorageEntry item);

    public void putCallback(String url, CachedResource callback);

    public CachedResource getCallback(String url);

    public void removeEntry(String path);

    public void putEntry(String url, CachedBody entry);

    public HashMap<String, String> readHeaders(String url);

    public void clear();

    /**
     * Turns the store on or off as a whole.
     */
    public void setEnabled(boolean status);
}
