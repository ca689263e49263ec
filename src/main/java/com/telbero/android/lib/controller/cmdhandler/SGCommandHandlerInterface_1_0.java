package com.telbero.android.lib.controller.cmdhandler;

import com.telbero.android.lib.view.custom.SGWebView;

import java.util.Map;

/**
 * The commands of protocol version 1.0. Each command X has a handler X(name, parameters, view) and
 * an X_spec(name) that returns the specification its parameters are checked against; SGCommandHandler
 * finds both by name.
 */
public interface SGCommandHandlerInterface_1_0 {

	void broadcastEvent(String AProtocolVersion, Map<String, Object> ACommand, SGWebView AView);
	Object broadcastEvent_spec(String myVersion);

	void clearCache(String AProtocolVersion, Map<String, Object> ACommand, SGWebView AView);
	Object clearCache_spec(String myVersion);

	void closeScanner(String AProtocolVersion, Map<String, Object> ACommand, SGWebView AView);
	Object closeScanner_spec(String myVersion);

	void closeView(String AProtocolVersion, Map<String, Object> ACommand, SGWebView AView);
	Object closeView_spec(String myVersion);

	void dataResponse(String AProtocolVersion, Map<String, Object> ACommand, SGWebView AView);
	Object dataResponse_spec(String myVersion);

	void flushTab(String AProtocolVersion, Map<String, Object> ACommand, SGWebView AView);
	Object flushTab_spec(String myVersion);

	void getLocation(String AProtocolVersion, Map<String, Object> ACommand, SGWebView AView);
	Object getLocation_spec(String myVersion);

	void getPushNotificationToken(String AProtocolVersion, Map<String, Object> ACommand, SGWebView AView);
	Object getPushNotificationToken_spec(String myVersion);

	void getWebStorageEntry(String AProtocolVersion, Map<String, Object> ACommand, SGWebView AView);
	Object getWebStorageEntry_spec(String myVersion);

	void googleWalletChangeMaskedWallet(String AProtocolVersion, Map<String, Object> ACommand, SGWebView AView);
	Object googleWalletChangeMaskedWallet_spec(String myVersion);

	void googleWalletEnd(String AProtocolVersion, Map<String, Object> ACommand, SGWebView AView);
	Object googleWalletEnd_spec(String myVersion);

	void googleWalletSendFullWalletRequest(String AProtocolVersion, Map<String, Object> ACommand, SGWebView AView);
	Object googleWalletSendFullWalletRequest_spec(String myVersion);

	void googleWalletStart(String AProtocolVersion, Map<String, Object> ACommand, SGWebView AView);
	Object googleWalletStart_spec(String myVersion);

	void hideBackgroundMenu(String AProtocolVersion, Map<String, Object> ACommand, SGWebView AView);
	Object hideBackgroundMenu_spec(String myVersion);

	void hideMenuBar(String AProtocolVersion, Map<String, Object> ACommand, SGWebView AView);
	Object hideMenuBar_spec(String myVersion);

	void hideNavigationBar(String AProtocolVersion, Map<String, Object> ACommand, SGWebView AView);
	Object hideNavigationBar_spec(String myVersion);

	void hideSplashScreen(String AProtocolVersion, Map<String, Object> ACommand, SGWebView AView);
	Object hideSplashScreen_spec(String myVersion);

	void onload(String AProtocolVersion, Map<String, Object> ACommand, SGWebView AView);
	Object onload_spec(String myVersion);

	void openPage(String AProtocolVersion, Map<String, Object> ACommand, SGWebView AView);
	Object openPage_spec(String myVersion);

	void openPageExtern(String AProtocolVersion, Map<String, Object> ACommand, SGWebView AView);
	Object openPageExtern_spec(String myVersion);

	void openScanner(String AProtocolVersion, Map<String, Object> ACommand, SGWebView AView);
	Object openScanner_spec(String myVersion);

	void pageSizeDidChange(String AProtocolVersion, Map<String, Object> ACommand, SGWebView AView);
	Object pageSizeDidChange_spec(String myVersion);

	void popTab(String AProtocolVersion, Map<String, Object> ACommand, SGWebView AView);
	Object popTab_spec(String myVersion);

	void popTabToRoot(String AProtocolVersion, Map<String, Object> ACommand, SGWebView AView);
	Object popTabToRoot_spec(String myVersion);

	void preloadView(String AProtocolVersion, Map<String, Object> ACommand, SGWebView AView);
	Object preloadView_spec(String myVersion);

	void presentNotification(String AProtocolVersion, Map<String, Object> ACommand, SGWebView AView);
	Object presentNotification_spec(String myVersion);

	void pushNotificationResponse(String AProtocolVersion, Map<String, Object> ACommand, SGWebView AView);
	Object pushNotificationResponse_spec(String myVersion);

	void pushNotificationResponseFinished(String AProtocolVersion, Map<String, Object> ACommand, SGWebView AView);
	Object pushNotificationResponseFinished_spec(String myVersion);

	void refreshPage(String AProtocolVersion, Map<String, Object> ACommand, SGWebView AView);
	Object refreshPage_spec(String myVersion);

	void registerEvents(String AProtocolVersion, Map<String, Object> ACommand, SGWebView AView);
	Object registerEvents_spec(String myVersion);

	void replacePage(String AProtocolVersion, Map<String, Object> ACommand, SGWebView AView);
	Object replacePage_spec(String myVersion);

	void sendDataRequest(String AProtocolVersion, Map<String, Object> ACommand, SGWebView AView);
	Object sendDataRequest_spec(String myVersion);

	void setAutologinKey(String AProtocolVersion, Map<String, Object> ACommand, SGWebView AView);
	Object setAutologinKey_spec(String myVersion);

	void setBackgroundMenu(String AProtocolVersion, Map<String, Object> ACommand, SGWebView AView);
	Object setBackgroundMenu_spec(String myVersion);

	void setFlashlightMode(String AProtocolVersion, Map<String, Object> ACommand, SGWebView AView);
	Object setFlashlightMode_spec(String myVersion);

	void setMaintenanceMode(String AProtocolVersion, Map<String, Object> ACommand, SGWebView AView);
	Object setMaintenanceMode_spec(String myVersion);

	void setMenuBar(String AProtocolVersion, Map<String, Object> ACommand, SGWebView AView);
	Object setMenuBar_spec(String myVersion);

	void setNavigationBar(String AProtocolVersion, Map<String, Object> ACommand, SGWebView AView);
	Object setNavigationBar_spec(String myVersion);

	void setNavigationBarParams(String AProtocolVersion, Map<String, Object> ACommand, SGWebView AView);
	Object setNavigationBarParams_spec(String myVersion);

	void setPage(String AProtocolVersion, Map<String, Object> ACommand, SGWebView AView);
	Object setPage_spec(String myVersion);

	void setScrollingEnabled(String AProtocolVersion, Map<String, Object> ACommand, SGWebView AView);
	Object setScrollingEnabled_spec(String myVersion);

	void setSplashScreen(String AProtocolVersion, Map<String, Object> ACommand, SGWebView AView);
	Object setSplashScreen_spec(String myVersion);

	void setTouchInputEnabled(String AProtocolVersion, Map<String, Object> ACommand, SGWebView AView);
	Object setTouchInputEnabled_spec(String myVersion);

	void setVariable(String AProtocolVersion, Map<String, Object> ACommand, SGWebView AView);
	Object setVariable_spec(String myVersion);

	void setViewProperties(String AProtocolVersion, Map<String, Object> ACommand, SGWebView AView);
	Object setViewProperties_spec(String myVersion);

	void setWebStorageEntry(String AProtocolVersion, Map<String, Object> ACommand, SGWebView AView);
	Object setWebStorageEntry_spec(String myVersion);

	void shareItem(String AProtocolVersion, Map<String, Object> ACommand, SGWebView AView);
	Object shareItem_spec(String myVersion);

	void showAlert(String AProtocolVersion, Map<String, Object> ACommand, SGWebView AView);
	Object showAlert_spec(String myVersion);

	void showBackgroundMenu(String AProtocolVersion, Map<String, Object> ACommand, SGWebView AView);
	Object showBackgroundMenu_spec(String myVersion);

	void showMenuBar(String AProtocolVersion, Map<String, Object> ACommand, SGWebView AView);
	Object showMenuBar_spec(String myVersion);

	void showNavigationBar(String AProtocolVersion, Map<String, Object> ACommand, SGWebView AView);
	Object showNavigationBar_spec(String myVersion);

	void showSplashScreen(String AProtocolVersion, Map<String, Object> ACommand, SGWebView AView);
	Object showSplashScreen_spec(String myVersion);

	void showTab(String AProtocolVersion, Map<String, Object> ACommand, SGWebView AView);
	Object showTab_spec(String myVersion);

	void startMonitoringResources(String AProtocolVersion, Map<String, Object> ACommand, SGWebView AView);
	Object startMonitoringResources_spec(String myVersion);

	void startScanner(String AProtocolVersion, Map<String, Object> ACommand, SGWebView AView);
	Object startScanner_spec(String myVersion);

	void stopMonitoringResources(String AProtocolVersion, Map<String, Object> ACommand, SGWebView AView);
	Object stopMonitoringResources_spec(String myVersion);

	void stopScanner(String AProtocolVersion, Map<String, Object> ACommand, SGWebView AView);
	Object stopScanner_spec(String myVersion);

	void takeScreenShot(String AProtocolVersion, Map<String, Object> ACommand, SGWebView AView);
	Object takeScreenShot_spec(String myVersion);

	void toggleKeyboard(String AProtocolVersion, Map<String, Object> ACommand, SGWebView AView);
	Object toggleKeyboard_spec(String myVersion);
}
