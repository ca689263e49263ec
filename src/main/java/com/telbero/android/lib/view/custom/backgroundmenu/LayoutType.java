package com.telbero.android.lib.view.custom.backgroundmenu;

/**
 * Role of an {@link SgFrameLayout} inside the {@link SGBackgroundMenu}: the frame holding the
 * activity content, or a frame holding a menu.
 */
public enum LayoutType {
	/**
	 * The names are lowercase; renaming one changes what name() and valueOf() use.
	 */
	contentLayout, menuLayout
}
