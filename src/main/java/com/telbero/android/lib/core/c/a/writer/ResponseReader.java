package com.telbero.android.lib.core.c.a.writer;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import com.telbero.android.lib.controller.logging.Logger;
import com.telbero.android.lib.core.c.a.reader.HeaderedInputStream;
import com.telbero.android.lib.core.c.a.reader.JsonMapReader;
import com.telbero.android.lib.core.c.a.reader.MessagePackMapReader;
import com.telbero.android.lib.core.message.PayloadType;

/**
 * This class is reading response of TCP socket connection.
 * Returned map is sending to {@link ConnectionManager} with {@link StreamConnection} onMessage method
 */
public class ResponseReader implements Runnable {
    private String           logTag = getClass().getSimpleName();
    private StreamConnection connection;

    private InputStream input;
    
    private HeaderedInputStream byteReader;

    public ResponseReader(StreamConnection connection, InputStream in) {
        this.connection = connection;
        this.input = in;
    }

    /**
     * Throws IOException for force close socket connection.
     *
     * @throws IOException
     */
    private void forceClose() throws IOException {
        throw new IOException(
                "Force close connection for " + Thread.currentThread().getName());
    }

    /**
     * Read incoming response
     */
    @Override
    public void run() {
        try {
            Logger.info(logTag,
                    "New reader thread is created ->" + Thread.currentThread().getName());
            byteReader = new HeaderedInputStream(input, connection);

            Map<String, Object> data;

            // The constructor above has read this stream's own headers, so its payload type is
            // the one they name.
            PayloadType readType = connection.getHeaders().getPayloadType();
            switch (readType) {
                case JSON:
                    JsonMapReader strReader = new JsonMapReader(byteReader);
                    while ((data = strReader.readMap()) != null) {
                        connection.onMessage(data);
                    }
                    // End of a JSON stream is turned into an error so the connection is
                    // reconnected.
                    forceClose();
                    break;
                case MSGPACK:
                    MessagePackMapReader reader = new MessagePackMapReader(byteReader);
                    while ((data = reader.unpackMap()) != null) {
                        connection.onMessage(data);
                    }
                    // At the end of a msgpack stream the unpacker throws EOFException, which is
                    // reported below; only a nil value ends this loop.
                    break;
            }
        } catch (IOException e) {
            Logger.error(logTag, "IOException in " + Thread.currentThread().getName());
            connection.handleError(e);
        }
    }
}
