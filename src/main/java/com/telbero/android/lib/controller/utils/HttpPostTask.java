package com.telbero.android.lib.controller.utils;

import c.ar;
import c.at;
import c.au;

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

		au requestBody =
				au.a(HttpUtils.MEDIA_TYPE, body.getBytes());

		ar request = new at()
				.a(completeUrl)
				.b("Content-Type", "application/octet-stream")
				.b("Charset", "UTF-8")
				.a(requestBody)
				.c();

		try {
			if (ControllerRegistry.getCategoryController()
					.getHttpClient().a(request).a().c()) {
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
