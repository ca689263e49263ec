package com.telbero.android.lib.core.stream;

import okhttp3.Cookie;

import com.telbero.android.lib.core.message.HttpConstants;
import com.telbero.android.lib.util.AppConfig;
import com.telbero.android.lib.util.DeviceInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.zip.GZIPOutputStream;

/**
 * 
 * Util class to build & get the request data for stream requests.
 */
public class StreamRequestWriter {

    /**
     * @param host
     *            http request host
     * @param uri
     *            request uri
     * @param connectionId
     *            connection id, if any
     * @param serialClient
     *            client serial, only sent if greater than 0
     * @param serialServer
     *            server serial
     * @param cookies
     *            request cookies
     * @param gzipped
     *            flag to indicate body gzipping
     */
    public static String buildRequestHead(String host, String uri, String connectionId, int serialClient,
	    int serialServer, List<Cookie> cookies, boolean gzipped) {
	// A HashMap gives no fixed order, so headers go out in an arbitrary order after the request
	// line.
	HashMap<String, String> headers = new HashMap<String, String>();

        // Every key carries its trailing colon, so the write loop only adds a space before the
        // value.
        headers.put(HttpConstants.HOST_HEADER + ":", host);
        // provide various headers
	headers.put(HttpConstants.CONTENT_TYPE_HEADER + ":", HttpConstants.JSON_CONTENT_TYPE);
        headers.put(HttpConstants.API_HEADER + ":", HttpConstants.BROFIST_VALUE);
        // The body is always sent chunked; encodeBody produces the matching chunk framing.
        headers.put(HttpConstants.TRANSFER_ENCODING_HEADER + ":", HttpConstants.CHUNKED_VALUE);
        headers.put(HttpConstants.ACCEPT_ENCODING_HEADER + ":", HttpConstants.GZIP_VALUE);
        headers.put(HttpConstants.ACCEPT_HEADER + ":", HttpConstants.ACCEPT_VALUE);
        headers.put(HttpConstants.CONNECTION_HEADER + ":", HttpConstants.CLOSE_VALUE);

        // application and device id, if known
        if (AppConfig.getAppIdentifier() != null)
	    headers.put(HttpConstants.APPLICATION_ID_HEADER + ":", AppConfig.getAppIdentifier());

        if (DeviceInfo.getAndroidId() != null)
	    headers.put(HttpConstants.DEVICE_ID_HEADER + ":", DeviceInfo.getAndroidId());

        if (gzipped) {
	    headers.put(HttpConstants.CONTENT_ENCODING_HEADER + ":", HttpConstants.GZIP_ENCODING_VALUE);
        }
        // A serial of zero or below is left out entirely.
        if (serialClient > 0) {
	    headers.put(HttpConstants.SERIAL_CLIENT_HEADER + ":", Integer.toString(serialClient));
        }
        if (connectionId != null) {
	    headers.put(HttpConstants.CONNECTION_ID_HEADER + ":", connectionId);
        }

        // Cookies are joined as "name=value;" with no space between them.
        StringBuilder cookieHeader = new StringBuilder();
        for (Cookie cookie : cookies) {
            cookieHeader.append(cookie.name() + "=" + cookie.value() + ";");
        }

	String cookieHeaderString = cookieHeader.toString();
	// The cookie header is added only when at least one cookie was written.
	if (cookieHeaderString.trim().length() > 0) {
	    headers.put("cookie:", cookieHeaderString);
	}
	// The server serial is always sent, even when it is zero.
	headers.put(HttpConstants.SERIAL_SERVER_HEADER + ":", Integer.toString(serialServer));

	StringBuilder headerStr = new StringBuilder();
	headerStr.append(HttpConstants.POST_PREFIX + uri + HttpConstants.HTTP_VERSION_SUFFIX + HttpConstants.CRLF);
	for (String key : headers.keySet()) {
	    headerStr.append(key + " " + headers.get(key) + HttpConstants.CRLF);
        }
	// The empty line ends the head; the body chunks follow it.
	headerStr.append(HttpConstants.CRLF);
	return headerStr.toString();
    }

    /**
     * Create a gzip.
     * 
     * @param text
     *            input to gzip
     * @return gzipped text
     * @throws IOException
     *             if something goes wrong
     */
    public static byte[] gzip(String text) throws IOException {
        // Create an output stream.
	ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
	java.util.zip.GZIPOutputStream out = new GZIPOutputStream(byteOut);

        // Write input into the output stream.
        out.write(text.getBytes());
        // close must come before toByteArray so the gzip trailer is flushed into the buffer.
        out.close();

        return byteOut.toByteArray();
    }

    /**
     * @param body
     *            that must be encoded for the requester
     * @param gzipped
     *            if you want to gzip the request body
     */
    public static byte[] encodeBody(String body, boolean gzipped) throws IOException {
	ByteArrayOutputStream baos = new ByteArrayOutputStream();

        byte[] contentToWrite;
        if (gzipped) {
            contentToWrite = gzip(body);
        } else {
            // Uses the platform default charset, as gzip does.
            contentToWrite = body.getBytes();
        }

        // write chunk header
        baos.write(Integer.toHexString(contentToWrite.length).getBytes());

	// write a line break
	baos.write(HttpConstants.CRLF.getBytes());

        // write the chunk
        baos.write(contentToWrite);

	// write a line break
	baos.write(HttpConstants.CRLF.getBytes());

	return baos.toByteArray();
    }

    /**
     * Helper function to build the request head as bytes.
     * 
     * @param host
     *            http request host
     * @param uri
     *            request uri
     * @param connectionId
     *            connection id, if any
     * @param serialClient
     *            client serial, only sent if greater than 0
     * @param serialServer
     *            server serial
     * @param cookies
     *            request cookies
     * @param gzipped
     *            flag to indicate body gzipping
     */
    public static byte[] buildRequestBytes(String host, String uri, String connectionId, int serialClient,
	    int serialServer, List<Cookie> cookies, boolean gzipped) throws IOException {

	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	// Only the head is returned; the body has to be encoded and written separately.
	baos.write(buildRequestHead(host, uri, connectionId, serialClient, serialServer, cookies, gzipped).getBytes());
	return baos.toByteArray();

    }

}
