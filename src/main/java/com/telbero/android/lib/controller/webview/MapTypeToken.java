package com.telbero.android.lib.controller.webview;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * TypeToken-class for sgcmds.
 */
class MapTypeToken extends TypeToken<Map<String, Object>> {
}
