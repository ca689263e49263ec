/*
 * Gives three ways to run commands against an SGWebView: one parsed command, a list of raw command
 * maps, or a versioned collection that wraps such a list.
 */
package com.telbero.android.lib.controller.cmdhandler;

import com.telbero.android.lib.model.commands.SGCommand;
import com.telbero.android.lib.view.custom.SGWebView;

import java.util.List;
import java.util.Map;

public interface SGCommandHandlerInterface {

	void performCommand(SGCommand cmd, SGWebView web);

	void performCommands(List<Map<String, Object>> cmdList, SGWebView web);

	void performCommandsFromCommandCollection(Map<String, Object> commandCollection, SGWebView web);
}
