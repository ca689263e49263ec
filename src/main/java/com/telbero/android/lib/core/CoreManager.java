package com.telbero.android.lib.core;

import com.telbero.android.app.ControllerRegistry;
import com.telbero.android.lib.controller.PageWebViewRegistry;
import com.telbero.android.lib.controller.RequestController;
import com.telbero.android.lib.controller.logging.ErrorLogger;
import com.telbero.android.lib.controller.logging.Logger;
import com.telbero.android.lib.core.a.CacheStore;
import com.telbero.android.lib.core.a.ContentListener;
import com.telbero.android.lib.core.a.ContentType;
import com.telbero.android.lib.core.a.ResourceLoader;
import com.telbero.android.lib.core.a.ResourceManager;
import com.telbero.android.lib.core.cache.CacheInfo;
import com.telbero.android.lib.core.cache.CachedBody;
import com.telbero.android.lib.core.cache.CachedResource;
import com.telbero.android.lib.core.network.RequestCallbackRegistry;
import com.telbero.android.lib.core.b.CssResourceParser;
import com.telbero.android.lib.core.b.HtmlResourceParser;
import com.telbero.android.lib.core.util.UrlCodec;
import com.telbero.android.lib.view.SGActivityAbstract;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * CoreManager answers all requests for resources. The calls are deferred to
 * the local cache or the request controller which triggers network requests
 * for resources.
 */
public class CoreManager implements ResourceManager {

    private String tag = this.getClass().getSimpleName();

    private static volatile ResourceManager sInstance;

    private CacheStore cache = ControllerRegistry.getCacheStore();
    private RequestValidator requestValidator = RequestValidator
            .getInstance();

    private Map<String, PendingRequest> pendingPages = Collections
            .synchronizedMap(new HashMap<String, PendingRequest>());

    private final RequestController controller = ControllerRegistry
            .getRequestController();

    private final ResourceLoader loader = new RequestCallbackRegistry();

    /**
     * Singleton
     *
     * @return the shared instance
     */
    public static ResourceManager getInstance() {

        // Double-checked locking: the volatile field plus the local copy make sure a fully built
        // instance is published and read only once on the fast path.
        ResourceManager l = sInstance;
        if (l == null) {
            synchronized (CoreManager.class) {
                l = sInstance;
                if (l == null) {
                    sInstance = l = new CoreManager();
                }
            }
        }
        return l;

    }

    /**
     * Checks if a prefixed id was used for the passed resourceUrl parameter
     *
     * @param resourceUrl
     * @return
     */
    public static boolean isPageIdentifier(String resourceUrl) {
        return resourceUrl != null
                && resourceUrl.startsWith("sg_page:");
    }

    /**
     *
     * @param resourceUrl
     * @return
     */
    private boolean hasPendingPage(String resourceUrl) {
        return (resourceUrl != null && pendingPages.containsKey(resourceUrl));
    }

    @Override
    public String loadResource(ContentListener listener, String url) {

        String cacheKey = null;

        if (listener != null && url != null) {

            Logger.debug(tag, "call requestUrl with url: '" + url + "'");
            cacheKey = UrlCodec.toCacheKey(url);

            CachedBody cached = cache.getResource(cacheKey);
            if (cached != null) {
                listener.onDataReady(cacheKey,
                        cached.bytes,
                        cached.expiresAt);
            } else {

                // If a request for the same key is already in flight, the listener joins it
                // instead of starting a duplicate network load.
                PendingRequest pending = loader.findPendingRequest(cacheKey);

                if (pending != null) {
                    pending.addListener(listener);
                } else {
                    // perform the request.
                    dispatchRequest(cacheKey, listener, url);
                }
            }

        } else {
            // url- or callback- is empty
            Logger.warn(tag,
                    "can not perform handleRequest() => 'onRequestFinishedListener' or 'url' is null.");
        }

        return cacheKey;
    }

    /**
     * dispatch a request for the given parameters
     *
     * @param cacheKey
     * @param listener
     * @param url
     */
    protected String dispatchRequest(String cacheKey,
                                     ContentListener listener, String url) {

        if (cacheKey != null && listener != null
                && url != null) {
            PendingRequest pending = new PendingRequest(cacheKey, url, null);
            pending.addListener(listener);

            loader.load(pending, this, this,
                    listener);
        } else {
            // url- or callback- is empty
            Logger.warn(tag,
                    "can not perform handleRequest() => 'missing required parameter'");
        }

        return cacheKey;
    }

    @Override
    public void storeDataResponse(final int statusCode,
                           final String pageId, final String serial,
                           final String body, final String bodyContentType,
                           final String bucket, final long maxAge) {

        if (pageId != null && serial != null) {
            // parts of the serial: web view id, event id
            String[] parts = serial.split(":");
            String eventId = parts[1];
            CachedResource dataResource = new CachedResource(
                    eventId, statusCode, body, bodyContentType, bucket, maxAge);
            // store dataResponseEntry into the cache.
            cache.putDataResponse("sg_data:" + pageId,
                    dataResource);
        }

    }

    @Override
    public void requestPage(ContentListener listener,
                                 String referer, String pageId) {

        if (pageId != null && pageId.trim().length() > 0) {

            String resourceUrl = "sg_page:" + pageId;

            if (ControllerRegistry.getSharedPrefsCache().isOnline()) {

                PendingRequest pending = pendingPages.get(resourceUrl);

                if (pending != null) {

                    // A pending entry with content was preloaded by setPage before any
                    // listener registered (its base url kept as the resource url), so it is
                    // answered and removed at once.
                    if (pending.getContent() == null) {

                        // if we have a pending response not triggered yet, add
                        // the listener and callback as soon as the content is
                        // loaded
                        pending.addListener(listener);

                    } else {
                        // the content is already known, answer directly
                        pendingPages.remove(resourceUrl);
                        listener.onContentUpdated(pageId, pending.getResourceUrl(),
                                pending.getContent(), false);
                    }

                } else {

                    registerPendingPage(listener, referer, pageId);

                }

            } else {

                // offline callback will be served from cache

                CacheInfo infoResponse = cache.getPage(resourceUrl);

                if (infoResponse != null) {

                    Logger.debug(tag, "page is in cache: " + pageId);

                    listener.onContentUpdated(pageId, infoResponse.baseUrl,
                            infoResponse.content, true);

                } else if (hasPendingPage(resourceUrl)) {

                    Logger.debug(tag, "request running for page: " + pageId);

                    // if we have a pending request on the resourceUrl, we add
                    // the callback listener to notify as soon as the request
                    // finishes
                    PendingRequest pending = this.pendingPages
                            .get(resourceUrl);

                    // add the waiting request to the information object
                    pending.addListener(listener);

                } else {

                    registerPendingPage(listener, referer, pageId);
                }

            }

        }
    }

    @Override
    public void requestData(ContentListener listener,
                                      boolean bypassCache, String pageId, String serial,
                                      String body, String referer, String bodyContentType) {

        if (serial != null && serial.trim().length() > 0
                && pageId != null && serial.trim().length() > 0) {

            // Online always goes to the network; offline, the cached callback is used unless
            // bypassCache is set or no entry exists.
            if (ControllerRegistry.getSharedPrefsCache().isOnline()) {

                // no matter what cache configuration App has, if we are online,
                // we will make a request.
                this.sendRequest(serial, pageId, body, bodyContentType);
            } else if (bypassCache) {
                this.sendRequest(serial,
                        pageId, body, bodyContentType);
            } else {
                // handle in-memory cache when postDataRequest() is called.
                String dataResponseEntryId = "sg_data:" + pageId;
                CachedResource dataResponseEntry = cache
                        .getDataResponse(dataResponseEntryId);

                if (dataResponseEntry != null) {
                    Logger.debug(tag,
                            "postDataRequest => read dataResponseEntry from cache and call onRequestFinishedListener.");

                    // send back an identical request callback, under this request's serial.
                    listener.onDataResponse(
                            serial,
                            dataResponseEntry.status,
                            dataResponseEntry.body,
                            dataResponseEntry.bodyContentType);
                } else {
                    // entry is missing => try request.
                    this.sendRequest(serial,
                            pageId, body, bodyContentType);
                }
            }
        }
    }

    @Override
    public void attachActivity(SGActivityAbstract activity) {
        // set activity for using by activity related objects.
        controller.setActivity(activity);
        PageWebViewRegistry.getInstance(activity);
    }

    @Override
    public void onError(String _identifier, int _statusCode,
                                String _errorMsg) {

        this.handleError(_identifier, _statusCode, _errorMsg);
    }

    @Override
    public void onResource(String _identifier, String _responseData, long _ttl,
                           ContentType contentType) {

        if (_identifier != null && _identifier.trim().length() > 0) {

            // Find pending request for identifier.
            PendingRequest request = loader.findPendingRequest(_identifier);
            // The second lookup repeats the first with the same identifier.
            if (request == null) {
                request = loader.findPendingRequest(_identifier);
            }

            if (request != null) {
                Logger.info(tag,
                        "sg_onResponse/string => with ressource: '"
                                + request.getResourceUrl()
                                + " and ttl: '" + _ttl + "' and responseTime: '" + request.getResponseTime() + " ms'");

                if (contentType == ContentType.SG_STRING_CONTENT_TYPE_CSS
                        || contentType == ContentType.SG_STRING_CONTENT_TYPE_JAVASCRIPT) {
                    // Only CSS and JavaScript are validated and cached; other content types go
                    // straight to the listeners without caching.
                    if (requestValidator.isValid(
                            request.getResourceUrl(),
                            _responseData)) {

                        if (contentType == ContentType.SG_STRING_CONTENT_TYPE_CSS) {
                            Logger.info(tag, "parse css-document: '"
                                    + request.getResourceUrl() + "'");

                            // CSS: parse validated content; store
                            // resource into the cache.
                            CssResourceParser resourceParser = new CssResourceParser();
                            resourceParser.onTimedContent(_responseData,
                                    request.getResourceUrl(), request.getKey(),
                                    null, _ttl);

                        } else {
                            // JS: do not parse, so store content into the
                            // cache once.
                            Logger.info(tag,
                                    "cache document: '"
                                            + request.getResourceUrl()
                                            + "' with ttl: '" + _ttl + "'");
                            loader.handleBytes(_identifier,
                                    _responseData.getBytes(), _ttl);
                        }

                    } else {

                        // then insert error cache-entry into db.
                        handleError(_identifier, 200,
                                "validateCSSorJavascriptContent()_error");

                        ErrorLogger
                                .log(tag,
                                        "validation error with css/js file on url: ",
                                        "'" + request.getResourceUrl() + "' with responseData: '"
                                                + _responseData + "'");

                    }

                } else {
                    Logger.warn(tag,
                            "do not cache other ressource: "
                                    + "'" + request.getResourceUrl()
                                    + "' with ttl: '" + _ttl + "' and contentType: '" + contentType + "'");
                    loader.handleData(_identifier, _responseData, _ttl);
                }

            } else {

                Logger.warn(tag,
                        "sg_onResponse/string => no entry found for the given identifier: '"
                                + _identifier + "'");
            }

        } else {
            // identifier is missing.
            Logger.warn(tag, "sg_onResponse/string => identifier is invalid.");
        }

    }

    public void sendRequest(String serial, String pageId, String body, String bodyContentType) {
        controller.postDataRequest(serial, pageId, body, bodyContentType);
    }

    @Override
    public void setPage(String pageId, String baseUrl, String content,
                             String bucket, long maxAge) {
        if (pageId != null) {
            String resourceUrl = "sg_page:" + pageId;

            if (ControllerRegistry.getSharedPrefsCache().isOnline()) {

                PendingRequest pending = this.pendingPages.get(resourceUrl);

                if (pending != null) {
                    // we have a pending request, notify listeners now.
                    pending.notifyPageResponse(pageId, baseUrl, content,
                            false);
                    // finally, remove the completed request from our information
                    // object
                    this.pendingPages.remove(resourceUrl);

                } else {
                    // keep the preloaded content until a listener registers
                    PendingRequest preLoadPending = new PendingRequest(
                            resourceUrl, baseUrl, null, content, null);
                    // With no listener yet, the page is kept with its content so
                    // requestPage can answer it directly later.
                    this.pendingPages.put(resourceUrl, preLoadPending);

                }

            } else {

                // Offline, an entry is created only if absent, so listeners already waiting on the
                // page are kept.
                if (!this.pendingPages.containsKey(resourceUrl)) {
                    PendingRequest pending = new PendingRequest(resourceUrl,
                            baseUrl, null);
                    this.pendingPages.put(resourceUrl, pending);
                }

                // content must not be null here, or trim() throws.
                if (content.trim().length() > 0) {

                    // The parser finishes asynchronously through persistResource, which removes
                    // the pending entry and notifies its listeners.
                    new HtmlResourceParser().onTimedContent(content,
                            baseUrl, pageId,
                            bucket, maxAge);
                } else {
                    // page returned no content.
                    Logger.warn(tag, "Content size is 0 for pageId : " + pageId);
                    pendingPages.remove(resourceUrl);
                }

            }
        }
    }

    @Override
    public void onBytes(String identifier, byte[] responseData, long ttl) {

        if (identifier != null && identifier.trim().length() > 0
                && responseData != null) {
            loader.handleBytes(identifier, responseData,
                    ttl);
        } else {
            // identifier is missing.
            Logger.warn(tag, "sg_onResponse/image => identifier is invalid.");
        }

    }

    @Override
    public void flush() {
        loader.finish();
    }

    public void registerPendingPage(ContentListener listener,
                                    String referer, String pageId) {
        // add page to the request information for keeping track of running
        // reuqests and bundling listeners in case the page has already been
        // requested
        String resourceUrl = "sg_page:" + pageId;
        // The entry is stored before postGetPage so a response arriving right away finds its
        // listeners.
        PendingRequest pending = new PendingRequest(resourceUrl, referer, null);
        pending.addListener(listener);

        this.pendingPages.put(resourceUrl, pending);

        controller.postGetPage(pageId);
    }

    protected void handleError(String _identifier, int _statusCode,
                               String _errorMsg) {
        loader.handleError(_identifier, _statusCode,
                _errorMsg);

        if (isPageIdentifier(_identifier)) {
            // The identifier already starts with "sg_page:", so it is the key itself.
            this.pendingPages.remove(_identifier);
        }

    }

    @Override
    public void persistResource(String pageId, String responseData,
                                String resourceUrl, String bucket, long ttl) {

        Logger.debug(tag, "Document parsing finished : " + pageId);

        if (pageId != null && pageId.trim().length() > 0 && responseData != null) {
            // Trigger callback/cache handlers waiting for pageId.

            PendingRequest pending = this.pendingPages
                    .remove("sg_page:" + pageId);

            if (pending != null) {
                // CacheInfo always gets a non-null bucket; a missing one becomes the empty
                // string.
                bucket = (bucket == null ? "" : bucket);

                // cache prepared page data by insert a CacheInfo object
                // into the cache.
                CacheInfo infoResponse = new CacheInfo(responseData,
                        resourceUrl, bucket, ttl);
                cache.putPage("sg_page:"
                        + pageId, infoResponse);

                // trigger pending requests after content parsing finishes
                pending.notifyPageResponse(pageId, resourceUrl, responseData,
                        false);

            } else {

                // no pending page request: cache the body and notify the loader
                CachedBody body = new CachedBody(responseData.getBytes(), ttl);
                // Without a pending page, the body is cached under the bare pageId rather than the
                // "sg_page:" key.
                ControllerRegistry.getCacheStore().putResource(pageId, body);
                loader.handleData(
                        pageId,
                        responseData, ttl);
            }

        } else {
            Logger.warn(tag, "onRequestFinished()/the given 'params' are not valid.");
        }
    }

    @Override
    public void release() {
        Logger.debug(tag, "call cleanUp");
        clearAll();
    }

    public void clearAll() {
        loader.reset();

        if (pendingPages != null) {
            pendingPages.clear();
        }
    }
}
