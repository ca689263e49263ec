/*
 * Six view animation kinds: background, foreground or push-in, each left or right.
 */
package com.telbero.android.lib.ui;

/**
 * common view animations
 * 
 */
public enum AnimationType {
	backgroundLeft, backgroundRight, foregroundLeft, foregroundRight, pushInFromLeft, pushInFromRight
}
