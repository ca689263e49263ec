package com.telbero.android.lib.util;

/**
 * Collects and holds app specific information.
 */
public class AppConfig {

	/** the server API key, used for app_start */
	private static String serverApiKey;
	/** the app's package name, also the content provider authority */
	private static String packageName;

	/** the app identifier, used for app_start */
	private static String appIdentifier;

	/** the URL of the app API */
	private static String apiUrl;

	/** debug build */
	private static boolean debugEnabled;

	/**
	 * Defaults to false until configure or setTabletApp runs.
	 */
	private static boolean tabletApp;

	/** the code base, used for app_start */
	private static String codeBase;

	/** the app's version name */
	private static String appVersion;

	/**
	 * Sets the server API key.
	 * 
	 * @param serverApiKey
	 */
	public static void setServerApiKey(String serverApiKey) {
		AppConfig.serverApiKey = serverApiKey;
	}

	/**
	 * Sets the app's package name.
	 * 
	 * @param packageName
	 */
	public static void setPackageName(String packageName) {
		AppConfig.packageName = packageName;
	}

	/**
	 * Configures several settings of the app.
	 * 
	 * @param serverApiKey
	 *            server API key
	 * @param packageName
	 *            the app's package name
	 * @param appIdentifier
	 *            app identifier
	 * @param tabletApp
	 *            runs as the tablet app
	 */
	public static void configure(final String serverApiKey,
			final String packageName, final String codeBase,
			boolean debugEnabled, boolean tabletApp, final String appIdentifier,
			final String apiUrl, final String appVersion) {

		// Every field is overwritten, so a null argument clears any value set earlier.
		AppConfig.setServerApiKey(serverApiKey);
		AppConfig.setPackageName(packageName);
		AppConfig.setCodeBase(codeBase);
		AppConfig.setDebugEnabled(debugEnabled);
		AppConfig.setAppIdentifier(appIdentifier);
		AppConfig.setTabletApp(tabletApp);
		AppConfig.setAppVersion(appVersion);
		AppConfig.setApiUrl(apiUrl);
	}

	/**
	 * Sets the app identifier.
	 * 
	 * @param appIdentifier
	 */
	public static void setAppIdentifier(String appIdentifier) {
		AppConfig.appIdentifier = appIdentifier;
	}

	/**
	 * Sets the URL of the app API.
	 * 
	 * @param apiUrl
	 */
	public static void setApiUrl(String apiUrl) {
		AppConfig.apiUrl = apiUrl;
	}

	/**
	 * Turns debug mode on or off.
	 * 
	 * @param debugEnabled
	 *            is this a debug build?
	 */
	public static void setDebugEnabled(boolean debugEnabled) {
		AppConfig.debugEnabled = debugEnabled;
	}

	/**
	 * The library's version number
	 * 
	 * @return {@link String}
	 */
	public static String getLibVersion() {
		// Fixed at build time; it is not read from any file or configuration.
		return "1.2";
	}

	/**
	 * @return the server API key (null, if not set yet)
	 */
	public static String getServerApiKey() {
		return serverApiKey;
	}

	/**
	 * @return the app's package name (null, if not set yet)
	 */
	public static String getPackageName() {
		return packageName;
	}

	/**
	 * @return the app identifier (null, if not set yet)
	 */
	public static String getAppIdentifier() {
		return appIdentifier;
	}

	/**
	 * @return the URL of the app API (null, if not set yet)
	 */
	public static String getApiUrl() {
		return apiUrl;
	}

	/**
	 * @return is debug mode enabled
	 */
	public static boolean getDebugEnabled() {
		return debugEnabled;
	}

	/**
	 * Marks the app as running as the tablet app or not.
	 * 
	 * @param tabletApp
	 */
	public static void setTabletApp(final boolean tabletApp) {
		AppConfig.tabletApp = tabletApp;
	}

	/**
	 * @return does the app run as the tablet app
	 */
	public static boolean isTabletApp() {
		return tabletApp;
	}

	/**
	 * Sets the code base.
	 * 
	 * @param codeBase
	 */
	public static void setCodeBase(String codeBase) {
		AppConfig.codeBase = codeBase;
	}

	/**
	 * 
	 * @return {@link String}
	 */
	public static String getCodeBase() {
		return codeBase;
	}

	/**
	 * Sets the app's version name.
	 * 
	 * @param appVersion
	 */
	public static void setAppVersion(String appVersion) {
		AppConfig.appVersion = appVersion;
	}

	/**
	 * @return the app's version name
	 */
	public static String getAppVersion() {
		return appVersion;
	}

}
