/*
 * Adds the version 1.2 deep-link commands on top of the 1.1 set, using the same pairing of a
 * handler with a _spec method. deepLinkResponse forwards a list of commands for one link to the
 * activity, and deepLinkResponseFinished passes that link's serial alone; both key on the same
 * linkSerial value.
 */
package com.telbero.android.lib.controller.cmdhandler;

import android.util.Log;

import com.telbero.android.app.ControllerRegistry;
import com.telbero.android.lib.view.custom.SGWebView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SGCommandHandler_1_2 extends SGCommandHandler_1_1 {

	/**
	 * This private field shadows the parent's private TAG, but both use getClass(), so they hold
	 * the same name for the same instance.
	 */
	private String TAG = getClass().getSimpleName();
	
	public void deepLinkResponse(String cmdName, Map<String, Object> params, final SGWebView view) {
		Double linkSerialObj = (Double) params.get("linkSerial");
		List deepLinkCmds = (List)params.get("cmds");
		
		// check if params is valid
		if (linkSerialObj == null || deepLinkCmds == null) {
			Log.w(TAG, "The command 'deepLinkResponse' is not valid.");
			return;
		}
		
		// The serial arrives as a Double and is truncated, so 7.0 and 7.9 both become link 7.
		int linkSerial = linkSerialObj.intValue();
		ControllerRegistry.getActivity().performDeepLinkCommands(view, linkSerial, deepLinkCmds);
	}

	public Object deepLinkResponse_spec(String cmdName) {
		return new HashMap<String, Object>() {{
			put("linkSerial", Double.class);
			put("cmds", List.class);
		}};
	}

	public void deepLinkResponseFinished(String cmdName, Map<String, Object> params, final SGWebView view) {
		Double linkSerialObj = (Double) params.get("linkSerial");
		
		if (linkSerialObj == null) {
			Log.w(TAG, "The command 'deepLinkResponseFinished' is not valid.");
			return;
		}
		
		int linkSerial = linkSerialObj.intValue();
		// Only the serial is passed; the view is not used here.
		ControllerRegistry.getActivity().finishDeepLink(linkSerial);
	}

	public Object deepLinkResponseFinished_spec(String cmdName) {
		return new HashMap<String, Object>() {{
			put("linkSerial", Double.class);
		}};
	}
}
