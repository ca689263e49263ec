package com.telbero.android.lib.ui;

/**
 * Marks the objects that are sent to the server as commands or as a command collection.
 */
public interface ServerCommand {

}
