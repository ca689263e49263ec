/*
 * Declares the handler contract of protocol version 1.0 as pairs of methods per command: one runs
 * it, and one gives the specification that SGCommandHandlerUtil.isValidBySpecification checks its
 * parameter map against. The command name starts the path of every warning that check logs. The
 * _1_0 suffix is what createLocalVersionString makes of "1.0", the String that a command
 * collection carries as ver beside its cmds list.
 */
package com.telbero.android.lib.controller.cmdhandler;

import com.telbero.android.lib.view.custom.SGWebView;

import java.util.Map;

/**
 * The commands of protocol version 1.0. Each command X has a handler X(name, parameters, view) and
 * an X_spec(name) that returns the specification its parameters are checked against; SGCommandHandler
 * finds both by name.
 */
public interface SGCommandHandlerInterface_1_0 {

	/**
	 * The validator lets through keys the specification does not name, so a handler can meet extra
	 * keys in ACommand. It also passes any Number where a number Class is named, e.g. a Double 2.5
	 * passes Integer.class, so a handler should read numbers through Number rather than cast them
	 * to Integer.
	 */
	void broadcastEvent(String cmdName, Map<String, Object> ACommand, SGWebView AView);
	/**
	 * A specification may be a Map of parameter names, a List, a Class or null. Null accepts any
	 * parameters, while an object of any other kind, a String for one, makes every call fail the
	 * check.
	 */
	Object broadcastEvent_spec(String cmdName);

	void clearCache(String cmdName, Map<String, Object> ACommand, SGWebView AView);
	/**
	 * For any command, a map key written "+name" makes name optional and is looked up without the
	 * plus. A required name whose value is null counts as missing, so {"id": String.class} rejects
	 * both {} and {"id": null} and logs "cmd: the parameter 'id' is missing" for a command named
	 * cmd.
	 */
	Object clearCache_spec(String cmdName);

	void closeScanner(String cmdName, Map<String, Object> ACommand, SGWebView AView);
	/**
	 * A List specification describes every element by its first element only, checked under the
	 * path name[]. An empty List accepts any list, and a plain Class such as List.class or
	 * Map.class accepts the value without looking inside it.
	 */
	Object closeScanner_spec(String cmdName);

	void closeView(String cmdName, Map<String, Object> ACommand, SGWebView AView);
	/**
	 * Checking stops at the first failure, so only the first bad parameter is logged. When the
	 * specification is a HashMap, which parameter is found first is not fixed.
	 */
	Object closeView_spec(String cmdName);

	void dataResponse(String cmdName, Map<String, Object> ACommand, SGWebView AView);
	Object dataResponse_spec(String cmdName);

	void flushTab(String cmdName, Map<String, Object> ACommand, SGWebView AView);
	Object flushTab_spec(String cmdName);

	void getLocation(String cmdName, Map<String, Object> ACommand, SGWebView AView);
	Object getLocation_spec(String cmdName);

	void getPushNotificationToken(String cmdName, Map<String, Object> ACommand, SGWebView AView);
	Object getPushNotificationToken_spec(String cmdName);

	void getWebStorageEntry(String cmdName, Map<String, Object> ACommand, SGWebView AView);
	Object getWebStorageEntry_spec(String cmdName);

	void googleWalletChangeMaskedWallet(String cmdName, Map<String, Object> ACommand, SGWebView AView);
	Object googleWalletChangeMaskedWallet_spec(String cmdName);

	void googleWalletEnd(String cmdName, Map<String, Object> ACommand, SGWebView AView);
	Object googleWalletEnd_spec(String cmdName);

	void googleWalletSendFullWalletRequest(String cmdName, Map<String, Object> ACommand, SGWebView AView);
	Object googleWalletSendFullWalletRequest_spec(String cmdName);

	void googleWalletStart(String cmdName, Map<String, Object> ACommand, SGWebView AView);
	Object googleWalletStart_spec(String cmdName);

	void hideBackgroundMenu(String cmdName, Map<String, Object> ACommand, SGWebView AView);
	Object hideBackgroundMenu_spec(String cmdName);

	void hideMenuBar(String cmdName, Map<String, Object> ACommand, SGWebView AView);
	Object hideMenuBar_spec(String cmdName);

	void hideNavigationBar(String cmdName, Map<String, Object> ACommand, SGWebView AView);
	Object hideNavigationBar_spec(String cmdName);

	void hideSplashScreen(String cmdName, Map<String, Object> ACommand, SGWebView AView);
	Object hideSplashScreen_spec(String cmdName);

	void onload(String cmdName, Map<String, Object> ACommand, SGWebView AView);
	Object onload_spec(String cmdName);

	void openPage(String cmdName, Map<String, Object> ACommand, SGWebView AView);
	Object openPage_spec(String cmdName);

	void openPageExtern(String cmdName, Map<String, Object> ACommand, SGWebView AView);
	Object openPageExtern_spec(String cmdName);

	void openScanner(String cmdName, Map<String, Object> ACommand, SGWebView AView);
	Object openScanner_spec(String cmdName);

	void pageSizeDidChange(String cmdName, Map<String, Object> ACommand, SGWebView AView);
	/**
	 * Nested maps extend the path with a dot, e.g. a missing 'x' inside parameter 'p' of command
	 * cmd is reported as "cmd.p: the parameter 'x' is missing".
	 */
	Object pageSizeDidChange_spec(String cmdName);

	void popTab(String cmdName, Map<String, Object> ACommand, SGWebView AView);
	Object popTab_spec(String cmdName);

	void popTabToRoot(String cmdName, Map<String, Object> ACommand, SGWebView AView);
	Object popTabToRoot_spec(String cmdName);

	void preloadView(String cmdName, Map<String, Object> ACommand, SGWebView AView);
	Object preloadView_spec(String cmdName);

	void presentNotification(String cmdName, Map<String, Object> ACommand, SGWebView AView);
	Object presentNotification_spec(String cmdName);

	void pushNotificationResponse(String cmdName, Map<String, Object> ACommand, SGWebView AView);
	Object pushNotificationResponse_spec(String cmdName);

	void pushNotificationResponseFinished(String cmdName, Map<String, Object> ACommand, SGWebView AView);
	Object pushNotificationResponseFinished_spec(String cmdName);

	void refreshPage(String cmdName, Map<String, Object> ACommand, SGWebView AView);
	Object refreshPage_spec(String cmdName);

	void registerEvents(String cmdName, Map<String, Object> ACommand, SGWebView AView);
	Object registerEvents_spec(String cmdName);

	void replacePage(String cmdName, Map<String, Object> ACommand, SGWebView AView);
	Object replacePage_spec(String cmdName);

	void sendDataRequest(String cmdName, Map<String, Object> ACommand, SGWebView AView);
	Object sendDataRequest_spec(String cmdName);

	void setAutologinKey(String cmdName, Map<String, Object> ACommand, SGWebView AView);
	Object setAutologinKey_spec(String cmdName);

	void setBackgroundMenu(String cmdName, Map<String, Object> ACommand, SGWebView AView);
	Object setBackgroundMenu_spec(String cmdName);

	void setFlashlightMode(String cmdName, Map<String, Object> ACommand, SGWebView AView);
	Object setFlashlightMode_spec(String cmdName);

	void setMaintenanceMode(String cmdName, Map<String, Object> ACommand, SGWebView AView);
	Object setMaintenanceMode_spec(String cmdName);

	void setMenuBar(String cmdName, Map<String, Object> ACommand, SGWebView AView);
	Object setMenuBar_spec(String cmdName);

	void setNavigationBar(String cmdName, Map<String, Object> ACommand, SGWebView AView);
	Object setNavigationBar_spec(String cmdName);

	void setNavigationBarParams(String cmdName, Map<String, Object> ACommand, SGWebView AView);
	Object setNavigationBarParams_spec(String cmdName);

	void setPage(String cmdName, Map<String, Object> ACommand, SGWebView AView);
	Object setPage_spec(String cmdName);

	void setScrollingEnabled(String cmdName, Map<String, Object> ACommand, SGWebView AView);
	Object setScrollingEnabled_spec(String cmdName);

	void setSplashScreen(String cmdName, Map<String, Object> ACommand, SGWebView AView);
	Object setSplashScreen_spec(String cmdName);

	void setTouchInputEnabled(String cmdName, Map<String, Object> ACommand, SGWebView AView);
	Object setTouchInputEnabled_spec(String cmdName);

	void setVariable(String cmdName, Map<String, Object> ACommand, SGWebView AView);
	/**
	 * Object.class accepts any non-null value, which requires a parameter without fixing its type.
	 */
	Object setVariable_spec(String cmdName);

	void setViewProperties(String cmdName, Map<String, Object> ACommand, SGWebView AView);
	Object setViewProperties_spec(String cmdName);

	void setWebStorageEntry(String cmdName, Map<String, Object> ACommand, SGWebView AView);
	Object setWebStorageEntry_spec(String cmdName);

	void shareItem(String cmdName, Map<String, Object> ACommand, SGWebView AView);
	Object shareItem_spec(String cmdName);

	void showAlert(String cmdName, Map<String, Object> ACommand, SGWebView AView);
	Object showAlert_spec(String cmdName);

	void showBackgroundMenu(String cmdName, Map<String, Object> ACommand, SGWebView AView);
	Object showBackgroundMenu_spec(String cmdName);

	void showMenuBar(String cmdName, Map<String, Object> ACommand, SGWebView AView);
	Object showMenuBar_spec(String cmdName);

	void showNavigationBar(String cmdName, Map<String, Object> ACommand, SGWebView AView);
	Object showNavigationBar_spec(String cmdName);

	void showSplashScreen(String cmdName, Map<String, Object> ACommand, SGWebView AView);
	Object showSplashScreen_spec(String cmdName);

	void showTab(String cmdName, Map<String, Object> ACommand, SGWebView AView);
	Object showTab_spec(String cmdName);

	void startMonitoringResources(String cmdName, Map<String, Object> ACommand, SGWebView AView);
	Object startMonitoringResources_spec(String cmdName);

	void startScanner(String cmdName, Map<String, Object> ACommand, SGWebView AView);
	Object startScanner_spec(String cmdName);

	void stopMonitoringResources(String cmdName, Map<String, Object> ACommand, SGWebView AView);
	Object stopMonitoringResources_spec(String cmdName);

	void stopScanner(String cmdName, Map<String, Object> ACommand, SGWebView AView);
	/**
	 * Apart from numbers, the Class check is a strict isInstance, so String.class rejects the
	 * number 5 and a Number type rejects the string "5".
	 */
	Object stopScanner_spec(String cmdName);

	void takeScreenShot(String cmdName, Map<String, Object> ACommand, SGWebView AView);
	Object takeScreenShot_spec(String cmdName);

	void toggleKeyboard(String cmdName, Map<String, Object> ACommand, SGWebView AView);
	Object toggleKeyboard_spec(String cmdName);
}
