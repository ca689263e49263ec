package com.telbero.android.lib.core.c.a.reader;

import android.util.Log;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Collects text until it parses as one complete JSON object, then returns it as a map.
 */
public class JsonMapReader {
    private String tag = this.getClass()
                             .getSimpleName();
    private InputStreamReader reader;
    private StringBuffer buffer = null;

    public JsonMapReader(final HeaderedInputStream inputStream)
    {
        reader = new InputStreamReader(inputStream);
    }

    public Map<String, Object> readMap() throws IOException
    {
        Map<String, Object> map;

        // Non-null buffer here holds the text left from an earlier call, which is parsed once
        // before more is read.
        if (buffer == null)
        {
            buffer = new StringBuffer();
        }
        boolean leftOver = buffer.toString().trim().length() > 0;
        while (true)
        {
            // Reads at most 65536 chars per pass and appends only the count actually read.
            final char[] chars = new char[65536];
            final int count = leftOver ? 0 : reader.read(
                    chars,
                    0,
                    65536
            );
            leftOver = false;
            if (count != -1)
            {
                buffer.append(Arrays.copyOf(chars, count));
            }
            else
            {
                // End of input returns null and keeps any partial text in the buffer.
                return null;
            }
            // Keep reading until the buffered text forms a complete JSON object
            try
            {
                final JSONTokener tokener = new JSONTokener(buffer.toString());
                final JSONObject jsonObject = new JSONObject(tokener);
                final Type type = new MapTypeToken(this).getType();

                    map = (Map<String, Object>)new Gson().fromJson(
                            jsonObject.toString(),
                            type
                    );
                // Text after the object, the start of the next one, stays for the next call.
                buffer = new StringBuffer();
                while (tokener.more())
                {
                    buffer.append(tokener.next());
                }
                return map;
            }
            catch (final Exception e)
            {
                // A parse failure usually means the object is still incomplete, so it loops to
                // read more.
                Log.w(
                        tag,
                        "Cannot create json"
                );
            }
        }
    }
}
