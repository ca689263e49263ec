package com.telbero.android.lib.ui;

import android.os.Build;

import java.util.regex.Pattern;

/**
 * Constants shared by implementing classes; the patterns are compiled once when the interface is
 * first used.
 */
public interface HtmlPatterns {

	/** regex to find image source */
	public final static Pattern imgSrcPattern = Pattern
			.compile("<img.*?src=[\"\'](.*?)[\"\']");
	/** regex to find url(img src) in css */
	public final static Pattern cssUrlPattern = Pattern
			.compile("url\\([\"\']?(.*?)[\"\']?\\)");
	/** regex to find link href */
	public final static Pattern linkHrefPattern = Pattern
			.compile("<link.*?href=[\"\'](.*?)[\"\']");
	/** regex to find a version number */
	public final static Pattern versionPattern = Pattern
			.compile("(\\d+)\\.(\\d+)\\)?");
	/** regex to find script source */
	public final static Pattern scriptSrcPattern = Pattern
			.compile("<script.*?type=[\"\']text/javascript[\"\'].*?src=[\"\'](.*?)[\"\']");
	/** parent directory */
	public final static Pattern parentDirPattern = Pattern.compile("\\../");

	/**
	 * Evaluated once at class initialisation from the running device, so it is fixed for the life
	 * of the process.
	 */
	public final static boolean isPreHoneycomb = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;

	/**
	 * Pages report their size and library state through console.log lines, which the chrome
	 * client hands to the web view; the JavaScript interface path is not registered.
	 */
	public final static boolean USE_JS_INTERFACE_MESSAGES = false;

}
