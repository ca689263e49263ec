package com.telbero.android.lib.model;

import java.util.Map;

/**
 * Navigation entry: a title and an optional command map.
 */
public class NavigationItem {

    private String title = null;
    private Map<String, Object> command = null;

    public NavigationItem(String title) {
        this.title = title;
        this.command = null;
    }

    /**
     * Reads "title" and "cmd" from the map. A value of the wrong type throws ClassCastException,
     * and a missing key leaves the field null.
     */
    @SuppressWarnings("unchecked")
    public NavigationItem(Map<String, Object> obj) {
        this.title = obj.get("title") != null ? (String) obj.get("title") : null;
        this.command =
                obj.get("cmd") != null ? (Map<String, Object>) obj.get("cmd") : null;
    }

    public String getTitle() {
        return title;
    }

    public Map<String, Object> getCommand() {
        return command;
    }
}
