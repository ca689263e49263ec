/*
 * Writer thread for one streaming connection: it first sends the request head, built from the
 * session's host, path, id, serials and cookies, then takes queued requests from the session's
 * stack one at a time, stamps each with the client serial, encodes it and writes it out. Producers
 * must notify on the request stack's monitor after pushing, since the thread waits there when the
 * stack is empty. When the session forces connections closed, the first body is followed by a
 * terminating zero-length chunk and the loop ends; otherwise the loop runs until an I/O error or
 * interrupt ends the thread.
 */
package com.telbero.android.lib.core.c.a.writer;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import com.telbero.android.app.ControllerRegistry;
import com.telbero.android.lib.controller.logging.Logger;
import com.telbero.android.lib.core.message.HttpConstants;
import com.telbero.android.lib.core.message.SerialMessage;
import com.telbero.android.lib.core.stream.StreamRequestWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class RequestWriter implements Runnable
{
    /**
     * Encoded body of the request being sent, held in a field so writeBuffer can write it.
     */
    private byte[] pendingBytes;
    private StreamConnection session;
    private OutputStream output;
    private String tag = this.getClass()
                             .getSimpleName();
    /**
     * Request currently being sent, held so writeBuffer can put it back in the queue when the
     * write fails.
     */
    private SerialMessage request;
    private String messageJson = null;

    /**
     * Cleared after every write; it only stops the loop when the session also forces connections
     * closed.
     */
    private boolean running = true;

    public RequestWriter(final StreamConnection session, final OutputStream outputStream)
    {
        this.session = session;
        output = outputStream;
    }

    private void writeRequestHead() throws IOException
    {
        final List<Cookie> cookies = ControllerRegistry.getCategoryController()
                                                  .getCookieJar()
                                                  .loadForRequest(HttpUrl.parse(session.getUrl()));
        final byte[] bytes = StreamRequestWriter.buildRequestBytes(
                session.getHost(),
                session.getPath(),
                session.getSessionId(),
                session.getClientSerial(),
                session.getServerSerial(),
                cookies,
                session.isGzipRequestBody());

        output.write(bytes);
    }

    private void writeBuffer() throws IOException
    {
        try
        {
            output.write(pendingBytes);
        }
        catch (final Exception e)
        {
            // re-enqueue request since it couldn't be sent
            session.enqueueRequest(request);
            // An IOException rethrown here reaches run's handler and ends this writer thread.
            throw e;
        }

        if (session.isForceCloseConnection())
        {
            Logger.debug(
                    tag,
                    "Stream connection not supported. Send ending characters."
            );
            // A zero-length chunk followed by a blank line ends a chunked body, marking this
            // request as complete.
            output.write(("0" + HttpConstants.CRLF + HttpConstants.CRLF)
                                         .getBytes());
        }
        output.flush();
        running = false;
    }

    @Override
    public void run()
    {
        try
        {
            writeRequestHead();

            // With forced closing off this loops until an exception; with it on, running (cleared
            // by writeBuffer) lets one request through and then the loop ends.
            while (running || !session.isForceCloseConnection())
            {
                Logger.debug(
                        tag,
                        Thread.currentThread() + " before request stack"
                );
                // Wait if there is no request
                synchronized (session.getRequestStack())
                {
                    if (session.getRequestStack()
                               .isEmpty())
                    {
                        // Waits without a timeout, so only a notify on this monitor or an
                        // interrupt wakes the thread; an interrupt ends run through the
                        // InterruptedException handler.
                        session.getRequestStack()
                               .wait();
                    }
                }
                if (session.getSocket() != null && session.getSocket()
                                                          .isClosed())
                {
                    throw new IOException("Socket Dead from " + Thread.currentThread()
                                                                      .getName());
                }
                request = session.getRequestStack()
                                 .pop();
                // Increment the serial number
                if (request.getSerial() == -1)
                {
                    // Only a request whose serial is -1 advances the client serial; any other is
                    // sent with the current value unchanged.
                    session.incrementClientSerial();
                }
                session.addRedirectRequest(request);
                messageJson = request.toJsonWithSerial(session.getClientSerial());
                Logger.debug(
                        tag,
                        Thread.currentThread() + " WriterThread: " + messageJson
                );

                // The body is gzipped when the session says so, the same flag passed when the head
                // was built.
                pendingBytes = StreamRequestWriter.encodeBody(messageJson, session.isGzipRequestBody());

                writeBuffer();

            }
        }
        catch (final InterruptedException e)
        {
            e.printStackTrace();
        }
        catch (final IOException e)
        {
            e.printStackTrace();
        }
    }
}
