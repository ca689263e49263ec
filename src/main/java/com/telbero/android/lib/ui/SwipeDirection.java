package com.telbero.android.lib.ui;

/**
 * Direction of touch / gesture related actions.
 */
public enum SwipeDirection {
	/**
	 * none stands for a gesture without a horizontal direction.
	 */
	left, right, none
}
