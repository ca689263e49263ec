/*
 * Maps resource ids to the keys StringResolver.getString hands to the cache store for localized
 * text; an id not put here yields a null key.
 */
package com.telbero.android.lib.util;

import android.util.SparseArray;

import com.telbero.android.lib.ResourceIds;

/**
 * holds keys for the android resource ids
 * 
 * 
 */
class ResourceKeyMap extends SparseArray<String> {

	final StringResolver owner;

	ResourceKeyMap(StringResolver owner) {
		this.owner = owner;
		this.put(ResourceIds.dataIsLoading, "ok");
		// Several ids share a key, e.g. pushIsLoading and error_general both map to cancel.
		this.put(ResourceIds.pushIsLoading, "cancel");
		this.put(ResourceIds.deepLinkIsLoading, "cancel");
		this.put(ResourceIds.confirm_ok, "ok");
		this.put(ResourceIds.confirm_cancel, "cancel");
		this.put(ResourceIds.error_no_connection_message, "cancel");
		this.put(ResourceIds.error_general, "cancel");
		this.put(ResourceIds.error_content, "cancel");

	}
}
