package com.telbero.android.lib;

/**
 * Aliases of the library's generated styleable attributes.
 */
public final class StyleableResources {

	public static final int[] SGSplashScreenContainer = R.styleable.SGSplashScreenContainer;

	/**
	 * An index into the SGSplashScreenContainer array, not a resource id.
	 */
	public static final int SGSplashScreenContainer_nativeSplashScreenImageId = R.styleable.SGSplashScreenContainer_nativeSplashScreenImageId;

}
