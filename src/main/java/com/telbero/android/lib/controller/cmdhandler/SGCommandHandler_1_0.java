/*
 * Translates protocol 1.0 commands, each a map of named parameters plus an optional calling
 * SGWebView, into calls on the activity returned by ControllerRegistry.getActivity(). Each handler
 * reads its parameters with casts, checks the ones it needs, and either forwards them or logs
 * through Logger.debug, ErrorLogger.log or Log.e and returns without acting. A null AView marks a
 * command that did not come from a WebView. Some handlers require a view, dataResponse and
 * setVariable refuse one, and the tab handlers accept either a view or a targetTab name. The only
 * field is the log tag, so calls share no state here.
 */
package com.telbero.android.lib.controller.cmdhandler;

import android.util.Log;

import com.google.gson.Gson;
import com.telbero.android.app.ControllerRegistry;
import com.telbero.android.lib.controller.logging.ErrorLogger;
import com.telbero.android.lib.controller.logging.Logger;
import com.telbero.android.lib.view.custom.SGWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles commands of protocol version 1.0. Each command has a handler method and a matching "_spec" method that
 * describes its parameters; names prefixed with "+" are optional.
 */
public class SGCommandHandler_1_0 extends SGCommandHandler implements SGCommandHandlerInterface_1_0 {

	/**
	 * Taken from the runtime class, so a subclass logs under its own simple name; this tag is used
	 * by every log call in the class.
	 */
	private String		TAG				= getClass().getSimpleName();

	/**
	 * Works with or without a calling view. Only the event name is required, and without it
	 * nothing is dispatched.
	 */
	@Override
	public void broadcastEvent(String cmdName, Map<String, Object> ACommand, SGWebView AView) {
		String myEvent = (String) ACommand.get("event");
		// The unchecked cast succeeds for any List; a parameters value of another type makes this
		// line throw ClassCastException.
		List<Object> myList = (List<Object>) ACommand.get("parameters");
		JSONArray myEventParams = null;

		if (myList != null) {
			// The list's elements are wrapped in a JSONArray; for example, parameters [1.0, "a"]
			// reach dispatchEvent as the array [1.0,"a"].
			myEventParams = new JSONArray(myList);
		} else {
			// An empty array stands in for absent parameters, so dispatchEvent always receives a
			// non-null array.
			myEventParams = new JSONArray();
		}
		if (myEvent != null) {
			ControllerRegistry.getActivity().dispatchEvent(myEvent, myEventParams);
		} else {
			Logger.debug(TAG, "The command 'broadcastEvent' is not valid.");
		}
	}

	@Override
	public Object broadcastEvent_spec(String cmdName) {
		return new HashMap<String, Object>() {
			{
				put("event", String.class);
				put("+parameters", List.class);
			}
		};
	}

	/**
	 * The command map is not read at all; the calling view, which may be null, is passed with two
	 * fixed null arguments.
	 */
	@Override
	public void clearCache(String cmdName, Map<String, Object> ACommand, SGWebView AView) {
		ControllerRegistry.getActivity().clearCache(AView, null, null);
	}

	/**
	 * An anonymous map with no initializer: the command declares no parameters.
	 */
	@Override
	public Object clearCache_spec(String cmdName) {
		return new HashMap<String, Object>() {
		};
	}

	/**
	 * animation is optional and is forwarded unchecked, so hideScanner may receive null.
	 */
	@Override
	public void closeScanner(String cmdName, Map<String, Object> ACommand, SGWebView AView) {
		String myAnimation = (String) ACommand.get("animation");

		ControllerRegistry.getActivity().hideScanner(myAnimation);
	}

	@Override
	public Object closeScanner_spec(String cmdName) {
		return new HashMap<String, Object>() {
			{
				put("+animation", String.class);
			}
		};
	}

	/**
	 * Only acts for a command issued from a WebView, because the view itself is the thing being
	 * closed; with a null AView an error is logged instead.
	 */
	@Override
	public void closeView(String cmdName, Map<String, Object> ACommand, SGWebView AView) {
		if (AView != null) {
			ControllerRegistry.getActivity().closeView(AView);
		} else {
			ErrorLogger.log(TAG, "The command 'closeView' can only be called from a WebView.");
		}
	}

	@Override
	public Object closeView_spec(String cmdName) {
		return new HashMap<String, Object>() {
		};
	}

	/**
	 * Stores a response through storeResourceEntry and is one of the handlers that run only when
	 * AView is null. status is the only value checked; pageId, serial, body, bodyContentType and
	 * bucket are forwarded even when null.
	 */
	@Override
	public void dataResponse(String cmdName, Map<String, Object> ACommand, SGWebView AView) {
		String myPageId = (String) ACommand.get("pageId");
		String mySerialId = (String) ACommand.get("serial");
		// The numeric values are cast to Double, so they must arrive as Double objects or the cast
		// throws ClassCastException before any check runs.
		Double myStatusCode = (Double) ACommand.get("status");
		String myBody = (String) ACommand.get("body");
		String myBodyContentType = (String) ACommand.get("bodyContentType");
		Double maxAgeDouble = (Double) ACommand.get("maxAge");
		String myBucket = (String) ACommand.get("bucket");

		// A missing maxAge becomes 0.0, so the intValue() call below never unboxes null.
		if (maxAgeDouble == null) {
			maxAgeDouble = new Double(0.0);
		}

		if (AView == null) {
			// Both numbers are truncated toward zero by intValue(): status 200.0 gives 200 and
			// maxAge 59.9 gives 59.
			if (myStatusCode != null) {
				ControllerRegistry.getActivity().storeResourceEntry(myPageId, mySerialId, myStatusCode.intValue(), myBody, myBodyContentType,
						maxAgeDouble.intValue(), myBucket);
			} else {
				Logger.debug(TAG, "The command 'dataResponse' is not valid.");
			}
		} else {
			ErrorLogger.log(TAG, "The command 'dataResponse' can not be called from a WebView.");
		}
	}

	@Override
	public Object dataResponse_spec(String cmdName) {
		return new HashMap<String, Object>() {
			{
				put("+serial", String.class);
				put("status", Double.class);
				put("+body", String.class);
				put("+pageId", String.class);
				put("+bodyContentType", String.class);
				put("+maxAge", Double.class);
			}
		};
	}

	/**
	 * With a calling view, targetTab may be omitted and null is passed through. Without a view,
	 * the tab name is the only way to pick a tab, so it becomes required. Both branches make the
	 * same call, and in the second one AView is null.
	 */
	@Override
	public void flushTab(String cmdName, Map<String, Object> ACommand, SGWebView AView) {
		String targetTab = (String) ACommand.get("targetTab");
		if (AView != null) {
			ControllerRegistry.getActivity().flushTab(AView, targetTab);
		} else if (targetTab != null) {
			ControllerRegistry.getActivity().flushTab(AView, targetTab);
		} else {
			Logger.debug(TAG, "The command 'flushTab' is not valid.");
		}
	}

	@Override
	public Object flushTab_spec(String cmdName) {
		return new HashMap<String, Object>() {
			{
				put("+targetTab", String.class);
			}
		};
	}

	/**
	 * Both parameters are optional, and the location request is always made, with or without a
	 * view.
	 */
	@Override
	public void getLocation(String cmdName, Map<String, Object> ACommand, SGWebView AView) {
		String minAccuracy = null;
		Double timeout = 0.0;

		if (ACommand.get("minAccuracy") != null) {
			// String.valueOf turns whatever value was sent into text, so a numeric 25.0 is
			// forwarded as "25.0".
			minAccuracy = String.valueOf(ACommand.get("minAccuracy"));
		}
		if (ACommand.get("timeout") != null) {
			// The timeout is cast to Double; when it is absent the 0.0 default set above is used.
			timeout = (Double) ACommand.get("timeout");
		}

		ControllerRegistry.getActivity().requestLocation(AView, minAccuracy, timeout);
	}

	@Override
	public Object getLocation_spec(String cmdName) {
		return new HashMap<String, Object>() {
			{
				put("+minAccuracy", Double.class);
				put("+timeout", Double.class);
			}
		};
	}

	/**
	 * Neither the command map nor the view is used; the command only triggers registerPush.
	 */
	@Override
	public void getPushNotificationToken(String cmdName, Map<String, Object> ACommand, SGWebView AView) {
		ControllerRegistry.getActivity().registerPush();
	}

	@Override
	public Object getPushNotificationToken_spec(String cmdName) {
		return new HashMap<String, Object>() {
		};
	}

	/**
	 * Needs a calling view and both name and serial; any other combination is logged and ignored.
	 */
	@Override
	public void getWebStorageEntry(String cmdName, Map<String, Object> ACommand, SGWebView AView) {
		String name = (String) ACommand.get("name");
		Double serialDouble = (Double) ACommand.get("serial");
		String serial = null;

		if (AView != null) {
			if (name != null && serialDouble != null) {
				// The numeric serial is truncated and then turned into text: 7.0 gives "7", and
				// 7.9 also gives "7".
				serial = String.valueOf(serialDouble.intValue());

				ControllerRegistry.getActivity().getWebStorageItem(AView, name, serial);
			} else {
				Logger.debug(TAG, "The command 'getWebStorageEntry' is not valid.");
			}
		} else {
			ErrorLogger.log(TAG, "The command 'getWebStorageEntry' can only be called from a WebView.");
		}
	}

	@Override
	public Object getWebStorageEntry_spec(String cmdName) {
		return new HashMap<String, Object>() {
			{
				put("name", String.class);
				put("serial", Double.class);
			}
		};
	}

	/**
	 * A missing transaction id is reported through android.util.Log at error level, not through
	 * the Logger or ErrorLogger calls used elsewhere.
	 */
	@Override
	public void googleWalletChangeMaskedWallet(String cmdName, Map<String, Object> ACommand, SGWebView AView) {
		String googleTransactionId = (String) ACommand.get("googleTransactionId");

		if (googleTransactionId != null) {
			ControllerRegistry.getActivity().changeMaskedWallet(googleTransactionId);
		} else {
			Log.e(TAG, "The command 'googleWalletChangeMaskedWallet' is not valid.");
		}
	}

	@Override
	public Object googleWalletChangeMaskedWallet_spec(String cmdName) {
		return new HashMap<String, Object>() {
			{
				put("googleTransactionId", String.class);
			}
		};
	}

	/**
	 * success and googleTransactionId are required. The two error reasons are optional and reach
	 * notifyGoogleOnTransaction as null when absent, and AView may be null.
	 */
	@Override
	public void googleWalletEnd(String cmdName, Map<String, Object> ACommand, SGWebView AView) {
		String errorReason = (String) ACommand.get("errorReason");
		String errorReasonDetailed = (String) ACommand.get("errorReasonDetailed");
		Boolean success = (Boolean) ACommand.get("success");
		String googleTransactionId = (String) ACommand.get("googleTransactionId");
		if (success != null && googleTransactionId != null) {
			// success is unboxed only after its null check, so a missing value cannot throw a
			// NullPointerException here.
			ControllerRegistry.getActivity().notifyGoogleOnTransaction(AView, success.booleanValue(), googleTransactionId, errorReason, errorReasonDetailed);
		} else {
			Logger.debug(TAG, "The command 'googleWalletEnd' is not valid.");
		}
	}

	@Override
	public Object googleWalletEnd_spec(String cmdName) {
		return new HashMap<String, Object>() {
			{
				put("success", Boolean.class);
				put("googleTransactionId", String.class);
				put("+errorReason", String.class);
				put("+errorReasonDetailed", String.class);
			}
		};
	}

	/**
	 * All four values are required, and the view is passed on unchecked.
	 */
	@Override
	public void googleWalletSendFullWalletRequest(String cmdName, Map<String, Object> ACommand, SGWebView AView) {
		String googleTransactionId = (String) ACommand.get("googleTransactionId");
		String totalPrice = (String) ACommand.get("totalPrice");
		String currencyCode = (String) ACommand.get("currencyCode");
		// lineItems arrives as a list of item maps and is passed on as its JSON text.
		Object lineItemsObject = ACommand.get("lineItems");
		// Gson serialises a null argument as the text "null", so the conditional keeps an absent
		// lineItems as Java null and lets the check below reject it.
		String lineItems = lineItemsObject != null ? new Gson().toJson(lineItemsObject) : null;

		if (lineItems != null && googleTransactionId != null && totalPrice != null && currencyCode != null) {
			ControllerRegistry.getActivity().requestFullWallet(AView, lineItems, googleTransactionId, totalPrice, currencyCode);
		} else {
			Logger.debug(TAG, "The command 'googleWalletSendFullWalletRequest' is not valid.");
		}
	}

	/**
	 * lineItems is described as a list holding one sample map, which gives the shape of every
	 * item; all item fields, including the prices and quantity, are strings.
	 */
	@Override
	public Object googleWalletSendFullWalletRequest_spec(String cmdName) {
		return new HashMap<String, Object>() {
			{
				put("lineItems", new ArrayList<Object>() {
					{
						add(new HashMap<String, Object>() {
							{
								put("description", String.class);
								put("unitPrice", String.class);
								put("totalPrice", String.class);
								put("quantity", String.class);
								put("role", String.class);
							}
						});
					}
				});
				put("currencyCode", String.class);
				put("totalPrice", String.class);
				put("googleTransactionId", String.class);
			}
		};
	}

	/**
	 * Requires totalPrice, currencyCode and merchantName as strings; the calling view is not used.
	 */
	@Override
	public void googleWalletStart(String cmdName, Map<String, Object> ACommand, SGWebView AView) {
		String totalPrice = (String) ACommand.get("totalPrice");
		String currencyCode = (String) ACommand.get("currencyCode");
		String merchantName = (String) ACommand.get("merchantName");
		if (totalPrice != null && currencyCode != null && merchantName != null) {
			ControllerRegistry.getActivity().requestMaskedWallet(totalPrice, currencyCode, merchantName);
		} else {
			Logger.debug(TAG, "The command 'googleWalletStart' is not valid.");
		}
	}

	@Override
	public Object googleWalletStart_spec(String cmdName) {
		return new HashMap<String, Object>() {
			{
				put("currencyCode", String.class);
				put("totalPrice", String.class);
				put("merchantName", String.class);
				put("+phoneNumberRequired", Boolean.class);
				put("+shippingAddressRequired", Boolean.class);
				put("+allowDebitCard", Boolean.class);
				put("+allowPrepaidCard", Boolean.class);
				put("+allowedShippingCountrySpecifications", List.class);
				put("+clientData", Map.class);
			}
		};
	}

	/**
	 * targetMenu is optional, so closeBackgroundMenu may receive null.
	 */
	@Override
	public void hideBackgroundMenu(String cmdName, Map<String, Object> ACommand, SGWebView AView) {
		String menu = (String) ACommand.get("targetMenu");
		ControllerRegistry.getActivity().closeBackgroundMenu(menu);
	}

	@Override
	public Object hideBackgroundMenu_spec(String cmdName) {
		return new HashMap<String, Object>() {
			{
				put("+targetMenu", String.class);
			}
		};
	}

	/**
	 * animation is optional and forwarded unchecked; the view is not used.
	 */
	@Override
	public void hideMenuBar(String cmdName, Map<String, Object> ACommand, SGWebView AView) {
		String animation = (String) ACommand.get("animation");
		ControllerRegistry.getActivity().hideMenuBar(animation);
	}

	@Override
	public Object hideMenuBar_spec(String cmdName) {
		return new HashMap<String, Object>() {
			{
				put("+animation", String.class);
			}
		};
	}

	/**
	 * With a calling view, only animation is required and targetTab may be null. Without a view,
	 * both animation and targetTab are required, because the tab cannot be taken from the view.
	 */
	@Override
	public void hideNavigationBar(String cmdName, Map<String, Object> ACommand, SGWebView AView) {
		String targetTab = (String) ACommand.get("targetTab");
		String animation = (String) ACommand.get("animation");
		if (AView != null) {
			if (animation != null) {
				ControllerRegistry.getActivity().hideNavigationBarForTarget(AView, targetTab, animation);
			} else {
				Logger.debug(TAG, "The command 'showNavigationBar' is not valid.");
			}
		} else if (animation != null && targetTab != null) {
			ControllerRegistry.getActivity().hideNavigationBarForTarget(AView, targetTab, animation);
		} else {
			Logger.debug(TAG, "The command 'showNavigationBar' is not valid.");
		}
	}

	@Override
	public Object hideNavigationBar_spec(String cmdName) {
		return new HashMap<String, Object>() {
			{
				put("+targetTab", String.class);
				put("+animation", String.class);
				put("+speedFactor", Integer.class);
			}
		};
	}

	/**
	 * The view, which may be null, is the only thing passed on.
	 */
	@Override
	public void hideSplashScreen(String cmdName, Map<String, Object> ACommand, SGWebView AView) {
		ControllerRegistry.getActivity().hideSplashScreen(AView);
	}

	@Override
	public Object hideSplashScreen_spec(String cmdName) {
		return new HashMap<String, Object>() {
		};
	}

	/**
	 * Only acts for a command from a WebView, whose view is handed to onLoad.
	 */
	@Override
	public void onload(String cmdName, Map<String, Object> ACommand, SGWebView AView) {
		if (AView != null) {
			ControllerRegistry.getActivity().onLoad(AView);
		} else {
			ErrorLogger.log(TAG, "The command 'onLoad' can only be called from a WebView.");
		}
	}

	@Override
	public Object onload_spec(String cmdName) {
		return new HashMap<String, Object>() {
		};
	}

	/**
	 * Only src is required. Both optional maps are turned into JSONObjects, which are empty when
	 * the map is absent, so openPage always receives non-null objects. The last two arguments are
	 * fixed at false and true, and the view may be null.
	 */
	@Override
	public void openPage(String cmdName, Map<String, Object> ACommand, SGWebView AView) {
		String src = (String) ACommand.get("src");
		String targetTab = (String) ACommand.get("targetTab");
		String title = (String) ACommand.get("title");
		String previewSrc = (String) ACommand.get("previewSrc");
		Map<String, Object> givenParams = (Map<String, Object>) ACommand.get("previewParams");
		JSONObject params = null;

		// navigationBarParams is the raw map and navigationBarParamsJson its JSON form.
		Map<String, Object> navigationBarParams = (Map<String, Object>) ACommand.get("navigationBarParams");
		JSONObject navigationBarParamsJson = null;

		if (givenParams != null) {
			// new JSONObject(Map) copies the map's name/value pairs into a JSON object.
			params = new JSONObject(givenParams);
		} else {
			params = new JSONObject();
		}
		if (navigationBarParams != null) {
			navigationBarParamsJson = new JSONObject(navigationBarParams);
		} else {
			navigationBarParamsJson = new JSONObject();
		}

		if (src != null) {
			ControllerRegistry.getActivity().openPage(AView, src, targetTab, previewSrc, title, params, navigationBarParamsJson, false, true);
		} else {
			Logger.debug(TAG, "The command 'openPage' is not valid.");
		}
	}


	/**
	 * Uses only src and ignores the calling view.
	 */
	@Override
	public void openPageExtern(String cmdName, Map<String, Object> ACommand, SGWebView AView) {
		String url = (String) ACommand.get("src");
		if (url != null) {
			ControllerRegistry.getActivity().openExternalUrl(url);
		} else {
			Logger.debug(TAG, "The command 'openPageExtern' is not valid.");
		}
	}

	@Override
	public Object openPageExtern_spec(String cmdName) {
		return new HashMap<String, Object>() {
			{
				put("src", String.class);
			}
		};
	}

	@Override
	public Object openPage_spec(String cmdName) {
		return new HashMap<String, Object>() {
			{
				put("src", String.class);
				put("+title", String.class);
				put("+previewSrc", String.class);
				put("+previewParams", Map.class);
				put("+targetTab", String.class);
				put("+navigationBarParams", Map.class);
			}
		};
	}

	/**
	 * eventParams may be any value. When present, Gson turns it into JSON text, so a map {code:
	 * "x"} is forwarded as {"code":"x"}. When absent, it stays null rather than becoming the text
	 * "null".
	 */
	@Override
	public void openScanner(String cmdName, Map<String, Object> ACommand, SGWebView AView) {
		String src = (String) ACommand.get("src");
		Object eventParams = ACommand.get("eventParams");
		String eventParamsJSON = null;
		if (eventParams != null) {
			eventParamsJSON = new Gson().toJson(eventParams);
		}
		String animation = (String) ACommand.get("animation");

		if (src != null) {
			// src is the only required value; animation may be null, and the last argument is
			// always null.
			ControllerRegistry.getActivity().showScanner(AView, src, eventParamsJSON, animation, null);
		} else {
			Logger.debug(TAG, "The command 'openScanner' is not valid.");
		}

	}

	@Override
	public Object openScanner_spec(String cmdName) {
		return new HashMap<String, Object>() {
			{
				put("src", String.class);
				put("+eventParams", Map.class);
				put("+animation", String.class);
			}
		};
	}

	/**
	 * Only acts for a command from a WebView, whose view is passed to pageSizeDidChange.
	 */
	@Override
	public void pageSizeDidChange(String cmdName, Map<String, Object> ACommand, SGWebView AView) {
		if (AView != null) {
			ControllerRegistry.getActivity().pageSizeDidChange(AView);
		} else {
			ErrorLogger.log(TAG, "The command 'pageSizeDidChange' can only be called from a WebView.");
		}
	}

	@Override
	public Object pageSizeDidChange_spec(String cmdName) {
		return new HashMap<String, Object>() {
		};
	}

	/**
	 * Same view-or-tab rule as flushTab: a calling view makes targetTab optional, otherwise
	 * targetTab is required.
	 */
	@Override
	public void popTab(String cmdName, Map<String, Object> ACommand, SGWebView AView) {
		String targetTab = (String) ACommand.get("targetTab");
		if (AView != null) {
			ControllerRegistry.getActivity().popPage(AView, targetTab);
		} else if (targetTab != null) {
			ControllerRegistry.getActivity().popPage(AView, targetTab);
		} else {
			Logger.debug(TAG, "The command 'popTab' is not valid.");
		}
	}

	/**
	 * Same view-or-tab rule as popTab, forwarding to popTabToRoot instead.
	 */
	@Override
	public void popTabToRoot(String cmdName, Map<String, Object> ACommand, SGWebView AView) {
		String targetTab = (String) ACommand.get("targetTab");
		if (AView != null) {
			ControllerRegistry.getActivity().popTabToRoot(AView, targetTab);
		} else if (targetTab != null) {
			ControllerRegistry.getActivity().popTabToRoot(AView, targetTab);
		} else {
			Logger.debug(TAG, "The command 'popTabToRoot' is not valid.");
		}
	}

	@Override
	public Object popTabToRoot_spec(String cmdName) {
		return new HashMap<String, Object>() {
			{
				put("+targetTab", String.class);
			}
		};
	}

	@Override
	public Object popTab_spec(String cmdName) {
		return new HashMap<String, Object>() {
			{
				put("+targetTab", String.class);
			}
		};
	}

	/**
	 * src is required; the calling view plays no part.
	 */
	@Override
	public void preloadView(String cmdName, Map<String, Object> ACommand, SGWebView AView) {
		String src = (String) ACommand.get("src");
		if (src != null) {
			ControllerRegistry.getActivity().preloadView(src);
		} else {
			Logger.debug(TAG, "The command 'preloadView' is not valid.");
		}
	}

	@Override
	public Object preloadView_spec(String cmdName) {
		return new HashMap<String, Object>() {
			{
				put("src", String.class);
			}
		};
	}

	/**
	 * No value is checked here, so every one, presentationType included, is forwarded even when
	 * null.
	 */
	@Override
	public void presentNotification(String cmdName, Map<String, Object> ACommand, SGWebView AView) {
		String type = (String) ACommand.get("presentationType");
		String url = (String) ACommand.get("src");
		String content = (String) ACommand.get("content");
		// The notification parameters are passed as the raw object, without the JSON conversion
		// that openScanner applies.
		Object messageObject = ACommand.get("notificationParams");
		String baseUrl = (String) ACommand.get("baseUrl");

		Double timeout, speedFactor;
		// The key here is "timeOut" with a capital O, unlike the "timeout" key read by other
		// commands.
		if (ACommand.get("timeOut") != null) {
			timeout = (Double) ACommand.get("timeOut");
		} else {
			timeout = 0d;
		}
		if (ACommand.get("speedFactor") != null) {
			speedFactor = (Double) ACommand.get("speedFactor");
		} else {
			speedFactor = 0d;
		}

		// Both numbers default to 0 and are narrowed to float; for example, timeOut 2.5 becomes
		// 2.5f.
		ControllerRegistry.getActivity().showNotificationLayer(AView, type, url, content, messageObject, baseUrl, timeout.floatValue(), speedFactor.floatValue());

	}

	@Override
	public Object presentNotification_spec(String cmdName) {
		return new HashMap<String, Object>() {
			{
				put("+src", String.class);
				put("+content", String.class);
				put("+baseUrl", String.class);
				put("presentationType", String.class);
				put("+timeOut", Double.class);
				put("+speedFactor", Double.class);
				put("+notificationParams", Map.class);
			}
		};
	}

	/**
	 * Both notificationId and cmds must be present, but only cmds and the view reach
	 * performCommands; the id serves only as a check.
	 */
	@Override
	public void pushNotificationResponse(String cmdName, Map<String, Object> ACommand, SGWebView AView) {
		String notificationID = (String) ACommand.get("notificationId");
		List<Map<String, Object>> cmds = (List<Map<String, Object>>) ACommand.get("cmds");

		if (notificationID != null && cmds != null) {
			ControllerRegistry.getActivity().performCommands(AView, cmds);
		} else {
			Logger.debug(TAG, "The command 'pushNotificationResponse' is not valid.");
		}
	}
	
	/**
	 * notificationId is required and is the only value passed to finishPushNotification.
	 */
	@Override
	public void pushNotificationResponseFinished(String cmdName, Map<String, Object> ACommand, SGWebView AView) {
		String notificationID = (String) ACommand.get("notificationId");
		
		if (notificationID != null) {
			ControllerRegistry.getActivity().finishPushNotification(notificationID);
		} else {
			Logger.debug(TAG, "The command 'pushNotificationResponseFinished' is not valid.");
		}
	}

	@Override
	public Object pushNotificationResponseFinished_spec(String cmdName) {
		return new HashMap<String, Object>() {
			{
				put("notificationId", String.class);
			}
		};
	}
	
	@Override
	public Object pushNotificationResponse_spec(String cmdName) {
		return new HashMap<String, Object>() {
			{
				put("notificationId", String.class);
				put("cmds", List.class);
			}
		};
	}

	/**
	 * Only acts for a command from a WebView, whose view is refreshed.
	 */
	@Override
	public void refreshPage(String cmdName, Map<String, Object> ACommand, SGWebView AView) {
		if (AView != null) {
			ControllerRegistry.getActivity().refreshWebView(AView);
		} else {
			ErrorLogger.log(TAG, "The command 'refreshPage' can only be called from a WebView.");
		}
	}

	@Override
	public Object refreshPage_spec(String cmdName) {
		return new HashMap<String, Object>() {
		};
	}

	/**
	 * Requires a calling view and an events list; the list goes to registerEvents together with
	 * that view.
	 */
	@Override
	public void registerEvents(String cmdName, Map<String, Object> ACommand, SGWebView AView) {
		if (AView != null) {
			List<Object> events = (List<Object>) ACommand.get("events");
			if (events != null) {
				ControllerRegistry.getActivity().registerEvents(AView, events);

			} else {
				Logger.debug(TAG, "The command 'registerEvents' is not valid.");
			}
		} else {
			ErrorLogger.log(TAG, "The command 'registerEvents' can only be called from a WebView.");
		}
	}

	@Override
	public Object registerEvents_spec(String cmdName) {
		return new HashMap<String, Object>() {
			{
				put("events", List.class);
			}
		};
	}

	/**
	 * Works like openPage but requires a calling view. It passes null where openPage passes
	 * navigation bar parameters, and its final flag is false.
	 */
	@Override
	public void replacePage(String cmdName, Map<String, Object> ACommand, SGWebView AView) {
		String src = (String) ACommand.get("src");
		String targetTab = (String) ACommand.get("targetTab");
		String title = (String) ACommand.get("title");
		String previewSrc = (String) ACommand.get("previewSrc");
		Map<String, Object> givenParams = (Map<String, Object>) ACommand.get("previewParams");
		JSONObject params = null;
		// previewParams is converted exactly as in openPage: an absent map becomes an empty
		// JSONObject.
		if (givenParams != null) {
			params = new JSONObject(givenParams);
		} else {
			params = new JSONObject();
		}

		if (AView != null) {
			if (src != null) {
				ControllerRegistry.getActivity().replacePage(AView, src, targetTab, previewSrc, title, params, null, false);
			} else {
				Logger.debug(TAG, "The command 'replacePage' is not valid.");
			}
		} else {
			ErrorLogger.log(TAG, "The command 'replacePage' can only be called from a WebView.");
		}
	}

	@Override
	public Object replacePage_spec(String cmdName) {
		return new HashMap<String, Object>() {
			{
				put("src", String.class);
				put("+title", String.class);
				put("+previewSrc", String.class);
				put("+previewParams", Map.class);
				put("+targetTab", String.class);
			}
		};
	}

	/**
	 * Requires a calling view plus src and serial. body and bodyContentType are optional and may
	 * reach saveResourceFromUrl as null.
	 */
	@Override
	public void sendDataRequest(String cmdName, Map<String, Object> ACommand, SGWebView AView) {

		String src = (String) ACommand.get("src");
		// serial is read as a String here, while getWebStorageEntry reads its serial as a Double.
		String id = (String) ACommand.get("serial");
		// This compares references, so noCache is true only when the stored value is the
		// Boolean.TRUE instance, which is what autoboxing true produces; an absent value or false
		// gives false.
		boolean noCache = (ACommand.get("noCache") == Boolean.TRUE);

		String postData = (String) ACommand.get("body");
		String contentType = (String) ACommand.get("bodyContentType");

		if (AView != null) {
			if (src != null && id != null) {
				ControllerRegistry.getActivity().saveResourceFromUrl(AView, src, id, contentType, postData, noCache);
			} else {
				Logger.debug(TAG, "The command 'sendDataRequest' is not valid.");
			}
		} else {
			ErrorLogger.log(TAG, "The command 'sendDataRequest' can only be called from a WebView.");
		}
	}

	@Override
	public Object sendDataRequest_spec(String cmdName) {
		return new HashMap<String, Object>() {
			{
				put("serial", String.class);
				put("src", String.class);
				put("+noCache", Boolean.class);
				put("+body", String.class);
				put("+bodyContentType", String.class);
			}
		};
	}

	/**
	 * Runs with or without a view, and the key is stored even when missing.
	 */
	@Override
	public void setAutologinKey(String cmdName, Map<String, Object> ACommand, SGWebView AView) {
		String key = (String) ACommand.get("key");
		if (key == null) {
			// A missing key is replaced by the four-letter text "null", so storeAutoLoginKey
			// always receives a String. A key sent as "null" is therefore stored the same way as a
			// missing one.
			key = "null";
		}
		ControllerRegistry.getActivity().storeAutoLoginKey(key);
	}

	@Override
	public Object setAutologinKey_spec(String cmdName) {
		return new HashMap<String, Object>() {
			{
				put("+key", String.class);
			}
		};
	}

	/**
	 * src and defaultPresentationType are required. targetMenu and gestureRecognizer may be null,
	 * and the view is not used.
	 */
	@Override
	public void setBackgroundMenu(String cmdName, Map<String, Object> ACommand, SGWebView AView) {
		String targetMenu = (String) ACommand.get("targetMenu");
		String src = (String) ACommand.get("src");
		String presentationType = (String) ACommand.get("defaultPresentationType");
		String gestureRecognizer = (String) ACommand.get("gestureRecognizer");

		if (src != null && presentationType != null) {
			ControllerRegistry.getActivity().openBackgroundMenu(targetMenu, src, presentationType, gestureRecognizer);
		} else {
			Logger.debug(TAG, "The command 'setBackgroundMenu' is not valid.");
		}
	}

	@Override
	public Object setBackgroundMenu_spec(String cmdName) {
		return new HashMap<String, Object>() {
			{
				put("src", String.class);
				put("defaultPresentationType", String.class);
				put("+targetMenu", String.class);
				put("+gestureRecognizer", String.class);
			}
		};
	}

	/**
	 * The mode text is forwarded to sendScannerCommand with no check beyond non-null.
	 */
	@Override
	public void setFlashlightMode(String cmdName, Map<String, Object> ACommand, SGWebView AView) {
		String mode = (String) ACommand.get("mode");
		if (mode != null) {
			ControllerRegistry.getActivity().sendScannerCommand(mode);
		} else {
			Logger.debug(TAG, "The command 'setFlashlightMode' is not valid.");
		}
	}

	@Override
	public Object setFlashlightMode_spec(String cmdName) {
		return new HashMap<String, Object>() {
			{
				put("mode", String.class);
			}
		};
	}

	/**
	 * Takes no parameters and ignores the view.
	 */
	@Override
	public void setMaintenanceMode(String cmdName, Map<String, Object> ACommand, SGWebView AView) {
		ControllerRegistry.getActivity().setMaintenanceMode();
	}

	@Override
	public Object setMaintenanceMode_spec(String cmdName) {
		return new HashMap<String, Object>() {
		};
	}

	/**
	 * Only src is read and required; the view is not used.
	 */
	@Override
	public void setMenuBar(String cmdName, Map<String, Object> ACommand, SGWebView AView) {
		String src = (String) ACommand.get("src");
		if (src != null) {
			ControllerRegistry.getActivity().createMenuBar(src);
		} else {
			Logger.debug(TAG, "The command 'setMenuBar' is not valid.");
		}
	}

	@Override
	public Object setMenuBar_spec(String cmdName) {
		return new HashMap<String, Object>() {
			{
				put("src", String.class);
				put("+content", String.class);
				put("+baseUrl", String.class);
			}
		};
	}

	/**
	 * Same view-or-tab rule as flushTab, with src required in both cases.
	 */
	@Override
	public void setNavigationBar(String cmdName, Map<String, Object> ACommand, SGWebView AView) {
		String targetTab = (String) ACommand.get("targetTab");
		String src = (String) ACommand.get("src");
		if (AView != null) {
			if (src != null) {
				ControllerRegistry.getActivity().createNavigationBar(AView, targetTab, src);
			} else {
				Logger.debug(TAG, "The command 'setNavigationBar' is not valid.");
			}
		} else if (src != null && targetTab != null) {
			ControllerRegistry.getActivity().createNavigationBar(AView, targetTab, src);
		} else {
			Logger.debug(TAG, "The command 'setNavigationBar' is not valid.");
		}
	}


	/**
	 * Nothing is required: title and the serialised parameters may both reach
	 * setNavigationBarParams as null.
	 */
	@Override
	public void setNavigationBarParams(String cmdName, Map<String, Object> ACommand, SGWebView AView) {
		String title = (String) ACommand.get("title");
		String navigationBarParams = null;
		Object paramsObject = ACommand.get("navigationBarParams");
		if (paramsObject != null) {
			// Unlike openPage, which builds a JSONObject, this turns the value into JSON text with
			// Gson. For example, {color: "red"} becomes {"color":"red"}; a missing value stays
			// null instead of becoming "null".
			navigationBarParams = new Gson().toJson(paramsObject);
		}
		ControllerRegistry.getActivity().setNavigationBarParams(AView, title, navigationBarParams);
	}

	@Override
	public Object setNavigationBarParams_spec(String cmdName) {
		return new HashMap<String, Object>() {
			{
				put("+title", String.class);
				// Object.class marks a parameter that may take any type.
				put("+navigationBarParams", Object.class);
			}
		};
	}

	@Override
	public Object setNavigationBar_spec(String cmdName) {
		return new HashMap<String, Object>() {
			{
				put("+targetTab", String.class);
				put("src", String.class);
			}
		};
	}

	/**
	 * pageId, content and baseUrl are required, while bucket may be null. The view is not used.
	 */
	@Override
	public void setPage(String cmdName, Map<String, Object> ACommand, SGWebView AView) {
		String pageId = (String) ACommand.get("pageId");
		String htmlDoc = (String) ACommand.get("content");
		String htmlDocBaseUrl = (String) ACommand.get("baseUrl");
		String bucket = (String) ACommand.get("bucket");
		Double maxAgeDouble = (Double) ACommand.get("maxAge");
		long maxAge = 0;
		if (maxAgeDouble != null) {
			// Math.round gives the nearest whole number as a long, so 59.5 becomes 60 and 59.4
			// becomes 59. This differs from the truncation in dataResponse; an absent maxAge stays
			// 0.
			maxAge = Math.round(maxAgeDouble);
		}

		if (pageId != null && htmlDoc != null && htmlDocBaseUrl != null) {
			ControllerRegistry.getActivity().setPage(pageId, htmlDocBaseUrl, htmlDoc, bucket, maxAge);
		} else {
			Logger.debug(TAG, "The command 'setPage' is not valid.");
		}

	}

	@Override
	public Object setPage_spec(String cmdName) {
		return new HashMap<String, Object>() {
			{
				put("pageId", String.class);
				put("content", String.class);
				put("baseUrl", String.class);
				put("+maxAge", Double.class);
			}
		};
	}

	/**
	 * Requires a calling view, but unlike setTouchInputEnabled it does not reject a missing
	 * enabled value, so null can reach setScrollBarsEnabled.
	 */
	@Override
	public void setScrollingEnabled(String cmdName, Map<String, Object> ACommand, SGWebView AView) {
		if (AView != null) {
			Boolean enabled = (Boolean) ACommand.get("enabled");
			ControllerRegistry.getActivity().setScrollBarsEnabled(AView, enabled);
		} else {
			ErrorLogger.log(TAG, "The command 'setTouchInputEnabled' can only be called from a WebView.");
		}
	}

	@Override
	public Object setScrollingEnabled_spec(String cmdName) {
		return new HashMap<String, Object>() {
			{
				put("enabled", Boolean.class);
			}
		};

	}

	/**
	 * src is forwarded even when absent, and the view may be null.
	 */
	@Override
	public void setSplashScreen(String cmdName, Map<String, Object> ACommand, SGWebView AView) {
		String src = (String) ACommand.get("src");
		ControllerRegistry.getActivity().setSplashScreen(AView, src);
	}

	@Override
	public Object setSplashScreen_spec(String cmdName) {
		return new HashMap<String, Object>() {
			{
				put("src", String.class);
			}
		};
	}

	/**
	 * Needs both a calling view and an enabled value.
	 */
	@Override
	public void setTouchInputEnabled(String cmdName, Map<String, Object> ACommand, SGWebView AView) {
		if (AView != null) {
			Boolean enabled = (Boolean) ACommand.get("enabled");
			if (enabled != null) {
				ControllerRegistry.getActivity().setTouchEnabled(AView, enabled);
			} else {
				Logger.debug(TAG, "The command 'setTouchInputEnabled' is not valid");
			}
		} else {
			ErrorLogger.log(TAG, "The command 'setTouchInputEnabled' can only be called from a WebView.");
		}
	}

	@Override
	public Object setTouchInputEnabled_spec(String cmdName) {
		return new HashMap<String, Object>() {
			{
				put("enabled", Boolean.class);
			}
		};

	}

	/**
	 * Only runs when AView is null. name is required, while value may be null and is stored as
	 * such.
	 */
	@Override
	public void setVariable(String cmdName, Map<String, Object> ACommand, SGWebView AView) {
		if (AView == null) {
			String key = (String) ACommand.get("name");
			String value = (String) ACommand.get("value");
			if (key != null) {
				ControllerRegistry.getActivity().storeCacheEntry(key, value);
			} else {
				Logger.debug(TAG, "The command 'setVariable is not valid.");
			}
		} else {
			ErrorLogger.log(TAG, "The command 'setVariable' can not be called from a WebView.");
		}
	}

	@Override
	public Object setVariable_spec(String cmdName) {
		return new HashMap<String, Object>() {
			{
				put("name", String.class);
				put("+value", String.class);
			}
		};
	}

	/**
	 * The whole command map is handed over as options, so every key the caller sent reaches
	 * applyOptions. This is also why the spec below declares no specific keys.
	 */
	@Override
	public void setViewProperties(String cmdName, Map<String, Object> ACommand, SGWebView AView) {
		if (AView != null) {
			// This is the only handler that tests ACommand for null; the others read it directly.
			if (ACommand != null) {
				ControllerRegistry.getActivity().applyOptions(AView, ACommand);
			} else {
				Logger.debug(TAG, "The command 'setViewProperties' has no parameter. Parameters is null");
			}
		} else {
			ErrorLogger.log(TAG, "The command 'setViewProperties' can only be called from a WebView.");
		}
	}

	@Override
	public Object setViewProperties_spec(String cmdName) {
		return new HashMap<String, Object>() {
		};
	}

	/**
	 * Runs with or without a view. Only name is required, and value may be of any type, including
	 * null.
	 */
	@Override
	public void setWebStorageEntry(String cmdName, Map<String, Object> ACommand, SGWebView AView) {
		String key = (String) ACommand.get("name");
		Object data = ACommand.get("value");

		Double lifetime = (Double) ACommand.get("timeout");
		long timeout = 0;
		if (lifetime != null) {
			// The lifetime is rounded to the nearest whole number: 3600.6 gives 3601. An absent
			// timeout stays 0.
			timeout = Math.round(lifetime);
		}

		if (key != null) {
			ControllerRegistry.getActivity().storeCacheItem(key, data, timeout);
		} else {
			Logger.debug(TAG, "The command 'setWebStorageEntry' is not valid.");
		}
	}

	@Override
	public Object setWebStorageEntry_spec(String cmdName) {
		return new HashMap<String, Object>() {
			{
				put("name", String.class);
				put("+value", Object.class);
				put("+timeout", Double.class);
			}
		};
	}

	/**
	 * All three strings are required, and the view is not used.
	 */
	@Override
	public void shareItem(String cmdName, Map<String, Object> ACommand, SGWebView AView) {
		String title = (String) ACommand.get("title");
		String deepLink = (String) ACommand.get("deepLink");
		String image = (String) ACommand.get("imageURL");

		if (title != null && deepLink != null && image != null) {
			ControllerRegistry.getActivity().shareContent(title, deepLink, image);
		} else {
			Logger.debug(TAG, "The command 'shareItem' is not valid");
		}
	}

	@Override
	public Object shareItem_spec(String cmdName) {
		return new HashMap<String, Object>() {
			{
				put("title", String.class);
				put("imageURL", String.class);
				put("deepLink", String.class);
			}
		};
	}

	/**
	 * No value is checked. title, message, buttons, cancelButton and sgcmdOnTimeout may each reach
	 * showAlertLayer as null, and a non-null AView is not required.
	 */
	@Override
	public void showAlert(String cmdName, Map<String, Object> ACommand, SGWebView AView) {
		String title = (String) ACommand.get("title");
		String message = (String) ACommand.get("message");
		Double millisecondsUntilTimeout = (Double) ACommand.get("timeout");
		Map<String, Object> sgcmdOnTimeout = (Map<String, Object>) ACommand.get("sgcmdOnTimeout");
		List<Map<String, Object>> buttons = (List<Map<String, Object>>) ACommand.get("buttons");
		Map<String, Object> cancelButton = (Map<String, Object>) ACommand.get("cancelButton");
		// the timeout is optional; without it no timeout is passed on
		int timeout = millisecondsUntilTimeout != null ? millisecondsUntilTimeout.intValue() : 0;
		ControllerRegistry.getActivity().showAlertLayer(AView, title, message, buttons, cancelButton, timeout, sgcmdOnTimeout);
	}

	/**
	 * sgcmdOnTimeout, the cancel button's cmd and each button's cmd share one nested shape with
	 * keys c and p. The list holds one sample map that describes every button.
	 */
	@Override
	public Object showAlert_spec(String cmdName) {
		return new HashMap<String, Object>() {
			{
				put("+title", String.class);
				put("+message", String.class);
				put("+timeout", Double.class);
				put("+sgcmdOnTimeout", new HashMap<String, Object>() {
					{
						put("c", String.class);
						put("p", Map.class);
					}
				});
				put("+cancelButton", new HashMap<String, Object>() {
					{
						put("title", String.class);
						put("+cmd", new HashMap<String, Object>() {
							{
								put("c", String.class);
								put("p", Map.class);
							}
						});
					}
				});
				put("+buttons", new ArrayList<Object>() {
					{
						add(new HashMap<String, Object>() {
							{
								put("title", String.class);
								put("+cmd", new HashMap<String, Object>() {
									{
										put("c", String.class);
										put("p", Map.class);
									}
								});
							}
						});
					}
				});
			}
		};
	}

	/**
	 * Both values are optional and forwarded as they are; the view is not used.
	 */
	@Override
	public void showBackgroundMenu(String cmdName, Map<String, Object> ACommand, SGWebView AView) {
		String presentationType = (String) ACommand.get("presentationType");
		String targetMenu = (String) ACommand.get("targetMenu");
		ControllerRegistry.getActivity().showBackgroundMenu(targetMenu, presentationType);
	}

	@Override
	public Object showBackgroundMenu_spec(String cmdName) {
		return new HashMap<String, Object>() {
			{
				put("+presentationType", String.class);
				put("+targetMenu", String.class);
				put("+speedFactor", Integer.class);
			}
		};
	}

	/**
	 * Only animation is read and forwarded, even when null.
	 */
	@Override
	public void showMenuBar(String cmdName, Map<String, Object> ACommand, SGWebView AView) {
		String animation = (String) ACommand.get("animation");
		ControllerRegistry.getActivity().showMenuBar(animation);
	}

	@Override
	public Object showMenuBar_spec(String cmdName) {
		return new HashMap<String, Object>() {
			{
				put("+targetMenu", String.class);
				put("+animation", String.class);
				put("+speedFactor", Integer.class);
			}
		};
	}

	/**
	 * Same rule as hideNavigationBar: a calling view needs only animation, otherwise both
	 * animation and targetTab are required.
	 */
	@Override
	public void showNavigationBar(String cmdName, Map<String, Object> ACommand, SGWebView AView) {
		String targetTab = (String) ACommand.get("targetTab");
		String animation = (String) ACommand.get("animation");
		if (AView != null) {
			if (animation != null) {
				ControllerRegistry.getActivity().showNavigationBarForTarget(AView, targetTab, animation);
			} else {
				Logger.debug(TAG, "The command 'showNavigationBar' is not valid.");
			}
		} else if (animation != null && targetTab != null) {
			ControllerRegistry.getActivity().showNavigationBarForTarget(AView, targetTab, animation);
		} else {
			Logger.debug(TAG, "The command 'showNavigationBar' is not valid.");
		}
	}

	@Override
	public Object showNavigationBar_spec(String cmdName) {
		return new HashMap<String, Object>() {
			{
				put("+targetTab", String.class);
				put("+animation", String.class);
				put("+speedFactor", Integer.class);
			}
		};
	}

	/**
	 * The view, which may be null, is the only thing passed on.
	 */
	@Override
	public void showSplashScreen(String cmdName, Map<String, Object> ACommand, SGWebView AView) {
		ControllerRegistry.getActivity().showSplashScreen(AView);
	}

	@Override
	public Object showSplashScreen_spec(String cmdName) {
		return new HashMap<String, Object>() {
		};
	}

	/**
	 * targetTab is required; the two further arguments are always null.
	 */
	@Override
	public void showTab(String cmdName, Map<String, Object> ACommand, SGWebView AView) {
		String targetTabName = (String) ACommand.get("targetTab");
		if (targetTabName != null) {
			ControllerRegistry.getActivity().showTab(targetTabName, null, null);
		} else {
			Logger.debug(TAG, "The command 'showTab' is not valid.");
		}

	}

	@Override
	public Object showTab_spec(String cmdName) {
		return new HashMap<String, Object>() {
			{
				put("targetTab", String.class);
			}
		};
	}

	/**
	 * Takes no parameters and ignores the view.
	 */
	@Override
	public void startMonitoringResources(String cmdName, Map<String, Object> ACommand, SGWebView AView) {
		ControllerRegistry.getActivity().startMonitoringResources();
	}

	@Override
	public Object startMonitoringResources_spec(String cmdName) {
		return new HashMap<String, Object>() {
		};
	}

	/**
	 * A calling view must be present even though it is not passed to resumeScanner.
	 */
	@Override
	public void startScanner(String cmdName, Map<String, Object> ACommand, SGWebView AView) {
		if (AView != null) {
			ControllerRegistry.getActivity().resumeScanner();
		} else {
			Logger.debug(TAG, "The command 'startScanner' is not valid.");
		}
	}

	@Override
	public Object startScanner_spec(String cmdName) {
		return new HashMap<String, Object>() {
		};
	}

	@Override
	public void stopMonitoringResources(String cmdName, Map<String, Object> ACommand, SGWebView AView) {
		// onCompletion is expected to be a list of command maps.
		List<Map<String, Object>> command = (List<Map<String, Object>>) ACommand.get("onCompletion");

		if (command != null) {
			// The completion commands are handed to scheduleResourceCommands with the view and a
			// fixed last argument of 0.0.
			ControllerRegistry.getActivity().scheduleResourceCommands(AView, command, 0.0);
		} else {
			Logger.debug(TAG, "The command 'stopMonitoringResources' is not valid.");
		}

	}

	@Override
	public Object stopMonitoringResources_spec(String cmdName) {
		return new HashMap<String, Object>() {
			{
				put("onCompletion", List.class);
			}
		};
	}

	/**
	 * As with startScanner, a calling view is required but is not passed to pauseScanner.
	 */
	@Override
	public void stopScanner(String cmdName, Map<String, Object> ACommand, SGWebView AView) {
		if (AView != null) {
			ControllerRegistry.getActivity().pauseScanner();
		} else {
			Logger.debug(TAG, "The command 'stopScanner' is not valid.");
		}
	}

	@Override
	public Object stopScanner_spec(String cmdName) {
		return new HashMap<String, Object>() {
		};
	}

	/**
	 * id is required, and the view is passed even when null.
	 */
	@Override
	public void takeScreenShot(String cmdName, Map<String, Object> ACommand, SGWebView AView) {
		String id = (String) ACommand.get("id");
		if (id != null) {
			ControllerRegistry.getActivity().takeScreenshot(AView, id);
		} else {
			Logger.debug(TAG, "command 'takeScreenShot' is not valid.");
		}
	}

	@Override
	public Object takeScreenShot_spec(String cmdName) {
		return new HashMap<String, Object>() {
			{
				put("id", String.class);
			}
		};
	}

	/**
	 * Needs a calling view and a Boolean mode, which together go to setKeyboardVisible.
	 */
	@Override
	public void toggleKeyboard(String cmdName, Map<String, Object> ACommand, SGWebView AView) {
		Boolean mode = (Boolean) ACommand.get("mode");

		if (AView != null) {
			if (mode != null) {
				ControllerRegistry.getActivity().setKeyboardVisible(AView, mode);
			} else {
				Logger.debug(TAG, "The command 'toggleKeyboard' is not valid.");
			}
		} else {
			ErrorLogger.log(TAG, "The command 'toggleKeyboard' can only be called from a WebView.");
		}
	}

	@Override
	public Object toggleKeyboard_spec(String cmdName) {
		return new HashMap<String, Object>() {
			{
				put("mode", Boolean.class);
			}
		};
	}
}
