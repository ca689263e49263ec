package com.telbero.android.lib.controller.utils;

import android.util.DisplayMetrics;

import com.telbero.android.lib.controller.logging.ErrorLogger;
import com.telbero.android.lib.ui.HtmlPatterns;

import java.util.regex.Matcher;

public class DeviceUtils implements HtmlPatterns {

	private static final String TAG = DeviceUtils.class.getSimpleName();

	private DeviceUtils() {
	}

	/**
	 * Converts device specific pixels to density independent pixels.
	 *
	 * @param px            A value in px (pixels) unit. Which we need to convert into dp
	 * @param displayDensity Screen's densityDpi
	 * @return A int value to represent dp equivalent to px value
	 */
	public static int pxToDp(float px, float displayDensity) {
		// DENSITY_DEFAULT is 160 dpi, and a density of 0 falls back to DENSITY_HIGH (240).
		// Example: 300 px at 480 dpi gives round(160 * 300 / 480) = 100 dp.
		final float ddDensity = DisplayMetrics.DENSITY_DEFAULT;
		float d;
		if (displayDensity != 0) {
			d = displayDensity;
		} else {
			d = DisplayMetrics.DENSITY_HIGH;
		}

		return Math.round(ddDensity * px / d);
	}

	/**
	 * Converts density independent pixels to device specific pixels
	 *
	 * @param dp Value in dp to convert
	 * @return A int value to represent px equivalent to dp depending on device density
	 */
	public static int dpToPx(int dp, int displayDensity) {
		final float ddDensity = DisplayMetrics.DENSITY_DEFAULT;
		final float d;
		if (displayDensity != 0) {
			d = displayDensity;
		} else {
			d = DisplayMetrics.DENSITY_HIGH;
		}
		// Example: 100 dp at 480 dpi gives round(100 * (480 / 160)) = 300 px.
		return Math.round(dp * (d / ddDensity));
	}

	/**
	 * A string that does not fully match versionPattern is logged and read as version 1.0. A part
	 * too large for an int throws NumberFormatException.
	 */
	public static int[] parseVersionParts(String version) {
		Matcher m = versionPattern.matcher(version);
		if (!m.matches()) {
			ErrorLogger.log(TAG,
					"getVersionNumberParts()/detected malformed version string: ", version);
			return new int[]{1, 0};
		} else {
			return new int[]{
					Integer.parseInt(m.group(1)),
					Integer.parseInt(m.group(2))};
		}
	}
}
