/*
 * Collects the library's layout resource ids from R.layout under matching names in one final
 * class, so callers refer to LayoutResources instead of R directly. Every field is a public static
 * final int copied unchanged from its R.layout entry, and a missing layout entry stops compilation
 * here.
 */
package com.telbero.android.lib;

public final class LayoutResources {

	public
	static final int sg_webview_container = R.layout.sg_webview_container;

	public
	static final int sg_fragment_webview_container = R.layout.sg_fragment_webview_container;

	public
	static final int sg_webview_container_simple = R.layout.sg_webview_container_simple;

	public
	static final int sg_layer_button = R.layout.sg_layer_button;

	public
	static final int sg_layer_loading = R.layout.sg_layer_loading;

	public
	static final int sg_layer_alert = R.layout.sg_layer_alert;

	public
	static final int sg_layer_notification = R.layout.sg_layer_notification;

	public
	static final int sg_splashscreen_container = R.layout.sg_splashscreen_container;

	public
	static final int sg_push_notification_overlay = R.layout.sg_push_notification_overlay;

	public
	static final int sg_scanner_fragment_layout = R.layout.sg_scanner_fragment_layout;

	public
	static final int sg_dialog_serverconfig = R.layout.sg_dialog_serverconfig;

}
