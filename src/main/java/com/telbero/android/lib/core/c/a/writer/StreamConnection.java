package com.telbero.android.lib.core.c.a.writer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import com.telbero.android.lib.controller.logging.Logger;
import com.telbero.android.lib.core.c.a.reader.HeaderListener;
import com.telbero.android.lib.core.message.HttpConstants;
import com.telbero.android.lib.core.message.SerialMessage;
import com.telbero.android.lib.core.stream.CookieSync;
import com.telbero.android.lib.core.stream.StreamRequestWriter;
import com.telbero.android.lib.util.AppConfig;

/**
 * One socket connection whose constructor starts a keep-alive thread that connects immediately;
 * writer and reader threads are started per successful connect.
 */
public class StreamConnection implements HeaderListener {
    protected static int handlerCounter = 0;
    static           int handlerNumber  = 0;
    Socket socket;
    private ResponseReader            reader;
    private RequestWriter             writer;
    private ConnectionListener        listener;
    private ResponseHeaders           headers;
    private List<SerialMessage>       pendingRedirects;
    private String                    url;
    private String                    host;
    private String                    path;
    private String                    logTag          = getClass().getSimpleName();
    /**
     * Sockets left by a redirect whose reader error is still to come; each such error is swallowed.
     */
    private int                       redirected      = 0;
    private int                       writerCount     = 0;

    public StreamConnection(ConnectionListener listener) {
        this.listener = listener;
        headers = new ResponseHeaders();
        pendingRedirects = new ArrayList<>();

        // Connecting happens on this new thread, so the constructor returns before the socket
        // exists.
        new Thread(new KeepAliveTask(this)).start();
    }

    final void sendKeepAlive() throws IOException {
        // Sent as a raw HTTP chunk: hex length, CRLF, gzipped "{}" body, CRLF; e.g. a 22-byte body
        // is written as "16\r\n", the bytes and "\r\n".
        byte[] contents = StreamRequestWriter.gzip("{}");
        ByteArrayOutputStream bout = new ByteArrayOutputStream();

        bout.write(Integer.toHexString(contents.length).getBytes());
        bout.write(HttpConstants.CRLF.getBytes());
        bout.write(contents);
        bout.write(HttpConstants.CRLF.getBytes());
        socket.getOutputStream().write(bout.toByteArray());
        socket.getOutputStream().flush();

        Logger.info(logTag, "sending keepAlive package.");
        bout.close();
    }

    /**
     * Establish socket connection to the given URL and start new thread for sending requests and
     * receiving responses.
     */
    final void connect() {
        try {
            // After a redirect url holds the new location; otherwise the configured value is used.
            url = !(url == null) ? url : AppConfig.getApiUrl();
            Logger.verbose(logTag, "Connect to -> " + url);
            URL connUrl = new URL(url);
            host = connUrl.getHost();
            path = connUrl.getPath();
            // null when the URL has no explicit port
            Integer port = connUrl.getPort() == -1 ? null : connUrl.getPort();
            InetAddress addr = InetAddress.getByName(host);

            if ("https".equalsIgnoreCase(connUrl.getProtocol())) {
                // Port defaults to 443 for https and 80 otherwise when the URL gives none.
                socket = SSLSocketFactory.getDefault().createSocket(addr, port == null ? 443 : port);
                ((SSLSocket) socket).startHandshake();
            } else {
                socket = new Socket(addr, port == null ? 80 : port);
            }
            socket.setKeepAlive(true);

            Logger.verbose(logTag, "Establishing connection to " + host + " on port " + port);
            if (socket.isConnected()) {
                Logger.verbose(logTag,
                        "Connection successfully established to " + host + " on port " + port);

                // Cancels the error timer if this handler is the newest.
                listener.onConnected(handlerNumber);

                // Writer starts before reader, so writerCount is already incremented when the
                // reader thread is named.
                startWriter();
                startReader();
            }
        } catch (Exception e) {
            listener.startErrorTimer();

            try {
                // Blocks the connecting thread for the reconnect delay before reporting, so
                // retries are not immediate.
                Thread.sleep(HttpConstants.RECONNECT_DELAY_MS);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            Logger.debug(logTag,
                    "Exception when establishing connection in " + Thread.currentThread().getName());
            handleError(e);
        }
    }

    /**
     * Start new thread for handling incoming responses {@link ResponseReader}
     *
     * @throws IOException
     */
    private void startReader() throws IOException {
        reader = new ResponseReader(this, socket.getInputStream());
        Thread readerThread = new Thread(reader);
        readerThread.setName("Reader for Handler #" + handlerNumber + "-" + writerCount);
        readerThread.start();
    }

    /**
     * Start new thread for sending requests {@link RequestWriter}
     *
     * @throws IOException
     */
    private void startWriter() throws IOException {
        writer = new RequestWriter(this, socket.getOutputStream());
        Thread writerThread = new Thread(writer);
        writerCount++;
        writerThread.setName("Writer for Handler #" + handlerNumber + "-" + writerCount);
        writerThread.start();
    }

    /**
     * Save cookies received with response headers
     */
    private void saveCookies() {
        CookieSync.storeCookies(headers.getCookies(), host, url);
    }

    /**
     * Updated new stream url if server redirects.
     */
    private void followRedirect() {
        String location = headers.getLocation();
        // An https URL may only redirect to https; a refused redirect is reported as a connection
        // failure.
        if (!isPermittedRedirect(location)) {
            redirected = 0;
            handleError(new IOException("Redirect from " + url + " to " + location + " not followed"));
            return;
        }
        // Counted before closing the socket so the resulting reader error is not reported as a
        // failure, even when it comes after a further redirect.
        redirected++;
        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        synchronized (getRequestStack()) {
            // Wakes a writer waiting on the stack so it can observe the closed socket.
            getRequestStack().notifyAll();
        }
        url = location;
        // The requests sent to the old location go out again; from here on the list holds those
        // that the new socket carries.
        List<SerialMessage> redirects = pendingRedirects;
        pendingRedirects = new ArrayList<>();
        connect();
        // Pushed from last to first, so the first pending request ends on top of the stack.
        for (int i = redirects.size() - 1; i > -1; i--) {
            Logger.verbose(logTag,
                    "Redirection. Push request to stack.: " + redirects.get(i).toString());
            getRequestStack().push(redirects.get(i));
        }
        synchronized (getRequestStack()) {
            // Wakes the new writer, which may already wait on the empty stack.
            getRequestStack().notifyAll();
        }
    }

    /**
     * A redirect from an https URL has to lead to an https URL again.
     */
    private boolean isPermittedRedirect(String location) {
        if (location == null || url == null) {
            // With no location or no current URL, the redirect is allowed.
            return true;
        }
        try {
            if (!"https".equalsIgnoreCase(new URL(url).getProtocol())) {
                return true;
            }
            return "https".equalsIgnoreCase(new URL(location).getProtocol());
        } catch (MalformedURLException e) {
            // An unparsable URL refuses the redirect.
            return false;
        }
    }

    public ResponseHeaders getHeaders() {
        return headers;
    }
    public void addRedirectRequest(SerialMessage redirect) {
        pendingRedirects.add(redirect);
    }
    
    public void handleError(Throwable t) {
        // After a redirect, the error from the old socket is swallowed.
        if (redirected == 0) {
            Logger.warn(logTag,
                    "Exception occurred in" + Thread.currentThread().getName() + " Inform manager.");
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            // Manager only reacts if handlerNumber is the newest handler.
            listener.onConnectionFailure(handlerNumber, t);
        } else {
            Logger.info(logTag, "Url redirected. Do not inform manager.");
            // The old socket's one error is swallowed; later errors are reported again.
            redirected--;
        }
    }

    @Override
    public void onHeaders(HashMap<String, String> headerMap) {
        headers = new ResponseHeaders(headerMap);
        // Only 301 and 302 are followed; other 3xx codes go through normal header handling.
        if (headers.getStatusCode() == 301 || headers.getStatusCode() == 302) {
            followRedirect();
            return;
        }
        saveCookies();
        listener.setSessionId(headers.getConnectionId());
        listener.setForceCloseConnection(!headers.isStreamSupported());
        listener.setGzipRequestBody(headers.isGzipEncoded());
        // -1 means the header was absent.
        if (headers.getClientSerial() != -1) {
            listener.acknowledgeSerial(headers.getClientSerial());
        }
    }

    public void onMessage(Map<String, Object> commands) {
        listener.dispatchMessage(commands);
    }

    protected Stack<SerialMessage> getRequestStack() {
        return listener.getRequestStack();
    }
    public void enqueueRequest(SerialMessage message) {
        listener.pushRequest(message);
    }
    protected void incrementClientSerial() {
        listener.incrementClientSerial();
    }

    protected int getClientSerial() {
        return listener.getClientSerial();
    }
    protected int getServerSerial() {
        return listener.getServerSerial();
    }
    protected String getSessionId() {
        return listener.getSessionId();
    }

    protected boolean isForceCloseConnection() {
        return listener.isForceCloseConnection();
    }

    protected boolean isGzipRequestBody() {
        return listener.isGzipRequestBody();
    }

    public String getUrl() {
        return url;
    }

    public String getHost() {
        return host;
    }

    public String getPath() {
        return path;
    }

    public Socket getSocket() {
        return socket;
    }

}
