package com.telbero.android.lib.util;

/**
 * Collects and holds app specific information.
 */
public class AppConfig {

	/** the unique shop number, used for app_start */
	private static String shopNumber;
	/** user agent */
	private static String userAgent;

	/** the API key, used for app_start */
	private static String apiKey;

	/** the API secret */
	private static String apiSecret;

	/** ssl enabled */
	private static boolean sslEnabled;

	/**
	 * Defaults to false until configure or setDebugEnabled runs.
	 */
	private static boolean debugEnabled;

	/** current app client id, used for app_start */
	private static String clientId;

	/** current push notification id */
	private static String pushToken;

	/**
	 * Set the app unique shop number.
	 * 
	 * @param shopNumber
	 */
	public static void setShopNumber(String shopNumber) {
		AppConfig.shopNumber = shopNumber;
	}

	/**
	 * Sets the app user agent.
	 * 
	 * @param userAgent
	 */
	public static void setUserAgent(String userAgent) {
		AppConfig.userAgent = userAgent;
	}

	/**
	 * Configures several settings of the app.
	 * 
	 * @param shopNumber
	 *            unique shop number as provided within your shop settings
	 * @param userAgent
	 *            user agent
	 * @param apiKey
	 *            API key as provided within your shop settings
	 * @param debugEnabled
	 *            enable debug mode
	 */
	public static void configure(final String shopNumber,
			final String userAgent, final String clientId,
			boolean sslEnabled, boolean debugEnabled, final String apiKey,
			final String apiSecret, final String pushToken) {

		// Every field is overwritten, so a null argument clears any value set earlier.
		AppConfig.setShopNumber(shopNumber);
		AppConfig.setUserAgent(userAgent);
		AppConfig.setClientId(clientId);
		AppConfig.setSslEnabled(sslEnabled);
		AppConfig.setApiKey(apiKey);
		AppConfig.setDebugEnabled(debugEnabled);
		AppConfig.setPushToken(pushToken);
		AppConfig.setApiSecret(apiSecret);
	}

	/**
	 * Sets the API key.
	 * 
	 * @param apiKey
	 */
	public static void setApiKey(String apiKey) {
		AppConfig.apiKey = apiKey;
	}

	/**
	 * Sets the API secret.
	 * 
	 * @param apiSecret
	 */
	public static void setApiSecret(String apiSecret) {
		AppConfig.apiSecret = apiSecret;
	}

	/**
	 * Turns on SSL connection to the app API.
	 * 
	 * @param sslEnabled
	 *            should be SSL be used for server communication?
	 */
	public static void setSslEnabled(boolean sslEnabled) {
		AppConfig.sslEnabled = sslEnabled;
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
	 * @return the unique shop number (null, if not set yet)
	 */
	public static String getShopNumber() {
		return shopNumber;
	}

	/**
	 * @return the user agent (null, if not set yet)
	 */
	public static String getUserAgent() {
		return userAgent;
	}

	/**
	 * @return the API key (null, if not set yet)
	 */
	public static String getApiKey() {
		return apiKey;
	}

	/**
	 * @return the API secret (null, if not set yet)
	 */
	public static String getApiSecret() {
		return apiSecret;
	}

	/**
	 * @return is SSL connection to the API used?
	 */
	public static boolean getSslEnabled() {
		return sslEnabled;
	}

	/**
	 * Activates or deactivates debug mode.
	 * 
	 * @param enabled
	 */
	public static void setDebugEnabled(final boolean enabled) {
		debugEnabled = enabled;
	}

	/**
	 * @return is debug mode enabled
	 */
	public static boolean getDebugEnabled() {
		return debugEnabled;
	}

	/**
	 * Sets a new client id.
	 * 
	 * @param clientId
	 */
	public static void setClientId(String clientId) {
		AppConfig.clientId = clientId;
	}

	/**
	 * 
	 * @return {@link String}
	 */
	public static String getClientId() {
		return clientId;
	}

	/**
	 * Sets the push notification ID.
	 * 
	 * @param pushToken
	 */
	public static void setPushToken(String pushToken) {
		AppConfig.pushToken = pushToken;
	}

	/**
	 * @return the push notification ID
	 */
	public static String getPushToken() {
		return pushToken;
	}

}
