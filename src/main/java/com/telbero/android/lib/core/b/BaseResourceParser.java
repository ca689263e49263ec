package com.telbero.android.lib.core.b;

import android.os.Build;
import android.util.Log;

import com.telbero.android.lib.ui.HtmlPatterns;
import com.telbero.android.lib.util.AppConfig;
import com.telbero.android.lib.util.DeviceInfo;
import com.telbero.android.lib.controller.provider.SGContentProvider;
import com.telbero.android.lib.core.CoreManager;
import com.telbero.android.lib.core.a.ResourceManager;
import com.telbero.android.lib.core.a.TimedContentListener;
import com.telbero.android.lib.core.util.UrlCodec;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseResourceParser implements HtmlPatterns, TimedContentListener {

    /**
     * Synchronized because results can arrive on other threads while parsing adds ids.
     */
    protected List<String> pendingIds = Collections.synchronizedList(new ArrayList<String>());
    protected ResourceManager resourceManager = CoreManager.getInstance();
    private String logTag = this.getClass().getSimpleName();
    /**
     * Maps an encoded url to every part index holding that url, so one fetch fills all duplicates.
     */
    protected Map<String, ArrayList<Integer>> pendingIndexes = new HashMap<String, ArrayList<Integer>>();
    protected ArrayList<String> contentParts = new ArrayList<String>();

    protected String resourceId;
    protected String resourceUrl;
    protected String bucket;
    protected long cacheTime;
    protected URI baseUri;


    private void addIndex(String requestId, int index) {
        if (pendingIndexes.containsKey(requestId)) {
            pendingIndexes.get(requestId).add(index);
        } else {
            ArrayList<Integer> list = new ArrayList<Integer>();
            list.add(index);
            pendingIndexes.put(requestId, list);
        }
    }

    /**
     * Ids with no usable data still count as done, so flush happens with the original urls left in
     * place.
     */
    private void replaceParts(String requestId, Object data, long cacheTime) {
        String originalUrl = null;
        String cacheUrl = null;
        if (data == null || cacheTime <= 0) {
            Log.w(logTag, "Not replacing!! Data is null or cacheTime is 0 for requestId : " + requestId);
        } else {
            // Removing the entry makes a repeated answer for the same id a no-op.
            ArrayList list = pendingIndexes.remove(requestId);
            if (list != null) {
                int count = list.size();
                if (count > 1) {
                    originalUrl = null;
                    for (int i = 0; i < count; i++) {
                        if (originalUrl == null) {
                            // All indexes hold the same url, so it is converted once and reused.
                            originalUrl = contentParts.get((Integer) list.get(i));
                        }
                        if (cacheUrl == null) {
                            cacheUrl = this.toCacheUrl(originalUrl);
                        }
                        contentParts.set((Integer) list.get(i), cacheUrl);
                    }
                } else if (count == 1) {
                    originalUrl = toCacheUrl(contentParts.get((Integer) list.get(0)));
                    contentParts.set((Integer) list.get(0), originalUrl);
                }
            }
        }
        pendingIds.remove(requestId);
        // Flushes when the last pending id resolves, provided the dummy entry is already gone.
        if (pendingIds.isEmpty()) {
            flush();
        }
    }

    private String toCacheUrl(String url) {

        // Only from API level 21 on, and never for font or svg files, which keep their original
        // url.
        if (DeviceInfo.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP) && !url.contains(".woff") && !url.contains(".svg") && !url.contains(".ttf") && !url.contains(".ttc")) {
            String scUrl = SGContentProvider.buildProviderUri(AppConfig.getPackageName());
            String scString = UrlCodec.encode(url);
            if (scString != null) {
                url = scUrl + scString;
            } else {
                Log.v(logTag, "convertUrlToCacheUrl()/can not decode originalUrl. Do not replace url.");
            }
        } else {
            Log.v(logTag, "convertUrlToCacheUrl()/url is not load via content provider: " + url);
        }

        return url;
    }


    /**
     * Reassembles the content of the final file and sends it back to the resourcemanager.
     */
    private void flush() {
        // Parts alternate between text and url, so joining them in order rebuilds the document.
        StringBuilder stringBuilder = new StringBuilder();
        int count = contentParts.size();
        for (int i = 0; i < count; i++) {
            stringBuilder.append(contentParts.get(i));
        }

        resourceManager.persistResource(resourceId, stringBuilder.toString(), resourceUrl, bucket, cacheTime);
    }


    /*
     * ContentListener interface
     */
    @Override
    public void onDataResponse(String serial, int status, String body, String bodyContentType) {
    }

    @Override
    public void onContentUpdated(String pageId, String baseUrl, String content, boolean fromCache) {
    }

    @Override
    public void onDataReady(String requestId, Object data, long cacheTime) {
        if (requestId != null) {
            replaceParts(requestId, data, cacheTime);
        }
    }


    /*
     * Adds an empty Entry. This way we make sure that the complete parsing goes through before the data
     * returned from the cache manager will be able to trigger-flush.
     * Called before we go through the content for parsing.
     */
    protected void addDummyEntry() {
        pendingIds.add("dummyentry");
    }

    /*
     * Registers a found part to reassemble it later. Called during parsing.
     */
    protected void registerPart(String url, int index) {
        // The encoded url is the request id that onDataReady later receives.
        String requestId = UrlCodec.encode(url);
        pendingIds.add(requestId);
        addIndex(requestId, index);
        // Called after the id is registered, so an immediate answer finds it pending.
        resourceManager.loadResource(this, url);
    }

    /*
    * Removes the empty entry. Together with the dummy entry, this ensures that the flush will only be done after a complete reassemble operation.
    * Otherwise, data could be returned from the cache before the parsing is done, leading to an incomplete new file.
    */
    protected void removeDummyEntry() {
        pendingIds.remove("dummyentry");
        // Covers content without replaceable references, and answers that all came in during
        // parsing.
        if (pendingIds.isEmpty()) {
            flush();
        }
    }
}
