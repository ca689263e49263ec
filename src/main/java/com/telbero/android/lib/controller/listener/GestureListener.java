/*
 * Adds nothing to GestureDetector.OnGestureListener; it only gives that interface a name in this
 * package.
 */
package com.telbero.android.lib.controller.listener;

import android.view.GestureDetector;

public interface GestureListener extends GestureDetector.OnGestureListener {}
