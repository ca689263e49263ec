package com.telbero.android.lib.core.cache;

public class CachedResource {

	public String	url;
	public int		version;

	public String	mimeType;
	public String	encoding;
	public String	content;

	public long     timestamp;

	public CachedResource() {
	}

	public CachedResource(final String pUrl, final int pVersion,
						  final String pMimeType, final String pEncoding,
						  final String pContent, final long pTimestamp) {
		url = pUrl;
		version = pVersion;
		mimeType = pMimeType;
		encoding = pEncoding;
		// A null body is stored as an empty string, so content is never null after this
		// constructor; the no-arg constructor leaves it null.
		content = (pContent == null) ? "" : pContent;
		timestamp = pTimestamp;
	}

}
