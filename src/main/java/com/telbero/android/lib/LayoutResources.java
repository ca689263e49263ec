package com.telbero.android.lib;

/**
 * Aliases of generated layout ids; the sg_ entries are this library's own layouts, and the rest
 * come from the support library.
 */
public final class LayoutResources {

	/**
	 * Splitting "public" onto its own line is only formatting; the field is the same as the
	 * one-line form.
	 */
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

	/**
	 * Holds the inputs listed in IdResources from etAppIdentifier to cbIgnoreCache.
	 */
	public
	static final int sg_dialog_serverconfig = R.layout.sg_dialog_serverconfig;

	/**
	 * Support library layouts, merged into this package's R.
	 */
	public static final int abc_action_bar_title_item = R.layout.abc_action_bar_title_item;

	public static final int abc_action_bar_up_container = R.layout.abc_action_bar_up_container;

	public static final int abc_action_bar_view_list_nav_layout = R.layout.abc_action_bar_view_list_nav_layout;

	public static final int abc_action_menu_item_layout = R.layout.abc_action_menu_item_layout;

	public static final int abc_action_menu_layout = R.layout.abc_action_menu_layout;

	public static final int abc_action_mode_bar = R.layout.abc_action_mode_bar;

	public static final int abc_action_mode_close_item_material = R.layout.abc_action_mode_close_item_material;

	public static final int abc_activity_chooser_view = R.layout.abc_activity_chooser_view;

	public static final int abc_activity_chooser_view_list_item = R.layout.abc_activity_chooser_view_list_item;

	public static final int abc_alert_dialog_button_bar_material = R.layout.abc_alert_dialog_button_bar_material;

	public static final int abc_alert_dialog_material = R.layout.abc_alert_dialog_material;

	public static final int abc_dialog_title_material = R.layout.abc_dialog_title_material;

	public static final int abc_expanded_menu_layout = R.layout.abc_expanded_menu_layout;

	public static final int abc_list_menu_item_checkbox = R.layout.abc_list_menu_item_checkbox;

	public static final int abc_list_menu_item_icon = R.layout.abc_list_menu_item_icon;

	public static final int abc_list_menu_item_layout = R.layout.abc_list_menu_item_layout;

	public static final int abc_list_menu_item_radio = R.layout.abc_list_menu_item_radio;

	public static final int abc_popup_menu_item_layout = R.layout.abc_popup_menu_item_layout;

	public static final int abc_screen_content_include = R.layout.abc_screen_content_include;

	public static final int abc_screen_simple = R.layout.abc_screen_simple;

	public static final int abc_screen_simple_overlay_action_mode = R.layout.abc_screen_simple_overlay_action_mode;

	public static final int abc_screen_toolbar = R.layout.abc_screen_toolbar;

	public static final int abc_search_dropdown_item_icons_2line = R.layout.abc_search_dropdown_item_icons_2line;

	public static final int abc_search_view = R.layout.abc_search_view;

	public static final int abc_select_dialog_material = R.layout.abc_select_dialog_material;

	public static final int notification_media_action = R.layout.notification_media_action;

	public static final int notification_media_cancel_action = R.layout.notification_media_cancel_action;

	public static final int notification_template_big_media = R.layout.notification_template_big_media;

	public static final int notification_template_big_media_narrow = R.layout.notification_template_big_media_narrow;

	public static final int notification_template_lines = R.layout.notification_template_lines;

	public static final int notification_template_media = R.layout.notification_template_media;

	public static final int notification_template_part_chronometer = R.layout.notification_template_part_chronometer;

	public static final int notification_template_part_time = R.layout.notification_template_part_time;

	public static final int select_dialog_item_material = R.layout.select_dialog_item_material;

	public static final int select_dialog_multichoice_material = R.layout.select_dialog_multichoice_material;

	public static final int select_dialog_singlechoice_material = R.layout.select_dialog_singlechoice_material;

	public static final int support_simple_spinner_dropdown_item = R.layout.support_simple_spinner_dropdown_item;

}
