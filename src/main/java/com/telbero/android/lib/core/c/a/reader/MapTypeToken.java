/*
 * Gson TypeToken capturing Map<String, Object> so JsonMapReader can deserialize a JSON object into
 * a generic map.
 */
package com.telbero.android.lib.core.c.a.reader;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

class MapTypeToken extends TypeToken<Map<String, Object>>
{
    final JsonMapReader owner;

    MapTypeToken(final JsonMapReader jsonMapReader) {
        super();
        owner = jsonMapReader;
    }
}
