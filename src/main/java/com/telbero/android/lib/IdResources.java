/*
 * Gives the view ids from the library's generated R.id class stable names under one final class,
 * so other code refers to IdResources fields instead of R.id directly. Every field is a public
 * static final int copied unchanged from the R.id entry of the same name. Because the fields are
 * static, each is set once when the class is initialized, and the class has no methods.
 */
package com.telbero.android.lib;

/**
 * 
 * Internal ids.
 * 
 * 
 */

public final class IdResources {

	/**
	 * Each alias holds whatever value the resource build assigned to the matching R.id entry, so
	 * renaming or removing an id in the resources stops compilation here rather than failing later
	 * at a lookup.
	 */
	public static final int etAppIdentifier = com.telbero.android.lib.R.id.etAppIdentifier;

	public static final int tvAppIdentifier = com.telbero.android.lib.R.id.tvAppIdentifier;

	public static final int etApiServerUrl = com.telbero.android.lib.R.id.etApiServerUrl;

	public static final int tvApiServerUrl = com.telbero.android.lib.R.id.tvApiServerUrl;

	public static final int tvLayerType = com.telbero.android.lib.R.id.tvLayerType;

	public static final int radioGroupContainer = com.telbero.android.lib.R.id.radioGroupContainer;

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
	 * Despite their names, these two fields hold R.id values, not measured heights or widths.
	 */
	public static final int heightBeforeHide = com.telbero.android.lib.R.id.heightBeforeHide;
	public static final int widthBeforeHide = com.telbero.android.lib.R.id.widthBeforeHide;

	public static final int contentLayoutId = com.telbero.android.lib.R.id.contentLayoutId;

	/**
	 * Unlike its neighbours, this line uses the simple name R; with no imports in the file, it
	 * resolves to com.telbero.android.lib.R from the same package, so the value comes from the
	 * same class as the fully qualified form used above.
	 */
	public static final int mainWebView = R.id.mainWebView;

}
