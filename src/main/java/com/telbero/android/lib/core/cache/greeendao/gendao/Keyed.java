package com.telbero.android.lib.core.cache.greeendao.gendao;

/**
 * Cache entity with a key: for resources, pages and data responses the path of the file holding
 * the body, for web storage the storage key.
 */
public interface Keyed {

    /**
     * The file path, or for web storage the storage key; may be null if it was never set.
     */
    String getKey();
}
