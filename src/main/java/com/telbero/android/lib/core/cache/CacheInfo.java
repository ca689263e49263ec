package com.telbero.android.lib.core.cache;

/**
 * A cached page: its content, base url and bucket. maxAge is given in seconds when the page is
 * stored; a page read back from the cache holds its absolute expiry time there instead.
 */
public class CacheInfo {

	public String	content;
	public String	baseUrl;
	public String	bucket;
	public long		maxAge;

	/**
	 * pMaxAge is stored unconverted, so the caller decides whether it holds seconds or an expiry
	 * time.
	 */
	public CacheInfo(final String pContent, final String pBaseUrl, final String pBucket,
					 final long pMaxAge) {
		content = pContent;
		baseUrl = pBaseUrl;
		bucket = pBucket;
		maxAge = pMaxAge;
	}

}
