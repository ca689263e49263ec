package com.telbero.android.lib.ui;

/**
 * possible modes how new views are presented
 * 
 */
public enum PresentationStyle {
	/**
	 * Declaration order sets ordinal(), so reordering changes any stored or compared ordinals.
	 */
	PRESENTATION_CENTERED_FADE, PRESENTATION_PUSH_TOP, PRESENTATION_PUSH_BOTTOM, PRESENTATION_LEFT_TO_RIGHT, PRESENTATION_TOP_TO_BOTTOM
}
