package com.telbero.android.lib.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.telbero.android.app.SGAbstractApplication;

/**
 * Collects and provides device specific informations.
 * <p>
 * Mainly a wrapper for native android API calls.
 */
public class DeviceInfo
		implements com.telbero.android.lib.ui.HtmlPatterns {

	/**
	 * @return {@link String}
	 */
	public static String getAndroidId() {
		// Needs the application context to exist, so it must not be called before the application
		// is created.
		return Settings.Secure.getString(SGAbstractApplication.getAppContext()
				.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * @param sdk
	 * @return <code>true</code> if device sdk &gt;= given sdk, else
	 *         <code>false</code>
	 */
	public static boolean isSdkAtLeast(int sdk) {
		return Build.VERSION.SDK_INT >= sdk;
	}

	public static String getModel() {
		return android.os.Build.MODEL;
	}

	public static String getManufacturer() {
		return android.os.Build.MANUFACTURER;
	}

	public static int getScreenWidth() {
		return SGAbstractApplication.getAppContext().getResources()
				.getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight() {
		return SGAbstractApplication.getAppContext().getResources()
				.getDisplayMetrics().heightPixels;
	}

	public static int getDensityDpi() {
		return SGAbstractApplication.getAppContext().getResources()
				.getDisplayMetrics().densityDpi;
	}

	/**
	 * Determine the height of the installed system status bar at runtime.
	 * <p>
	 * It might differ on various devices, ranging from 0, if not installed to
	 * x.
	 * 
	 * @return statusbar height in pixels as int
	 */
	public static int getStatusBarHeight() {
		final Context context = SGAbstractApplication.getAppContext();
		int result = 0;
		// Looks up the platform dimension by name; 0 means the resource does not exist.
		int resourceId = context.getResources().getIdentifier(
				"status_bar_height", "dimen", "android");
		// When the resource is missing, 0 is returned instead of failing.
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * Retrieve the network operator name.
	 * 
	 * @return name of the network operator
	 */
	public static String getCarrierName() {
		// Can be empty when there is no carrier, for example on devices without a SIM.
		return ((TelephonyManager) SGAbstractApplication.getAppContext()
				.getSystemService(Context.TELEPHONY_SERVICE))
				.getNetworkOperatorName();

	}

	public static String getPlatformName() {
		return "android";
	}

	public static String getOsRelease() {
		return android.os.Build.VERSION.RELEASE;
	}

	public static String getSdkVersion() {
		return String.valueOf(Build.VERSION.SDK_INT);
	}

	/**
	 * 
	 * @return <code>true</code> if the device runs an android version &gt;=
	 *         3.0, else <code>false</code>
	 */
	public static boolean isHoneycombOrLater() {
		return DeviceInfo.isSdkAtLeast(Build.VERSION_CODES.HONEYCOMB);
	}

	public static boolean isGingerbreadOrLater() {
		return DeviceInfo.isSdkAtLeast(Build.VERSION_CODES.GINGERBREAD);
	}

}
