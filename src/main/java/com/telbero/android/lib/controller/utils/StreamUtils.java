/*
 * Reads an input stream to its end in 1024-byte chunks and returns the collected bytes as a String
 * decoded with the platform default charset.
 */
package com.telbero.android.lib.controller.utils;

import com.telbero.android.lib.ui.HtmlPatterns;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils implements HtmlPatterns {

	private static String TAG = StreamUtils.class.getSimpleName();

	private StreamUtils() {

	}

	public static String readToString(InputStream is) {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int length;
		try {
			while ((length = is.read(buffer)) != -1) {
				byteArrayOutputStream.write(buffer, 0, length);
			}
			byteArrayOutputStream.close();
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return byteArrayOutputStream.toString();
	}
}
