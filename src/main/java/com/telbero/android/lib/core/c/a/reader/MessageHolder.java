/*
 * Class marked with msgpack's @Message annotation, carrying one public, initially empty map of
 * string-keyed values.
 */
package com.telbero.android.lib.core.c.a.reader;

import java.util.HashMap;
import java.util.Map;

import org.msgpack.annotation.Message;

@Message
public class MessageHolder
{
    public Map<String, Object> values = new HashMap<String, Object>();

    public MessageHolder()
    {
        super();
    }
}
