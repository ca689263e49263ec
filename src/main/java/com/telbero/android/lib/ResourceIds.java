package com.telbero.android.lib;

/**
 * Aliases of the library's generated string ids, so callers reference this one class rather than R
 * directly.
 */
public final class ResourceIds {

	/**
	 * Callers use these names instead of R, so renaming a string resource needs a change here
	 * only, not in every caller.
	 */
	public static final int dataIsLoading = R.string.dataIsLoading;

	public static final int pushIsLoading = R.string.pushIsLoading;

	public static final int deepLinkIsLoading = R.string.deepLinkIsLoading;

	public static final int confirm_ok = R.string.confirm_ok;

	public static final int confirm_cancel = R.string.confirm_cancel;

	public static final int error_no_connection_message = R.string.error_no_connection_message;

	public static final int error_general = R.string.error_general;

	public static final int error_content = R.string.error_content;

	public static final int crashUrl = R.string.crashUrl;

	public static final int gcmSenderId = R.string.gcmSenderId;

}
