/*
 * Names the library's raw resource ids in one final class, each field copying its R.raw entry
 * unchanged.
 */
package com.telbero.android.lib;

public final class RawResources {

	/** defaultsplashscreen: 2131099649 */
	public final static int defaultsplashscreen = R.raw.defaultsplashscreen;

	/** keystore: 2131099650 */
	public final static int keystore = R.raw.keystore;

	/** telbero_bks_neu: 2131099651 */
	public final static int telbero_bks_neu = R.raw.telbero_bks_neu;

}
