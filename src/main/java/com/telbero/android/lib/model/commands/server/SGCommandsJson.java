/*
 * Builds a batched request that is itself a JSONObject. The constructor writes the cached request
 * variables under vars, the library version under ver and an empty cmds array, and addSGCommand
 * then appends command objects, such as those from SGServerCommand.toJsonObject, to that same
 * array. Identifier, URL and the finish listener are kept as plain fields and are not written into
 * the JSON. isEmpty lets callers skip a batch that holds no commands.
 */
package com.telbero.android.lib.model.commands.server;

import android.content.Context;

import com.google.gson.Gson;
import com.telbero.android.app.ControllerRegistry;
import com.telbero.android.lib.core.a.ContentListener;
import com.telbero.android.lib.ui.ServerCommand;
import com.telbero.android.lib.util.AppConfig;
import com.telbero.android.lib.util.DeviceInfo;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SGCommandsJson extends JSONObject implements ServerCommand {
    private JSONArray mCmdListArr = new JSONArray();
    private String identifier;
    private String url;
    private ContentListener onRequestFinishedListener;
    private Context activity;

    public SGCommandsJson() {
        this(AppConfig.getLibVersion(), DeviceInfo.getAndroidId());
    }

    public SGCommandsJson(String ver, String uid) {
        try {
            setRequestVariables();
            setVersion(ver);
            // cmds is put only once, here; later addSGCommand calls append to this same
            // mCmdListArr object, so getCommandListLength counts what was added.
            put("cmds", mCmdListArr);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Add a single SGCommand to the command list
     */
    public void addSGCommand(JSONObject cmdJsonObject) {
        // Null objects are ignored, so they never count toward getCommandListLength or isEmpty.
        if (cmdJsonObject != null) {
            mCmdListArr.put(cmdJsonObject);
        }
    }

    public int getCommandListLength() {
        return mCmdListArr.length();
    }

    public String getIdentifier() {
        return identifier;
    }

    public ContentListener getOnRequestFinishedListener() {
        return onRequestFinishedListener;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Counts only commands; having vars and ver set does not make a batch non-empty.
     */
    public boolean isEmpty() {
        return (getCommandListLength() == 0);
    }

    public void setIdentifier(final String identifier) {
        this.identifier = identifier;
    }

    public void setOnRequestFinishedListener(ContentListener requestFinishedListener) {
        onRequestFinishedListener = requestFinishedListener;
    }

    public void setRequestVariables() {
        try {
            //Get all request variables from the database and set them as "vars"
            HashMap<String, String> dbVars = ControllerRegistry.getCacheStore().getVariables("null");
            //Convert hash map to JSONObject
            Gson gson = new Gson();
            // Gson renders the map as a JSON object string, which is parsed back into a
            // JSONObject; if parsing fails the exception is printed and vars is not set.
            JSONObject vars = new JSONObject(gson.toJson(dbVars));
            this.put("vars", vars);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    public void setUrl(final String url) {
        this.url = url;
    }

    public void setVersion(String ver) {
        // A null version leaves the ver key absent rather than writing a null value.
        if (ver != null) {
            try {
                put("ver", ver);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }
}
