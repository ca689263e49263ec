package com.telbero.android.lib.common;

/**
 * Implemented by library classes; it declares no members.
 */
public interface SGConstants {
}
