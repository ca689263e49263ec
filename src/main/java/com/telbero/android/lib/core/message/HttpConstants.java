/*
 * Header names, header values, request-line pieces and timing shared by the stream request and
 * response code. ResponseHeaders looks up its values under these exact lowercase names.
 */
package com.telbero.android.lib.core.message;

import java.util.regex.Pattern;

/**
 * This class includes information about headers and constants(header values).
 */
public class HttpConstants {
    // Headers
    public static String HOST_HEADER              = "host";
    /**
     * ResponseHeaders reads the parsed status code from the header map under this key.
     */
    public static String STATUS_CODE_HEADER       = "status-code";
    public static String CONTENT_TYPE_HEADER      = "content-type";
    public static String API_HEADER               = "x-telbero-api";
    public static String TRANSFER_ENCODING_HEADER = "transfer-encoding";
    public static String CONNECTION_HEADER        = "connection";
    public static String SERIAL_SERVER_HEADER     = "x-telbero-api-sserial";
    public static String SERIAL_CLIENT_HEADER     = "x-telbero-api-cserial";
    public static String CONNECTION_ID_HEADER     = "x-telbero-api-cid";
    public static String ACCEPT_ENCODING_HEADER   = "accept-encoding";
    public static String SET_COOKIE_HEADER        = "set-cookie";
    public static String ACCEPT_HEADER            = "accept";
    public static String CONTENT_ENCODING_HEADER  = "content-encoding";
    public static String LOCATION_HEADER          = "location";
    public static String APPLICATION_ID_HEADER    = "sg-application-id";
    public static String DEVICE_ID_HEADER         = "sg-device-id";

    /**
     * Header HTTP constants
     */
    public static String JSON_CONTENT_TYPE   = "application/json; charset=utf8";
    /**
     * The API header must equal this exactly for the response to count as stream-capable.
     */
    public static String BROFIST_VALUE       = "brofist";
    public static String CHUNKED_VALUE       = "chunked";
    public static String CLOSE_VALUE         = "close";
    public static String GZIP_VALUE          = "gzip";
    /**
     * Offers the two payload formats that ResponseHeaders can select.
     */
    public static String ACCEPT_VALUE        = "application/msgpack, application/json";
    public static String GZIP_ENCODING_VALUE = "gzip";

    // Request line constants
    public static String POST_PREFIX = "POST ";

    public static String HTTP_VERSION_SUFFIX = " HTTP/1.1";


    /**
     * Also splits combined set-cookie values and frames the keep-alive chunks.
     */
    public static String CRLF = "\r\n";

    /**
     * How long a failed connect waits before it reports the error and a reconnect follows.
     */
    public static long RECONNECT_DELAY_MS = 5000L;

    /**
     * For example, "HTTP/1.1 301 Moved Permanently" captures "301". Whitespace must follow the
     * code, so "HTTP/1.1 200" with nothing after it does not match.
     */
    public static Pattern STATUS_LINE_PATTERN = Pattern.compile("http\\/\\d\\.\\d\\s+(\\d+)\\s+.*",
            Pattern.CASE_INSENSITIVE);
}
