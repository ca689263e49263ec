package com.telbero.android.lib.model.commands;

/**
 * One outgoing command as Gson writes it into a request: the action name under "c" and the
 * payload object under "p".
 */
class JsonFormatForRequest {
    // transient so the owning command is not serialized into the request
    final transient SGServerCommand command;
    final String c;
    final Object p;

    /**
     * Example: action "setPushToken" gives {"c":"setPushToken","p":{...}}, without the command.
     */
    JsonFormatForRequest(SGServerCommand command, String action, Object params) {
        this.command = command;
        this.c = action;
        this.p = params;
    }
}
