package com.telbero.android.lib.core.cache;

/**
 * A cached data response. ttl is given in seconds when the response is stored; a response read
 * back from the cache holds its absolute expiry time there instead.
 */
public class CachedResource {

	public String	serial;
	public int		status;

	public String	body;
	public String	bodyContentType;
	public String	bucket;

	public long     ttl;

	public CachedResource() {
	}

	public CachedResource(final String pSerial, final int pStatus,
						  final String pBody, final String pBodyContentType,
						  final String pBucket, final long pTtl) {
		serial = pSerial;
		status = pStatus;
		body = pBody;
		bodyContentType = pBodyContentType;
		// A null bucket is stored as an empty string, so bucket is never null after this
		// constructor; the no-arg constructor leaves it null.
		bucket = (pBucket == null) ? "" : pBucket;
		ttl = pTtl;
	}

}
