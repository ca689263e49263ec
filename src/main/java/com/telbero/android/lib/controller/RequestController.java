package com.telbero.android.lib.controller;

import android.os.CountDownTimer;
import android.provider.Settings;

import com.google.android.gms.wallet.Address;
import com.telbero.android.app.ControllerRegistry;
import com.telbero.android.app.SGAbstractApplication;
import com.telbero.android.lib.controller.advertising.AdvertisingIdHelper;
import com.telbero.android.lib.controller.listener.NativeCommandListener;
import com.telbero.android.lib.controller.logging.Logger;
import com.telbero.android.lib.core.cache.CacheEntry;
import com.telbero.android.lib.core.message.SerialMessage;
import com.telbero.android.lib.core.c.a.writer.ConnectionManager;
import com.telbero.android.lib.model.commands.server.SGCommandsJson;
import com.telbero.android.lib.model.commands.server.SGappStart;
import com.telbero.android.lib.model.commands.server.SGdataRequest;
import com.telbero.android.lib.model.commands.server.SGgetPage;
import com.telbero.android.lib.model.commands.server.SGgoogleWalletFullWalletResponse;
import com.telbero.android.lib.model.commands.server.SGgoogleWalletUpdate;
import com.telbero.android.lib.model.commands.server.SGlocationServiceStatusDidChange;
import com.telbero.android.lib.model.commands.server.SGopenDeepLink;
import com.telbero.android.lib.model.commands.server.SGopenPushNotification;
import com.telbero.android.lib.model.commands.server.SGsetLocation;
import com.telbero.android.lib.model.commands.server.SGsetPushToken;
import com.telbero.android.lib.util.AppConfig;
import com.telbero.android.lib.view.SGActivityAbstract;

import org.json.JSONObject;

/**
 * Request controller
 * <p>
 */
public class RequestController implements NativeCommandListener {

	/**
	 * Static, so the activity stays referenced after the controller that set it is gone.
	 */
	private static SGActivityAbstract activity;

	protected String tag = getClass().getSimpleName();

	/** connection controller instance */
	private ConnectionManager sessionManager;

	private SGopenPushNotification pushNotification;

	private SGopenDeepLink deepLink;

	/** command buffer */
	private SGCommandsJson commandBuffer;

	/** command buffer counter timer */
	private CountDownTimer bufferTimer;

	/**
	 * Starts at 1 and is shared by all instances; the increment is not synchronized.
	 */
	private static int requestCounter = 1;

	/** additional loading of data must be buffered */
	private boolean buffering = false;

	/** push notification waiting to be sent along with app_start */
	private boolean hasPendingPushIntercept = false;

	/** deep link waiting to be sent along with app_start */
	private boolean hasPendingDeepLinkIntercept = false;

	/** indicates if app_start was sent */
	private boolean appStartSent = false;

	private static String nextRequestId() {
		return String.valueOf(requestCounter++);
	}

	/**
	 * sends a serial message or commands json object to server
	 * 
	 * @param sgcommands
	 */
	private void sendCommands(final SGCommandsJson sgcommands) {
		final SerialMessage request = new SerialMessage(nextRequestId(),
				sgcommands);
		sessionManager.sendRequest(request);
	}

	/**
	 * Either wraps the command in a new commands object and sends it, or
	 * buffers it while buffering is enabled.
	 * 
	 * @param sgcommand
	 */
	private void dispatchCommand(final JSONObject sgcommand) {
		// While buffering is on, commands collect in one batch instead of being sent one at a
		// time.
		if (!buffering) {
			final SGCommandsJson sgcommands = new SGCommandsJson();
			sgcommands.addSGCommand(sgcommand);
			sendCommands(sgcommands);
		} else {
			bufferCommand(sgcommand);
		}
	}

	/**
	 * starts the timer that flushes the buffered commands
	 */
	private void startBufferTimer() {
		if (bufferTimer == null) {
			// Fires once after 200 ms; its interval of 201 ms means no tick happens before
			// onFinish.
			bufferTimer = new BufferFlushTimer(this, 200, 201);
			bufferTimer.start();
		}
	}

	private void bufferCommand(JSONObject sgcommand) {
		// The first command of a batch creates the buffer and starts the timer; later commands
		// only append.
		if (commandBuffer == null) {
			commandBuffer = new SGCommandsJson();
			startBufferTimer();
		}
		commandBuffer.addSGCommand(sgcommand);
		Logger.debug(tag, "Add request to buffer: " + sgcommand);
	}

	/**
	 * Clearing both fields lets the next buffered command start a new batch and timer.
	 */
	final void flushBuffer() {
		sendCommands(commandBuffer);
		commandBuffer = null;
		bufferTimer = null;
	}

	/**
	 * @param activity
	 */
	@Override
	public void setActivity(SGActivityAbstract activity) {
		// Only the first call takes effect; later activities are ignored once a session manager
		// exists.
		if (sessionManager == null) {
			RequestController.activity = activity;
			sessionManager = ConnectionManager
					.getInstance(RequestController.activity);
		}
	}

	/**
	 * Fetches the advertising id on a background thread, then sends the appStart from there.
	 */
	@Override
	public void sendAppStart(String appVersion) {
		AdvertisingIdHelper.fetchAdvertisingId(activity, appVersion,
				SGAbstractApplication.getAppContext());
	}

	@Override
	public void postGoogleWalletUpdate(String email, Address shippingAddress,
			Address billingAddress, String[] paymentDescriptions,
			String googleTransactionId) {
		dispatchCommand(new SGgoogleWalletUpdate(email, shippingAddress,
				billingAddress, paymentDescriptions, googleTransactionId)
				.toJsonObject());
	}

	/**
	 * Posts the appStart. Sends a command to the server to indicate that the
	 * app has started.
	 * 
	 * @param appVersion
	 * @param advertisingId
	 */
	public void sendAppStart(final String appVersion,
			final String advertisingId) {
		// Expired entries are purged before the device id check.
		ControllerRegistry.getCacheStore().purgeExpired();
		if (ControllerRegistry.getCacheStore()
				.getVariable("did", "null") == null) {
			// DID legt Device ID ab.
			String did = Settings.Secure.getString(SGAbstractApplication
					.getAppContext().getContentResolver(),
					Settings.Secure.ANDROID_ID);
			CacheEntry deviceId = new CacheEntry(did,
					"null", "did");
			ControllerRegistry.getCacheStore().putVariable(deviceId);
		}

		final SGCommandsJson sgCommands = new SGCommandsJson();
		final SGappStart sgAppStart = new SGappStart(
				AppConfig.getServerApiKey(), AppConfig.getAppIdentifier(), appVersion,
				AppConfig.getCodeBase(), advertisingId);
		sgCommands.addSGCommand(sgAppStart.toJsonObject());
		// send a pending push or deep link along with the app start
		if (hasPendingPushIntercept || hasPendingDeepLinkIntercept) {
			Logger.info(tag, "has intercept");
			if (hasPendingPushIntercept) {
				sgCommands.addSGCommand(pushNotification.toJsonObject());
			} else if (hasPendingDeepLinkIntercept) {
				sgCommands.addSGCommand(deepLink.toJsonObject());
			}

		}

		// Goes out at once, even while buffering is on.
		sendCommands(sgCommands);
		// Later push or deep link calls are dispatched directly instead of being kept as pending.
		appStartSent = true;
		hasPendingPushIntercept = false;
		hasPendingDeepLinkIntercept = false;
	}

	public void postOpenDeepLink(final String url, final String sourceApp,
			final int linkSerial) {
		// Only the newest deep link is kept; an earlier pending one is replaced.
		deepLink = new SGopenDeepLink(url, sourceApp, linkSerial);
		if (appStartSent) {
			Logger.debug(tag, "send openDeepLink directly. appstart sent already.");
			dispatchCommand(deepLink.toJsonObject());
		} else {
			Logger.debug(tag, "save openDeepLink for later: " + url);
			hasPendingDeepLinkIntercept = true;
		}
	}

	@Override
	public void postGoogleWalletFullWalletResponse(final String pan,
			final String cvn,
			final int expirationMonth, final int expirationYear) {
		dispatchCommand(new SGgoogleWalletFullWalletResponse(pan,
				cvn, expirationMonth, expirationYear).toJsonObject());
	}

	/**
	 * 
	 * @param serial
	 * @param pageId
	 * @param body
	 * @param bodyContentType
	 */
	public void postDataRequest(final String serial, final String pageId,
			final String body,
			final String bodyContentType) {
		Logger.debug(tag, "postDataRequest for pageId: " + pageId);
		dispatchCommand(new SGdataRequest(serial, pageId, body, bodyContentType)
				.toJsonObject());
	}

	@Override
	public void postLocationServiceStatus(boolean enabled) {
		dispatchCommand(new SGlocationServiceStatusDidChange(enabled)
				.toJsonObject());
	}

	/**
	 * 
	 * @param hasLocation
	 * @param longitude
	 * @param latitude
	 * @param accuracy
	 */
	@Override
	public void postLocation(final boolean hasLocation, final double longitude,
			final double latitude, final float accuracy) {
		dispatchCommand(new SGsetLocation(hasLocation, longitude, latitude, accuracy)
				.toJsonObject());
	}

	/**
	 * Posts the getPage command. Sends a command to the server to request a
	 * page to be displayed.
	 * 
	 * @param identifier
	 */
	public void postGetPage(final String identifier) {
		ControllerRegistry.getImageController().log(tag,
				"getPage -> " + identifier);
		Logger.debug(tag, "postGetPage for identifier : " + identifier);
		dispatchCommand(new SGgetPage(identifier).toJsonObject());
	}

	@Override
	public void setBuffering(final boolean buffering) {
		// Turning buffering off does not flush; a batch already started is still sent by its
		// timer.
		this.buffering = buffering;
	}

	/**
	 * Posts the push token. Sends the push token to the server.
	 * 
	 * @param pushToken
	 */
	public void postPushToken(final String pushToken) {
		dispatchCommand(new SGsetPushToken(pushToken).toJsonObject());
	}

	public void postOpenPushNotification(final String jsonString) {
		// Null, empty or blank JSON is ignored and clears no pending state.
		if (!(jsonString == null || jsonString.trim().length() == 0)) {
			pushNotification = new SGopenPushNotification(jsonString);

			if (appStartSent) {
				Logger.debug(tag,
						"postOpenPushNotification directly. appstart sent already");
				dispatchCommand(pushNotification.toJsonObject());
			} else {
				Logger.debug(tag,
						"save openPushNotification for appstart : " + jsonString);
				hasPendingPushIntercept = true;
			}
		}
	}
}
