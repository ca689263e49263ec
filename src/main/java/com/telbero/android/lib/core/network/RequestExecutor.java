/*
 * Contract for sending a Volley request with extra headers and getting back the raw OkHttp
 * response.
 */
package com.telbero.android.lib.core.network;

import okhttp3.Response;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;

import java.io.IOException;
import java.util.Map;

public interface RequestExecutor {

    public Response perform(Request<?> request,
	    Map<String, String> additionalHeaders) throws IOException, AuthFailureError;

}
