package com.telbero.android.lib.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;

import com.telbero.android.app.ControllerRegistry;
import com.telbero.android.app.SGAbstractApplication;
import com.telbero.android.lib.controller.storage.SharedPrefsCache;

import java.util.Locale;

/**
 * Resolves localized strings, falling back to the app resources.
 * 
 * 
 */
public class StringResolver {

	/**
	 * Built with this instance, so the map exists before the constructor body runs.
	 */
	private final SparseArray<String> keyMap = new ResourceKeyMap(this);
	private final SharedPrefsCache preferences;
	private final Context context;

	public StringResolver() {
		// The shared prefs cache is used here as the preference store.
		preferences = ControllerRegistry.getSharedPrefsCache();
		context = SGAbstractApplication.getAppContext();
		// Changes the locale of the shared application resources, not only this object's.
		applyLocale();
	}

	private String getPreferredLocale() {
		// Falls back to the device language, for example "de" when nothing is stored.
		return preferences.getString("prefs_locale", Locale.getDefault()
				.getLanguage());
	}

	private void applyLocale() {
		Resources resource = context.getResources();
		DisplayMetrics dm = resource.getDisplayMetrics();
		Configuration conf = resource.getConfiguration();
		conf.locale = new Locale(getPreferredLocale());
		resource.updateConfiguration(conf, dm);
	}

	/**
	 * get String by resource id as fallback to res/string if not found in local
	 * DB
	 * 
	 * @param resourceId
	 * @return String
	 */
	public String getString(int resourceId) {
		// The stored locale is read again on every call, so changes take effect without rebuilding
		// the resolver.
		String locale = ControllerRegistry.getSharedPrefsCache().getString(
				"prefs_locale", getPreferredLocale());
		// An id that is not in the key map passes a null key to the lookup.
		String result = ControllerRegistry.getCacheStore().getLocalizedString(
				keyMap.get(resourceId), locale);

		// as fallback
		return TextUtils.isEmpty(result) ? context.getString(resourceId)
				: result;
	}

}
