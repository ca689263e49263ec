package com.telbero.android.lib;

/**
 * Aliases of the library's generated style ids.
 */
public final class Styles {

	/**
	 * Renaming the style in resources needs a change on this line only.
	 */
	public static final int sgNoActionBar = R.style.sgNoActionBar;

}
