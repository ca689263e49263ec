package com.telbero.android.lib.core.cache.greeendao.gendao;

/**
 * Cache entity that can be looked up by a key.
 */
public interface Keyed {

    /**
     * Key under which the entity is stored and found; may be null if it was never set.
     */
    String getKey();
}
