/*
 * Turns the header map of one stream response into typed values. The constructor that takes a map
 * runs each parser once, in a fixed order, over that map. The no-argument constructor, or a null
 * map, leaves only the defaults. StreamConnection builds one of these per header block and uses it
 * to follow redirects, store cookies and pass the session, stream, gzip and serial values to the
 * connection manager.
 */
package com.telbero.android.lib.core.c.a.writer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.telbero.android.lib.controller.logging.Logger;
import com.telbero.android.lib.core.message.HttpConstants;
import com.telbero.android.lib.core.message.PayloadType;

/**
 * This class provides whole header information of TCP socket connection
 */
public class ResponseHeaders {
    private String       logTag = getClass().getSimpleName();
    private Map<String, String> headerMap;

    //header parameters
    private String       connectionId;
    /**
     * -1 means the header was absent; StreamConnection acknowledges a serial only when it is not
     * -1.
     */
    private int          clientSerial         = -1;
    /**
     * True only when the API header exactly equals the stream value. Otherwise the connection
     * manager treats the connection as force-close.
     */
    private boolean      streamSupported      = false;
    private boolean      gzipEncoded          = false;
    private boolean      chunked              = false;
    /**
     * An absent or unrecognised content type keeps JSON.
     */
    private PayloadType  payloadType          = PayloadType.JSON;
    /**
     * Stays null when no map was given, so getCookies returns null in that case.
     */
    private List<String> cookies;
    /**
     * 0 when the header is absent or blank.
     */
    private int          statusCode;
    private String       location;

    public ResponseHeaders() {
        //default
    }

    public ResponseHeaders(Map<String, String> headerMap) {
        // A null map skips all parsing and leaves every field at its default.
        if (headerMap != null) {
            this.headerMap = headerMap;
            cookies = new ArrayList<String>();
            parseHeaders();
        }
    }

    /**
     * Parsing response header values according to Header map.
     */
    private void parseHeaders() {
        Logger.verbose(logTag, "parsing header fields");
        parseConnectionId();
        parseClientSerial();
        parseStreamSupport();
        parseGzip();
        parseChunked();
        parsePayloadType();
        parseCookies();
        parseStatusCode();
        parseLocation();
    }

    /**
     * Parsing connection id value.
     */
    private void parseConnectionId() {
        connectionId = headerMap.get(HttpConstants.CONNECTION_ID_HEADER);
        Logger.verbose(logTag, "connectionId: " + connectionId);
    }

    /**
     * Parsing client serial value.
     */
    private void parseClientSerial() {
        String clientSerialValue = headerMap.get(HttpConstants.SERIAL_CLIENT_HEADER);
        if (clientSerialValue != null) {
            // A non-numeric value throws NumberFormatException out of the constructor.
            clientSerial = Integer.parseInt(clientSerialValue);
        }
        Logger.verbose(logTag, "clientSerial: " + clientSerial);
    }

    /**
     * Parsing stream connection support value.
     */
    private void parseStreamSupport() {
        String streamConnectionSupport = headerMap.get(HttpConstants.API_HEADER);
        // Exact, case-sensitive comparison.
        if (streamConnectionSupport != null && streamConnectionSupport.equals(
                HttpConstants.BROFIST_VALUE)) {
            streamSupported = true;
        }
        Logger.verbose(logTag, "streamConnectionSupport: " + streamSupported);
    }

    /**
     * Determines gzip encoding of response contents.
     */
    private void parseGzip() {
        String contentEncoding = headerMap.get(HttpConstants.CONTENT_ENCODING_HEADER);
        // Exact comparison, so a value such as "gzip, deflate" leaves gzipEncoded false.
        if (contentEncoding != null && contentEncoding.equals(HttpConstants.GZIP_ENCODING_VALUE)) {
            gzipEncoded = true;
        }
        Logger.verbose(logTag, "contentGzipEncoded: " + gzipEncoded);
    }

    /**
     * Determines chunked encode value.
     */
    private void parseChunked() {
        String transferEncoding = headerMap.get(HttpConstants.TRANSFER_ENCODING_HEADER);
        if (transferEncoding != null && transferEncoding.equals(HttpConstants.CHUNKED_VALUE)) {
            chunked = true;
        }
        Logger.verbose(logTag, "contentChunked: " + chunked);
    }

    /**
     * Determines payload type (as json or msgpack)
     */
    private void parsePayloadType() {
        String contentType = headerMap.get(HttpConstants.CONTENT_TYPE_HEADER);
        if (contentType != null) {
            // Matches only the bare media types. For example, "application/msgpack; charset=x"
            // matches no case and stays JSON.
            switch (contentType) {
                case "application/json":
                    payloadType = PayloadType.JSON;
                    break;
                case "application/msgpack":
                    payloadType = PayloadType.MSGPACK;
                    break;
            }
        }
        Logger.verbose(logTag, "readType: " + payloadType);
    }

    /**
     * Extract cookie values.
     */
    private void parseCookies() {
        String cookie = headerMap.get(HttpConstants.SET_COOKIE_HEADER);
        if (cookie != null) {
            // The parser keeps several set-cookie values in one entry, a CRLF apart.
            cookies.addAll(Arrays.asList(cookie.split(HttpConstants.CRLF)));
        }
    }

    /**
     * Parse http status code
     */
    private void parseStatusCode() {
        String statusCodeString = headerMap.get(HttpConstants.STATUS_CODE_HEADER);
        // A blank or whitespace-only value leaves the code at 0. Any other non-numeric value
        // throws NumberFormatException.
        if (statusCodeString != null && statusCodeString.trim().length() > 0) {
            statusCode = Integer.parseInt(statusCodeString);
        }
        Logger.verbose(logTag, "statusCode: " + statusCode);
    }

    private void parseLocation() {
        // Null when absent. StreamConnection's redirect check lets a null location through.
        location = headerMap.get(HttpConstants.LOCATION_HEADER);
        Logger.verbose(logTag, "location: " + location);
    }

    public String getConnectionId() {
        return connectionId;
    }

    public int getClientSerial() {
        return clientSerial;
    }

    public boolean isStreamSupported() {
        return streamSupported;
    }

    public boolean isGzipEncoded() {
        return gzipEncoded;
    }

    public PayloadType getPayloadType() {
        return payloadType;
    }

    public List<String> getCookies() {
        return cookies;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getLocation() {
        return location;
    }
}
