/*
 * Sends one POST request on whatever thread runs it. The query is appended to the url, and the
 * body is sent as octet-stream bytes. The outcome is only logged, and nothing is returned to the
 * caller.
 */
package com.telbero.android.lib.controller.utils;

import okhttp3.Request;
import okhttp3.RequestBody;

import com.telbero.android.app.ControllerRegistry;
import com.telbero.android.lib.controller.logging.Logger;

import java.io.IOException;

final class HttpPostTask implements Runnable {

	final String url;
	final String query;
	final String body;

	/**
	 * Default constructor
	 *
	 * @param url
	 * @param query
	 * @param body
	 */
	HttpPostTask(String url, String query, String body) {
		this.url = url;
		this.query = query;
		this.body = body;
	}


	@Override
	public void run() {
		String completeUrl = url;
		String logTag = "SGHttpUtils";

		if (query != null && query.trim().length() > 0) {
			completeUrl = completeUrl + "?" + query;
		}

		Logger.debug(logTag, completeUrl);

		// body must be non-null here, which HttpUtils.postAsync checks before it creates the task;
		// getBytes() encodes with the platform default charset.
		RequestBody requestBody =
				RequestBody.create(HttpUtils.MEDIA_TYPE, body.getBytes());

		Request request = new Request.Builder()
				.url(completeUrl)
				.addHeader("Content-Type", "application/octet-stream")
				.addHeader("Charset", "UTF-8")
				.post(requestBody)
				.build();

		// A non-2xx status is logged as a failure, and an IOException from the shared client is
		// caught, so the thread ends without throwing.
		try {
			if (ControllerRegistry.getCategoryController()
					.getHttpClient().newCall(request).execute().isSuccessful()) {
				Logger.debug(logTag,
						"Request to " + url + " is successful.");
			} else {
				Logger.error(logTag,
						"Request to " + url + " failed.");
			}
		} catch (IOException e) {
			Logger.error(logTag, "error while performing httpPostRequest: "
					+ e.getMessage());
			e.printStackTrace();
		}
	}
}
