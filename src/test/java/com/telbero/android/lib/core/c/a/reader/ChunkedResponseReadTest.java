package com.telbero.android.lib.core.c.a.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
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

        assertEquals("3", seen.get("x-telbero-api-cserial"));
        Map<String, Object> message = reader.readMap();
        assertEquals(1.0, message.get("serial"));
        assertEquals("hideSplashScreen", ((Map<?, ?>) ((List<?>) message.get("cmds")).get(0)).get("c"));
        assertEquals(2.0, reader.readMap().get("serial"));
        assertNull(reader.readMap());
    }
}
