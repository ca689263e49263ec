/*
 * Feeds raw HTTP responses from byte arrays through HeaderedInputStream, which parses the status
 * and header lines, reports the headers to a callback and yields the body. It also tests the JSON
 * and MessagePack readers built on that stream. Header names reach the callback lower-cased,
 * chunked framing is removed, and gzip bodies are inflated. readMap returns one message per call
 * and null at the end, with JSON numbers as doubles.
 */
package com.telbero.android.lib.core.c.a.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;
import org.msgpack.MessagePack;
import org.msgpack.packer.Packer;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ChunkedResponseReadTest {

    private static String chunk(String body) {
        return Integer.toHexString(body.getBytes(StandardCharsets.UTF_8).length) + "\r\n" + body + "\r\n";
    }

    @Test
    public void readsHeadersThenOneMessagePerChunk() throws Exception {
        String first = "{\"ver\":\"1.2\",\"serial\":1,\"cmds\":[{\"c\":\"hideSplashScreen\",\"p\":{}}]}";
        String second = "{\"ver\":\"1.2\",\"serial\":2,\"cmds\":[]}";
        String reply = "HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nTransfer-Encoding: chunked\r\n"
                + "X-Telbero-Api-Cserial: 3\r\n\r\n" + chunk(first) + chunk(second) + "0\r\n\r\n";
        final Map<String, String> seen = new HashMap<>();

        HeaderedInputStream in = new HeaderedInputStream(
                new ByteArrayInputStream(reply.getBytes(StandardCharsets.UTF_8)), seen::putAll);
        JsonMapReader reader = new JsonMapReader(in);

        // Only the constructors have run here, so the head has already been read and its headers
        // reported.
        assertEquals("3", seen.get("x-telbero-api-cserial"));
        Map<String, Object> message = reader.readMap();
        assertEquals(1.0, message.get("serial"));
        assertEquals("hideSplashScreen", ((Map<?, ?>) ((List<?>) message.get("cmds")).get(0)).get("c"));
        assertEquals(2.0, reader.readMap().get("serial"));
        // The zero-size chunk ends the body, so a third read returns null.
        assertNull(reader.readMap());
    }

    /**
     * Frames each byte array as its own chunk and ends with the zero-size chunk; the header
     * callback ignores the headers.
     */
    private static HeaderedInputStream reading(String head, byte[]... chunks) throws Exception {
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        reply.write(head.getBytes(StandardCharsets.UTF_8));
        for (byte[] data : chunks) {
            reply.write((Integer.toHexString(data.length) + "\r\n").getBytes(StandardCharsets.UTF_8));
            reply.write(data);
            reply.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        reply.write("0\r\n\r\n".getBytes(StandardCharsets.UTF_8));
        return new HeaderedInputStream(new ByteArrayInputStream(reply.toByteArray()), headers -> { });
    }

    private static byte[] gzip(String text) throws Exception {
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return zipped.toByteArray();
    }

    @Test
    public void aConnectionEndingWithinTheHeadGivesAnEmptyBody() throws Exception {
        final Map<String, String> seen = new HashMap<>();
        final int[] first = {0};
        // A daemon thread with a ten-second join, so a reader stuck waiting for the blank line
        // fails the test rather than hanging it.
        Thread reading = new Thread(() -> {
            try {
                first[0] = new HeaderedInputStream(new ByteArrayInputStream(
                        "HTTP/1.1 200 OK\r\nContent-Type: application/json\r\n".getBytes(StandardCharsets.UTF_8)), seen::putAll).read();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
        reading.setDaemon(true);
        reading.start();
        reading.join(10000);

        assertFalse("still reading the head", reading.isAlive());
        assertTrue(seen.isEmpty());
        // Without the blank line the head never completes: no headers are reported and the first
        // read returns end of stream.
        assertEquals(-1, first[0]);
    }

    @Test
    public void headLinesNeedNoSpaceAfterTheColonNorAReasonPhrase() throws Exception {
        final Map<String, String> seen = new HashMap<>();
        // A status line with no reason phrase, and header lines with no space after the colon.
        String reply = "HTTP/1.1 200\r\nContent-Type:application/json\r\nTransfer-Encoding:chunked\r\n\r\n"
                + chunk("{\"ver\":\"1.2\",\"serial\":4,\"cmds\":[]}") + "0\r\n\r\n";

        JsonMapReader reader = new JsonMapReader(new HeaderedInputStream(
                new ByteArrayInputStream(reply.getBytes(StandardCharsets.UTF_8)), seen::putAll));

        assertEquals("application/json", seen.get("content-type"));
        assertEquals(4.0, reader.readMap().get("serial"));
    }

    @Test
    public void aGzipBodyIsReadPastAKeepAliveAndAcrossChunks() throws Exception {
        // An empty-object gzip member comes first. Because the first map read holds serial 5, this
        // member yields no message.
        byte[] keepAlive = gzip("{}");
        keepAlive[4] = 0x0a; // its header stamped with the time 1700000010 (0x6553f10a), as many servers' gzip does
        keepAlive[5] = (byte) 0xf1;
        keepAlive[6] = 0x53;
        keepAlive[7] = 0x65;
        byte[] message = gzip("{\"ver\":\"1.2\",\"serial\":5,\"cmds\":[{\"c\":\"hideSplashScreen\",\"p\":{}}]}");

        JsonMapReader reader = new JsonMapReader(reading(
                "HTTP/1.1 200 OK\r\nContent-Encoding: gzip\r\nTransfer-Encoding: chunked\r\n\r\n",
                keepAlive, Arrays.copyOf(message, 24), Arrays.copyOfRange(message, 24, message.length)));

        assertEquals(5.0, reader.readMap().get("serial"));
        assertNull(reader.readMap());
    }

    @Test
    public void aBodyOfTwoMessagesGivesBoth() throws Exception {
        // Neither chunked nor gzip, and Connection: close: the body runs to end of stream, and two
        // back-to-back JSON objects come out as two messages, then null.
        String reply = "HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nConnection: close\r\n\r\n"
                + "{\"ver\":\"1.2\",\"serial\":1,\"cmds\":[]}{\"ver\":\"1.2\",\"serial\":2,\"cmds\":[]}";

        JsonMapReader reader = new JsonMapReader(new HeaderedInputStream(
                new ByteArrayInputStream(reply.getBytes(StandardCharsets.UTF_8)), headers -> { }));

        assertEquals(1.0, reader.readMap().get("serial"));
        assertEquals(2.0, reader.readMap().get("serial"));
        assertNull(reader.readMap());
    }

    @Test
    public void messagePackNumbersKeepTheirValue() throws Exception {
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        Packer packer = new MessagePack().createPacker(message);
        packer.writeMapBegin(2);
        // 1700000000123 does not fit in an int; the reader returns it as a double of the same
        // value, and 19.99 as a double too.
        packer.write("sentAt").write(1700000000123L);
        packer.write("price").write(19.99);
        packer.writeMapEnd();

        Map<String, Object> read = new MessagePackMapReader(reading(
                "HTTP/1.1 200 OK\r\nContent-Type: application/msgpack\r\nTransfer-Encoding: chunked\r\n\r\n",
                message.toByteArray())).unpackMap();

        assertEquals(1700000000123.0, read.get("sentAt"));
        assertEquals(19.99, read.get("price"));
    }
}
