package com.telbero.android.lib.model;

import org.json.JSONArray;

import com.telbero.android.lib.ui.HtmlPatterns;

/**
 * Route identified by its path; the arguments do not take part in equality.
 */
public class Route implements HtmlPatterns {
    private String path;
    private JSONArray arguments;

    public Route() {
    }

    public Route(String path) {
        this(path, null);
    }

    /**
     * Null arguments become an empty JSONArray, so getArguments never returns null after this
     * constructor. The no-arg constructor leaves both fields null.
     */
    public Route(String path, JSONArray arguments) {
        this.path = path;
        if (arguments != null) {
            this.arguments = arguments;
        } else {
            this.arguments = new JSONArray();
        }
    }

    public String getPath() {
        return path;
    }

    public JSONArray getArguments() {
        return arguments;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o != null && o instanceof Route) {
            if (o == this) {
                result = true;
            } else {
                Route other = (Route) o;
                if (path.equals(other.path)) {
                    result = true;
                }
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        return getPath() + "/" + getArguments();
    }
}
