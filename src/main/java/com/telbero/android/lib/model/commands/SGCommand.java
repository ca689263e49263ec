package com.telbero.android.lib.model.commands;

import java.util.Map;

/**
 * One command of an incoming command collection, read from its map: the name under "c" and the
 * parameter map under "p", which is null for a command sent without parameters.
 */
public class SGCommand {
    private String commandName;
    private Map<String, Object> commandParameters;

    @SuppressWarnings("unchecked")
    public SGCommand(Map<String, Object> command) {
        // Throws ClassCastException if "c" is not a string; a missing key gives null.
        commandName = (String) command.get("c");
        // The cast is unchecked, but a value under "p" that is not a map still throws here.
        commandParameters = (Map<String, Object>) command.get("p");
    }

    public String getCommandName() {
        return commandName;
    }

    public Map<String, Object> getCommandParameters() {
        return commandParameters;
    }
}
