/*
 * Runs the command map from one server message through the shared command handler;
 * ConnectionManager posts it to the UI thread.
 */
package com.telbero.android.lib.core.c.a.writer;

import java.util.Map;

import com.telbero.android.lib.controller.cmdhandler.SGCommandHandler;

class CommandDispatchTask implements Runnable {

	final ConnectionManager manager;
	final Map commands;

	CommandDispatchTask(ConnectionManager manager, Map commands) {
		this.manager = manager;
		this.commands = commands;
	}

	@Override
	public void run() {
		SGCommandHandler.getInstance().performCommandsFromCommandCollection(commands, null);
	}
}
