/*
 * Names an event and carries a JSON array of its arguments. Equality and hashing go only by event
 * name, so two routes with the same name but different arguments count as the same key in a set or
 * map.
 */
package com.telbero.android.lib.model;

import org.json.JSONArray;

import com.telbero.android.lib.ui.HtmlPatterns;

/**
 * An event for the pages, identified by its name; the arguments do not take part in equality.
 */
public class Route implements HtmlPatterns {
    private String eventName;
    private JSONArray arguments;

    public Route() {
    }

    public Route(String eventName) {
        this(eventName, null);
    }

    /**
     * A null argument array is replaced with an empty one, so routes built here never return null
     * from getArguments; the no-arg constructor leaves both fields null.
     */
    public Route(String eventName, JSONArray arguments) {
        this.eventName = eventName;
        if (arguments != null) {
            this.arguments = arguments;
        } else {
            this.arguments = new JSONArray();
        }
    }

    public String getEventName() {
        return eventName;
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
                // eventName is dereferenced here and in hashCode, so a Route built with the no-arg
                // constructor throws NullPointerException on either call.
                if (eventName.equals(other.eventName)) {
                    result = true;
                }
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        return eventName.hashCode();
    }

    @Override
    public String toString() {
        // For example, Route("open") prints as "open/[]".
        return getEventName() + "/" + getArguments();
    }
}
