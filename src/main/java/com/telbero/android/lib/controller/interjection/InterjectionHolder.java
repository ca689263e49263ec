/*
 * Keeps one SGInterjectionOverlay reference, which is null until setOverlay stores one; a later
 * call replaces it.
 */
package com.telbero.android.lib.controller.interjection;

import com.telbero.android.lib.view.custom.layer.SGInterjectionOverlay;

public class InterjectionHolder {

	private SGInterjectionOverlay overlay;

	public SGInterjectionOverlay getOverlay() {
		return overlay;
	}

	public void setOverlay(SGInterjectionOverlay overlay) {
		this.overlay = overlay;
	}

}
