/*
 * Empty Realm model class; it declares no fields and only extends RealmObject.
 */
package com.telbero.android.lib.core.cache.realm.model;

import io.realm.RealmObject;

public class RealmCacheValue extends RealmObject {
}
