package com.telbero.android.lib;

/**
 * 
 * Internal ids and ids from support android.
 * 
 * 
 */

public final class IdResources {

	/**
	 * Entries written with the bare R and those written with com.telbero.android.lib.R resolve to
	 * the same class, because this file sits in that package and imports no other R. The two
	 * spellings differ only in form.
	 */
	public static final int up = R.id.up;

	public static final int home = R.id.home;

	public static final int split_action_bar = R.id.split_action_bar;

	public static final int action_bar_spinner = R.id.action_bar_spinner;

	public static final int action_menu_divider = R.id.action_menu_divider;

	public static final int action_menu_presenter = R.id.action_menu_presenter;

	public static final int action_bar_activity_content = R.id.action_bar_activity_content;

	public static final int selected_view = R.id.selected_view;

	public static final int custom = R.id.custom;

	public static final int checkbox = R.id.checkbox;

	public static final int expanded_menu = R.id.expanded_menu;

	/**
	 * Ids from here to contentLayoutId spell the package out in full; switching to the short form
	 * changes nothing as long as no other R is imported into this file.
	 */
	public static final int shortcut = com.telbero.android.lib.R.id.shortcut;

	public static final int radio = com.telbero.android.lib.R.id.radio;

	public static final int action_bar_container = com.telbero.android.lib.R.id.action_bar_container;

	public static final int action_mode_bar_stub = com.telbero.android.lib.R.id.action_mode_bar_stub;

	public static final int action_mode_bar = com.telbero.android.lib.R.id.action_mode_bar;

	public static final int decor_content_parent = com.telbero.android.lib.R.id.decor_content_parent;

	public static final int action_context_bar = com.telbero.android.lib.R.id.action_context_bar;

	public static final int edit_query = com.telbero.android.lib.R.id.edit_query;

	public static final int search_bar = com.telbero.android.lib.R.id.search_bar;

	public static final int search_edit_frame = com.telbero.android.lib.R.id.search_edit_frame;

	public static final int search_mag_icon = com.telbero.android.lib.R.id.search_mag_icon;

	public static final int search_badge = com.telbero.android.lib.R.id.search_badge;

	public static final int search_button = com.telbero.android.lib.R.id.search_button;

	public static final int search_plate = com.telbero.android.lib.R.id.search_plate;

	public static final int submit_area = com.telbero.android.lib.R.id.submit_area;

	public static final int search_src_text = com.telbero.android.lib.R.id.search_src_text;

	public static final int search_close_btn = com.telbero.android.lib.R.id.search_close_btn;

	public static final int search_go_btn = com.telbero.android.lib.R.id.search_go_btn;

	public static final int search_voice_btn = com.telbero.android.lib.R.id.search_voice_btn;

	public static final int select_dialog_listview = com.telbero.android.lib.R.id.select_dialog_listview;

	public static final int action0 = com.telbero.android.lib.R.id.action0;

	public static final int cancel_action = com.telbero.android.lib.R.id.cancel_action;

	public static final int action_divider = com.telbero.android.lib.R.id.action_divider;

	public static final int status_bar_latest_event_content = com.telbero.android.lib.R.id.status_bar_latest_event_content;

	public static final int media_actions = com.telbero.android.lib.R.id.media_actions;

	public static final int chronometer = com.telbero.android.lib.R.id.chronometer;

	public static final int time = com.telbero.android.lib.R.id.time;

	public static final int line1 = com.telbero.android.lib.R.id.line1;

	public static final int line3 = com.telbero.android.lib.R.id.line3;

	public static final int text2 = com.telbero.android.lib.R.id.text2;

	public static final int text = com.telbero.android.lib.R.id.text;

	public static final int info = com.telbero.android.lib.R.id.info;

	public static final int end_padder = com.telbero.android.lib.R.id.end_padder;

	/**
	 * The ids from etAppIdentifier to cbIgnoreCache name the inputs of the server configuration
	 * dialog, whose layout is sg_dialog_serverconfig in LayoutResources. Renaming one in the
	 * layout without renaming it here breaks the build.
	 */
	public static final int etAppIdentifier = com.telbero.android.lib.R.id.etAppIdentifier;

	public static final int tvAppIdentifier = com.telbero.android.lib.R.id.tvAppIdentifier;

	public static final int etApiServerUrl = com.telbero.android.lib.R.id.etApiServerUrl;

	public static final int tvApiServerUrl = com.telbero.android.lib.R.id.tvApiServerUrl;

	public static final int tvLayerType = com.telbero.android.lib.R.id.tvLayerType;

	public static final int radioGroupContainer = com.telbero.android.lib.R.id.radioGroupContainer;

	/**
	 * rbSoftware, rbHardware and rbNone are the three choices under radioGroupContainer; a check
	 * on the selected id must compare against exactly these values.
	 */
	public static final int rbSoftware = com.telbero.android.lib.R.id.rbSoftware;

	public static final int rbHardware = com.telbero.android.lib.R.id.rbHardware;

	public static final int rbNone = com.telbero.android.lib.R.id.rbNone;

	public static final int nsLoggerWrapper = com.telbero.android.lib.R.id.nsLoggerWrapper;

	public static final int tvNsLogger = com.telbero.android.lib.R.id.tvNsLogger;

	public static final int etNsLoggerIp = com.telbero.android.lib.R.id.etNsLoggerIp;

	public static final int etNsLoggerPort = com.telbero.android.lib.R.id.etNsLoggerPort;

	public static final int cbSaveConfig = com.telbero.android.lib.R.id.cbSaveConfig;

	public static final int cbIgnoreCache = com.telbero.android.lib.R.id.cbIgnoreCache;

	public static final int rlButtonWrapper = com.telbero.android.lib.R.id.rlButtonWrapper;

	public static final int rlContentWrapper = com.telbero.android.lib.R.id.rlContentWrapper;

	/**
	 * Alert layer parts: header, message, confirm and cancel buttons, and their wrapper.
	 */
	public static final int tvAlertHeader = com.telbero.android.lib.R.id.tvAlertHeader;

	public static final int btnConfirmInput = com.telbero.android.lib.R.id.btnConfirmInput;

	public static final int btnCancelInput = com.telbero.android.lib.R.id.btnCancelInput;

	public static final int tvAlertMessage = com.telbero.android.lib.R.id.tvAlertMessage;

	public static final int llAlertBtnWrapper = com.telbero.android.lib.R.id.llAlertBtnWrapper;

	public static final int svButtonWrapper = com.telbero.android.lib.R.id.svButtonWrapper;

	public static final int rlFrameWrapper = com.telbero.android.lib.R.id.rlFrameWrapper;

	public static final int rlLoadingWrapper = com.telbero.android.lib.R.id.rlLoadingWrapper;

	public static final int pbLoading = com.telbero.android.lib.R.id.pbLoading;

	public static final int tvLoadingText = com.telbero.android.lib.R.id.tvLoadingText;

	public static final int tvPushOverlayLoadingText = com.telbero.android.lib.R.id.tvPushOverlayLoadingText;

	public static final int middle_line = com.telbero.android.lib.R.id.middle_line;

	public static final int progressBar = com.telbero.android.lib.R.id.progressBar;

	public static final int camera_preview = com.telbero.android.lib.R.id.camera_preview;

	public static final int ivSplashScreen = com.telbero.android.lib.R.id.ivSplashScreen;

	public static final int wvSplashScreen = com.telbero.android.lib.R.id.wvSplashScreen;

	public static final int wvMain = com.telbero.android.lib.R.id.wvMain;

	/**
	 * These two ids are keyed to a view to save its size before it is hidden, so it can be
	 * restored when shown again, rather than to find a view in a layout.
	 */
	public static final int heightBeforeHide = com.telbero.android.lib.R.id.heightBeforeHide;
	public static final int widthBeforeHide = com.telbero.android.lib.R.id.widthBeforeHide;

	public static final int action_mode_close_button = com.telbero.android.lib.R.id.action_mode_close_button;

	public static final int activity_chooser_view_content = com.telbero.android.lib.R.id.activity_chooser_view_content;

	public static final int expand_activities_button = com.telbero.android.lib.R.id.expand_activities_button;

	public static final int image = com.telbero.android.lib.R.id.image;

	public static final int default_activity_button = com.telbero.android.lib.R.id.default_activity_button;

	public static final int list_item = com.telbero.android.lib.R.id.list_item;

	public static final int alertTitle = com.telbero.android.lib.R.id.alertTitle;

	public static final int buttonPanel = com.telbero.android.lib.R.id.buttonPanel;

	public static final int title = com.telbero.android.lib.R.id.title;

	public static final int icon = com.telbero.android.lib.R.id.icon;

	public static final int spacer = com.telbero.android.lib.R.id.spacer;

	public static final int topPanel = com.telbero.android.lib.R.id.topPanel;

	public static final int contentPanel = com.telbero.android.lib.R.id.contentPanel;

	public static final int title_template = com.telbero.android.lib.R.id.title_template;

	public static final int scrollView = com.telbero.android.lib.R.id.scrollView;

	public static final int textSpacerNoButtons = com.telbero.android.lib.R.id.textSpacerNoButtons;

	public static final int scrollIndicatorDown = com.telbero.android.lib.R.id.scrollIndicatorDown;

	public static final int scrollIndicatorUp = com.telbero.android.lib.R.id.scrollIndicatorUp;

	public static final int customPanel = com.telbero.android.lib.R.id.customPanel;

	public static final int parentPanel = com.telbero.android.lib.R.id.parentPanel;

	public static final int contentLayoutId = com.telbero.android.lib.R.id.contentLayoutId;

	/**
	 * From here on the ids are attribute enum and flag values from merged libraries, such as
	 * action bar display options, map types, wallet button styles and blend modes, not views
	 * placed in this library's layouts.
	 */
	public static final int wide = R.id.wide;

	public static final int standard = R.id.standard;

	public static final int icon_only = R.id.icon_only;

	public static final int withText = R.id.withText;

	public static final int never = R.id.never;

	public static final int ifRoom = R.id.ifRoom;

	public static final int always = R.id.always;

	public static final int collapseActionView = R.id.collapseActionView;

	public static final int satellite = R.id.satellite;

	public static final int terrain = R.id.terrain;

	public static final int hybrid = R.id.hybrid;

	public static final int auto = R.id.auto;

	public static final int dark = R.id.dark;

	public static final int light = R.id.light;

	public static final int left = R.id.left;

	public static final int right = R.id.right;

	public static final int fullscreen = R.id.fullscreen;

	public static final int margin = R.id.margin;

	public static final int wrap_content = R.id.wrap_content;

	public static final int holo_dark = R.id.holo_dark;

	public static final int holo_light = R.id.holo_light;

	public static final int sandbox = R.id.sandbox;

	public static final int production = R.id.production;

	public static final int strict_sandbox = R.id.strict_sandbox;

	public static final int test = R.id.test;

	public static final int buyButton = R.id.buyButton;

	public static final int selectionDetails = R.id.selectionDetails;

	public static final int match_parent = R.id.match_parent;

	public static final int book_now = R.id.book_now;

	public static final int buy_now = R.id.buy_now;

	public static final int buy_with = R.id.buy_with;

	public static final int buy_with_google = R.id.buy_with_google;

	public static final int donate_with = R.id.donate_with;

	public static final int donate_with_google = R.id.donate_with_google;

	public static final int logo_only = R.id.logo_only;

	public static final int android_pay = R.id.android_pay;

	public static final int classic = R.id.classic;

	public static final int google_wallet_classic = R.id.google_wallet_classic;

	public static final int google_wallet_grayscale = R.id.google_wallet_grayscale;

	public static final int google_wallet_monochrome = R.id.google_wallet_monochrome;

	public static final int grayscale = R.id.grayscale;

	public static final int monochrome = R.id.monochrome;

	public static final int android_pay_dark = R.id.android_pay_dark;

	public static final int android_pay_light = R.id.android_pay_light;

	public static final int android_pay_light_with_border = R.id.android_pay_light_with_border;

	public static final int launch_product_query = R.id.launch_product_query;

	public static final int mainWebView = R.id.mainWebView;

	public static final int listMode = R.id.listMode;

	public static final int tabMode = R.id.tabMode;

	public static final int normal = R.id.normal;

	public static final int none = R.id.none;

	public static final int showCustom = R.id.showCustom;

	public static final int showHome = R.id.showHome;

	public static final int showTitle = R.id.showTitle;

	public static final int useLogo = R.id.useLogo;

	public static final int homeAsUp = R.id.homeAsUp;

	public static final int disableHome = R.id.disableHome;

	public static final int multiply = R.id.multiply;

	public static final int screen = R.id.screen;

	public static final int src_atop = R.id.src_atop;

	public static final int src_in = R.id.src_in;

	public static final int src_over = R.id.src_over;

	public static final int slide = R.id.slide;

	public static final int middle = R.id.middle;

	public static final int beginning = R.id.beginning;

	public static final int end = R.id.end;

	/**
	 * The decode, encode, quit, restart_preview and return_scan_result ids act as message codes
	 * for the barcode scanner, not as view ids.
	 */
	public static final int decode = R.id.decode;

	public static final int decode_failed = R.id.decode_failed;

	public static final int decode_succeeded = R.id.decode_succeeded;

	public static final int encode_failed = R.id.encode_failed;

	public static final int encode_succeeded = R.id.encode_succeeded;

	public static final int quit = R.id.quit;

	public static final int restart_preview = R.id.restart_preview;

	public static final int return_scan_result = R.id.return_scan_result;

	public static final int auto_focus = R.id.auto_focus;

	public static final int adjust_width = R.id.adjust_width;

	public static final int adjust_height = R.id.adjust_height;

	public static final int action_bar_root = R.id.action_bar_root;

	public static final int action_bar = R.id.action_bar;

	public static final int progress_horizontal = R.id.progress_horizontal;

	public static final int progress_circular = R.id.progress_circular;

	public static final int action_bar_title = R.id.action_bar_title;

	public static final int action_bar_subtitle = R.id.action_bar_subtitle;

}
