package com.telbero.android.lib.controller.cmdhandler;

import com.telbero.android.lib.controller.logging.ErrorLogger;
import com.telbero.android.lib.controller.logging.Logger;
import com.telbero.android.lib.model.commands.SGCommand;
import com.telbero.android.lib.ui.HtmlPatterns;
import com.telbero.android.lib.view.custom.SGWebView;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SGCommandHandler executes incomming sg-commands in the app's URL-scheme It provides selection of different version of handeling sg-command with usage of the factory pattern.
 */
public class SGCommandHandler implements HtmlPatterns, SGCommandHandlerInterface {

	// Logger tag
	private static String TAG = SGCommandHandler.class.getSimpleName();

	/**
	 * Caches one handler per version string so each versioned class is built by reflection only
	 * once.
	 */
	protected static HashMap<String, SGCommandHandlerInterface> sgCommandHandlerMap = new HashMap<String, SGCommandHandlerInterface>();

	private static String commandHandlerVersion = "1.2";

	private static String packagePathCommandHandler = "com.telbero.android.lib.controller.cmdhandler.SGCommandHandler";

	/**
	 * The handler of the newest version, whose commands include those of the older ones; a
	 * collection's own version applies only to that collection's commands.
	 */
	public static synchronized SGCommandHandlerInterface getInstance() {
		return getInstanceForVersion(commandHandlerVersion);
	}

	public static synchronized SGCommandHandlerInterface getInstanceForVersion(String version) {
		SGCommandHandlerInterface sgCommandHandler = null;

		// The result is the suffix of the class name, so version "1.2" loads SGCommandHandler_
		// plus that converted string.
		String localVersionOfFactoryClass = SGCommandHandlerUtil.createLocalVersionString(version);
		sgCommandHandler = sgCommandHandlerMap.get(localVersionOfFactoryClass);

		if (sgCommandHandler != null) {
			Logger.info(TAG, "Initialized instance of SGCommandHandler_" + localVersionOfFactoryClass + " found");
		} else {
			try {
				Class<?> factoryClass = Class.forName(packagePathCommandHandler + "_" + localVersionOfFactoryClass);
				sgCommandHandler = (SGCommandHandlerInterface) factoryClass.getConstructor().newInstance();
				if (sgCommandHandler != null) {
					Logger.info(TAG, "SGCommandHandler_" + localVersionOfFactoryClass + " found and initialized.");
					sgCommandHandlerMap.put(localVersionOfFactoryClass, sgCommandHandler);
				} else {
					Logger.warn(TAG, "SGCommandHandler_" + localVersionOfFactoryClass + " not found.");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return sgCommandHandler;
	}

	/**
	 * Method takes a single sgCommand object and retrieves its name and parameter map. It calls the corresponding method <methodName>_spec for the specification object. This specification object will be used to check the validty of the incoming sgCommand using commandParameterMap object.
	 */
	@Override
	public void performCommand(SGCommand cmd, SGWebView web) {
		Map<String, Object> commandParameterMap = cmd.getCommandParameters();

		// Each command name X needs a public method X_spec(String) that returns its parameter spec
		// and a public method X(String, Map, SGWebView) that runs it.
		String forthcomingExecutionMethod = cmd.getCommandName() + "_spec";
		Object executionMethodSpecification = null;
		try {
			executionMethodSpecification = this.getClass().getMethod(forthcomingExecutionMethod, String.class).invoke(this, cmd.getCommandName());
			// A command with no parameters is checked against the spec as an empty map.
			if (commandParameterMap == null) {
				commandParameterMap = new HashMap<String, Object>();
			}

			if (SGCommandHandlerUtil.isValidBySpecification(commandParameterMap, executionMethodSpecification, cmd.getCommandName())) {
				this.getClass().getMethod(cmd.getCommandName(), String.class, Map.class, SGWebView.class).invoke(this, cmd.getCommandName(), commandParameterMap, web);
			} else {
				Logger.error(TAG, cmd.getCommandName() + " is not valid");
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			Logger.error(TAG, "NoSuchMethodException : " + forthcomingExecutionMethod);
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			Logger.error(TAG, "InvocationTargetException : " + forthcomingExecutionMethod);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			Logger.error(TAG, "IllegalAccessException : " + forthcomingExecutionMethod);
		}
	}

	/**
	 * Method takes list of sgCommands to be exectuted by this command handler.
	 */
	@Override
	public void performCommands(List<Map<String, Object>> cmdList, SGWebView web) {

		// A null list throws NullPointerException.
		for (Map<String, Object> commandObject : cmdList) {
			SGCommand command = new SGCommand(commandObject);
			// A new object is never null, so this check always passes.
			if (command != null) {
				performCommand(command, web);
			}
		}
	}

	/**
	 * Method takes a A full (versioned) command collection {ver: "1.1", cmds: [{<method (sg-command> : {<params>}]}
	 */
	@Override
	public void performCommandsFromCommandCollection(Map<String, Object> commandCollection, SGWebView web) {
		// The collection must match the spec before "ver" and "cmds" are read, since both are cast
		// without checks.
		if (SGCommandHandlerUtil.isValidBySpecification(commandCollection, SGCommandHandlerUtil.getCommandCollectionSpecification(), "")) {
			String fullCommandCollectionVersion = (String) commandCollection.get("ver");
			List<Map<String, Object>> cmds = (List<Map<String, Object>>) commandCollection.get("cmds");
			// Commands run on the handler for the collection's own version.
			SGCommandHandlerInterface sharedInstance = getInstanceForVersion(fullCommandCollectionVersion);
			if (sharedInstance != null) {
				sharedInstance.performCommands(cmds, web);
			}
		} else {
			ErrorLogger.log(TAG, "SGCommandHandler tried to handle malformed command collection directoy: ");
		}
	}
}
