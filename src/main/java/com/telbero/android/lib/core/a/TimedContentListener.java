package com.telbero.android.lib.core.a;

/**
 * Interface for class wishing to parse content.
 */
public interface TimedContentListener extends ContentListener {

    /**
     * Delivers a whole resource body so a parser can rewrite its references before persisting it.
     */
    public void onTimedContent(String content, String resourceUrl, String resourceId, String bucket, long cacheTime);

}
