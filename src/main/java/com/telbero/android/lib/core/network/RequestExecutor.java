package com.telbero.android.lib.core.network;

import c.aw;

import com.android.volley.o;

import java.io.IOException;
import java.util.Map;

/**
 * Sends a single request with extra headers and returns the raw client response.
 */
public interface RequestExecutor {

    public aw perform(o<?> request,
	    Map<String, String> additionalHeaders) throws IOException;

}
