package com.telbero.android.lib.core.cache;

/**
 * A named variable with its value, stored per context.
 */
public class CacheEntry {

	public String	name;
	public String	value;
	public String	context;

	public CacheEntry() {
	}

	/**
	 * Arguments come in the order value, context, name, unlike the field order.
	 */
	public CacheEntry(final String pValue, final String pContext, final String pName) {
		value = pValue;
		context = pContext;
		name = pName;
	}

}
