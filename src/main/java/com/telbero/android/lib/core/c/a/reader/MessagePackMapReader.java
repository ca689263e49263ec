/*
 * Decodes one msgpack map from a HeaderedInputStream per call, using MapTemplate to turn it into a
 * string-keyed map of plain Java values with nested lists and maps.
 */
package com.telbero.android.lib.core.c.a.reader;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.msgpack.MessagePack;

public class MessagePackMapReader
{
    private InputStream input;

    public MessagePackMapReader(final HeaderedInputStream inputStream)
    {
        input = inputStream;
    }

    public Map<String, Object> unpackMap() throws IOException
    {
        final Object object = new MessagePack().createUnpacker(input).read(new MapTemplate());
        // MapTemplate's read methods return a HashMap or null, which the unchecked cast relies on.
        return object != null ? (Map<String, Object>)object : null;
    }
}
