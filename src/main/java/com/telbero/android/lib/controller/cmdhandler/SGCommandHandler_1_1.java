/*
 * Handles the bridge commands added in version 1.1 and overrides several 1.0 ones, each as a pair:
 * a handler that takes the command name, a parameter map and the calling SGWebView, and a matching
 * _spec method that maps each parameter name to its expected Java class. Handlers read values by
 * casting map entries, so a value of another type throws ClassCastException before any check runs.
 * Several handlers check their required parameters for null, log a warning and return if one is
 * missing, and otherwise forward to the activity from ControllerRegistry. The handlers keep no
 * state of their own apart from the log tag.
 */
package com.telbero.android.lib.controller.cmdhandler;

import android.util.Log;

import com.google.gson.Gson;
import com.telbero.android.app.ControllerRegistry;
import com.telbero.android.lib.view.custom.SGWebView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SGCommandHandler_1_1 extends SGCommandHandler_1_0{

	/**
	 * getClass() resolves to the runtime class, so on an SGCommandHandler_1_2 instance these
	 * warnings are tagged "SGCommandHandler_1_2", not "SGCommandHandler_1_1".
	 */
	private String TAG = getClass().getSimpleName();
	
	//-------------------------------------------------------- commands of version 1.1

	public void setPreferredStatusBarStyle(String cmdName, Map<String, Object> params, final SGWebView view) {

	}

	public Object setPreferredStatusBarStyle_spec(String cmdName) {
		// Double-brace initialisation builds an anonymous HashMap subclass and fills it in its
		// initializer, so every call returns a fresh map that no caller can change for later
		// calls.
		return new HashMap<String, Object>() {{
			put("style", String.class);
		}};
	}

	public void cleanTab(String cmdName, Map<String, Object> params, final SGWebView view) {
		// No null check here: an absent targetTab reaches the activity as null, which matches the
		// "+targetTab" entry in the spec.
		String targetTab = (String) params.get("targetTab");
		ControllerRegistry.getActivity().cleanTab(view, targetTab);
	}

	public Object cleanTab_spec(String cmdName) {
		return new HashMap<String, Object>() {{
			// In these specs, names with a leading "+" are passed on even when absent, while
			// unprefixed names, such as "src" in openPage, are the ones the acting handlers refuse
			// to run without.
			put("+targetTab", String.class);
		}};
	}

	@Override
	public void clearCache(String cmdName, Map<String, Object> params, final SGWebView view) {
		// The generic cast is unchecked, so a list holding non-String elements passes here and
		// fails only where an element is used as a String.
		List<String> keys = (List<String>) params.get("keys");
		List<String> buckets = (List<String>) params.get("buckets");
		// The keys and buckets lists are passed through unchecked and may be null.
		ControllerRegistry.getActivity().clearCache(view, keys, buckets);
	}
	
	@Override
	public Object clearCache_spec(String cmdName) {
		return new HashMap<String, Object>() {{
			put("+keys", List.class);
			put("+buckets", List.class);
		}};
	}

	@Override
	public void openPage(String cmdName, Map<String, Object> params, final SGWebView view) {
		String src = (String) params.get("src");
		String targetTab = (String) params.get("targetTab");
		String title = (String) params.get("title");
		String previewSrc = (String) params.get("previewSrc");
		Map previewParams = (Map) params.get("previewParams");
		Map navigationBarParams = (Map) params.get("navigationBarParams");
		// An absent map becomes an empty JSONObject, so the activity always gets non-null objects
		// for both: {"color":"red"} becomes the JSONObject {"color":"red"}, and a missing value
		// becomes {}.
		JSONObject previewParamsObj = previewParams != null ? new JSONObject(previewParams) : new JSONObject();
		JSONObject navigationBarParamsObj = navigationBarParams != null ? new JSONObject(navigationBarParams) : new JSONObject();
		Boolean emulateBrowser = (Boolean)params.get("emulateBrowser");
		Boolean animated = (Boolean)params.get("animated");
		// Missing flags default to false, so a command with only "src" opens the page without
		// browser emulation and without animation.
		boolean isEmulateBrowser = emulateBrowser != null ? emulateBrowser.booleanValue() : false;
		boolean isAnimated = animated != null ? animated.booleanValue() : false;
		
		// check if src is valid
		if (src != null) {
			// The argument order differs from the read order: previewSrc comes before title.
			ControllerRegistry.getActivity().openPage(view, src, targetTab, previewSrc, title, previewParamsObj, navigationBarParamsObj, isEmulateBrowser, isAnimated);
		} else {
			Log.w(TAG, "The command 'openPage' is not valid.");
		}
	}
	
	@Override
	public Object openPage_spec(String cmdName) {
		return new HashMap<String, Object>() {{
			put("src", String.class);
			put("+title", String.class);
			put("+previewSrc", String.class);
			put("+previewParams", Map.class);
			put("+targetTab", String.class);
			put("+navigationBarParams", Map.class);
			put("+emulateBrowser", Boolean.class);
			put("+animated", Boolean.class);
		}};
	}

	@Override
	public void openScanner(String cmdName, Map<String, Object> params, final SGWebView view) {
		String src = (String) params.get("src");
		Object eventParamsObj = params.get("eventParams");
		// pass the event params on as a JSON string
		String eventParamsJsonStr =  eventParamsObj != null ? new Gson().toJson(eventParamsObj) : null;
		String animation = (String) params.get("animation");
		// modes is passed on raw and may be null.
		Map modes = (Map) params.get("modes");
		
		// check if src is valid
		if (src != null) {
			ControllerRegistry.getActivity().showScanner(view, src, eventParamsJsonStr, animation, modes);
		} else {
			Log.w(TAG, "The command 'openScanner' is not valid.");
		}
	}
	
	@Override
	public Object openScanner_spec(String cmdName) {
		return new HashMap<String, Object>() {{
			put("src", String.class);
			put("+eventParams", Map.class);
			put("+animation", String.class);
			put("+modes", Map.class);
		}};
	}

	public void performCommandsAfterDelay(String cmdName, Map<String, Object> params, final SGWebView view) {
		List cmds = (List) params.get("cmds");
		// delay must arrive as a Double: an Integer value throws ClassCastException here before
		// the null check below.
		Double delay = (Double) params.get("delay");
		
		// check if cmds and delay is available
		if (cmds != null && delay != null) {
			ControllerRegistry.getActivity().performCommandsAfterDelay(view, cmds, delay.doubleValue());
		} else {
			Log.w(TAG, "The command 'performCommandsAfterDelay' is not valid.");
		}
	}

	public Object performCommandsAfterDelay_spec(String cmdName) {
		return new HashMap<String, Object>() {{
			put("cmds", List.class);
			put("delay", Double.class);
		}};
	}

	public void scannerCaptureImage(String cmdName, Map<String, Object> params, final SGWebView view) {
		String requestId = (String) params.get("requestId");
		Double heightObj = (Double) params.get("height");
		Double widthObj = (Double) params.get("width");
		String format = (String) params.get("format");
		// check if required parameter is valid
		if (view == null || requestId == null || heightObj == null || widthObj == null) {
			Log.w(TAG, "The command 'scannerCaptureImage' is not valid.");
			return;
		}
		
		// intValue truncates toward zero, so a width of 480.9 becomes 480.
		ControllerRegistry.getActivity().handleScannerResult(requestId, widthObj.intValue(), heightObj.intValue(), format);
	}

	public Object scannerCaptureImage_spec(String cmdName) {
		return new HashMap<String, Object>() {{
			put("height", Double.class);
			put("width", Double.class);
			put("+format", String.class);
			put("requestId", String.class);
		}};
	}

	public void setConnectionLossMonitoringEnabled(String cmdName, Map<String, Object> params, final SGWebView view) {
		// Any parameters are ignored; the command only logs.
		Log.w(TAG, "There is no implementation for command 'setConnectionLossMonitoringEnabled' in this version.");
	}

	public Object setConnectionLossMonitoringEnabled_spec(String cmdName) {
		return new HashMap<String, Object>() {{
			put("enabled", Integer.class);
		}};
	}
	
	@Override
	public void showTab(String cmdName, Map<String, Object> params, final SGWebView view) {
		String targetTab = (String) params.get("targetTab");
		String transition = (String) params.get("transition");
		Double speedFactorObj = (Double) params.get("speedFactor");
		// Double.toString gives the activity text: 1.5 becomes "1.5" and a whole 2 arrives as 2.0,
		// giving "2.0". A missing speedFactor stays null, as may transition.
		String speedFactor = speedFactorObj != null ? speedFactorObj.toString() : null;
		
		// check if required parameter is valid
		if (targetTab != null) {
			ControllerRegistry.getActivity().showTab(targetTab, transition, speedFactor);
		} else {
			Log.w(TAG, "The command 'showTab' is not valid.");
		}
	}

	@Override
	public Object showTab_spec(String cmdName) {
		return new HashMap<String, Object>() {{
			put("targetTab", String.class);
			put("+transition", String.class);
			put("+speedFactor", Integer.class);
		}};
	}

	@Override
	public void stopMonitoringResources(String cmdName, Map<String, Object> params, final SGWebView view) {
		List<Map<String, Object>> onCompletion = (List<Map<String, Object>>) params.get("onCompletion");
		// A missing timeout defaults to 0.0, so the completion commands are scheduled with a zero
		// timeout.
		Double timeoutObj = params.get("timeout") != null ? (Double) params.get("timeout") : 0d; 
		double timeout = timeoutObj.doubleValue();
		
		// check if params are valid
		if (onCompletion != null ) {
			ControllerRegistry.getActivity().scheduleResourceCommands(view, onCompletion, timeout);
		} else {
			Log.w(TAG, "The command 'stopMonitoringResources' is not valid");
		}
	}

	@Override
	public Object stopMonitoringResources_spec(String cmdName) {
		return new HashMap<String, Object>() {{
			put("onCompletion", List.class);
			put("+timeout", Double.class);
		}};
	}

	public void terminateApp(String cmdName, Map<String, Object> params, final SGWebView view) {
		// sendLog and all other parameters are ignored; nothing is terminated.
		Log.w(TAG, "There is no implementation for command 'terminateApp' in this version.");
	}

	public Object terminateApp_spec(String cmdName) {
		return new HashMap<String, Object>() {{
			put("sendLog", Integer.class);
		}};
	}
}
