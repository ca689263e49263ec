package com.telbero.android.lib.core.a;

/**
 * Empty placeholder class.
 */
public class EmptyCallback {

}
