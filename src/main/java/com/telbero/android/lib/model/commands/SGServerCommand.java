/*
 * Base for server commands: a subclass stores an action name and a payload object through
 * setParametersForCompleteJson, and toJsonObject later turns that wrapper into a JSONObject by
 * serializing it with Gson.
 */
package com.telbero.android.lib.model.commands;

import android.util.Log;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class SGServerCommand {
    private String TAG = this.getClass().getSimpleName();
    private JsonFormatForRequest jsonForRequest;

    public void setParametersForCompleteJson(String action, Object params) {
        jsonForRequest = new JsonFormatForRequest(this, action, params);
    }

    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();

        try {
            // convert object to json
            if (jsonForRequest != null) {
                Gson gson = new Gson();
                json = new JSONObject(gson.toJson(jsonForRequest));
            }

        } catch (JSONException ex) {
            Log.w(TAG, "Cannot convert command to json " + jsonForRequest.c);
        }
        // Returns an empty JSONObject when no parameters were set or the Gson output could not be
        // parsed.
        return json;
    }
}
