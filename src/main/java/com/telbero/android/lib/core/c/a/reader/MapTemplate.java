/*
 * msgpack template that decodes a map with string keys into a HashMap of plain Java values,
 * recursing through nested arrays and maps via convertValue. Both read overloads build a new map
 * and ignore the passed-in target; the write methods have empty bodies, so this template only
 * reads.
 */
package com.telbero.android.lib.core.c.a.reader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.msgpack.packer.Packer;
import org.msgpack.template.Template;
import org.msgpack.template.Templates;
import org.msgpack.type.ArrayValue;
import org.msgpack.type.MapValue;
import org.msgpack.type.Value;
import org.msgpack.unpacker.Converter;
import org.msgpack.unpacker.Unpacker;

public class MapTemplate implements Template
{

    @Override
    public void write(final Packer pk, final Object target, final boolean required) throws IOException
    {
    }

    @Override
    public void write(final Packer pk, final Object target) throws IOException
    {
    }


    @Override
    public Object read(final Unpacker u, final Object to) throws IOException
    {
        if (to == null)
        {
            new MessageHolder();
        }
        final Map<String, Object> map = new HashMap<String, Object>();

        // readMapBegin returns the entry count, so exactly that many pairs are read before
        // readMapEnd; each key is read with the string template.
        for (int i = 0, l = u.readMapBegin(); i < l; i++)
        {
            map.put(
                    u.read(Templates.TString),
                    convertValue(u.readValue())
            );
        }
        u.readMapEnd();
        return map;
    }

    @Override
    public Object read(final Unpacker u, final Object to, final boolean required) throws IOException
    {
        Map<String, Object> map = null;
        // A nil in place of the map yields null only when the value isn't required; otherwise it
        // is read as a map.
        if (!required && u.trySkipNil())
        {
            map = null;
        }
        else
        {
            if (to == null)
            {
                new MessageHolder();
            }
            map = new HashMap<String, Object>();
            for (int i = 0, l = u.readMapBegin(); i < l; i++)
            {
                map.put(
                        u.read(Templates.TString), convertValue(u.readValue())
                );
            }
            u.readMapEnd();
        }
        return map;
    }

    /**
     * Converts one msgpack value to null, String, Boolean, Double, List or Map, checking the type
     * in a fixed order so exactly one branch runs.
     */
    private static Object convertValue(Value v) throws IOException
    {
        Converter converter = new Converter(
                v);
        Object result = null;
        if (v.isNilValue())
        {
            result = null;
        }
        else if (v.isRawValue())
        {
            v.asRawValue();
            // Every raw value comes back as String; there is no separate byte-array case.
            result = converter.read(Templates.TString);
        }
        else if (v.isBooleanValue())
        {
            result = converter.read(Templates.TBoolean);
        }
        // integers and floats are both returned as Double
        else if (v.isIntegerValue())
        {
            v.asIntegerValue();
            // Example: msgpack integer 7 becomes 7.0, so callers can't tell integers from floats;
            // longs beyond 2^53 lose precision in the conversion.
            result = converter.read(Templates.TLong)
                          .doubleValue();
        }
        else if (v.isFloatValue())
        {
            v.asFloatValue();
            result = converter.read(Templates.TDouble)
                          .doubleValue();
        }
        else if (v.isArrayValue())
        {
            ArrayValue arrayValue = v.asArrayValue();
            List<Object> list = new ArrayList<Object>(arrayValue.size());
            for (Value e : arrayValue)
            {
                list.add(convertValue(e));
            }
            result = list;
        }
        else if (v.isMapValue())
        {
            MapValue mapValue = v.asMapValue();
            Map<String, Object> map = new HashMap<String, Object>();
            for (Value key : mapValue.keySet())
            {
                // Keys are cast to String, so a nested key that converts to anything other than a
                // String or null makes the cast throw ClassCastException.
                map.put(
                        (String)convertValue(key),
                        convertValue(mapValue.get(key))
                );
            }
            result = map;
        }
        else
        {
            // Any other value type aborts decoding with an unchecked exception.
            throw new RuntimeException("fatal error");
        }
        return result;
    }
}
