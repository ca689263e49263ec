package com.telbero.android.lib;

/**
 * Aliases of generated animation ids, so callers reference this one class rather than R directly.
 * Each value is read from R when the class loads, so it tracks whatever the resource build
 * assigns; the sg_ entries are the library's own and the abc_ entries come from the support
 * library merged into the same R.
 */
public final class AnimResources {

	public static final int sg_fade_in = R.anim.sg_fade_in;

	public static final int sg_fade_out = R.anim.sg_fade_out;

	public static final int sg_push_up_in = R.anim.sg_push_up_in;

	public static final int sg_push_up_out = R.anim.sg_push_up_out;

	public static final int sg_slide_in_right = R.anim.sg_slide_in_right;

	public static final int sg_slide_out_left = R.anim.sg_slide_out_left;

	public static final int sg_slide_out_right = R.anim.sg_slide_out_right;

	public static final int sg_slide_in_left = R.anim.sg_slide_in_left;

	public static final int sg_slide_in_from_bottom = R.anim.sg_slide_in_from_bottom;

	public static final int sg_slide_out_to_bottom = R.anim.sg_slide_out_to_bottom;

	public static final int sg_pull_up_in = R.anim.sg_pull_up_in;

	public static final int sg_pull_up_out = R.anim.sg_pull_up_out;

	public static final int sg_pull_down_in = R.anim.sg_pull_down_in;

	public static final int sg_pull_down_out = R.anim.sg_pull_down_out;

	public static final int sg_push_down_in = R.anim.sg_push_down_in;

	/**
	 * The two laser animations are paired by orientation; whoever picks one must choose by the
	 * scanner's layout direction.
	 */
	public static final int sg_laser_animation_vertical = R.anim.sg_laser_animation_vertical;

	public static final int sg_laser_animation_horizontal = R.anim.sg_laser_animation_horizontal;

	/**
	 * A named no-op animation, for transition calls that need an id where no visible motion is
	 * wanted.
	 */
	public static final int sg_none_animation = R.anim.sg_none_animation;

	public static final int sg_scanner_pull_up_in = R.anim.sg_scanner_pull_up_in;

	public static final int sg_scanner_pull_down_in = R.anim.sg_scanner_pull_down_in;

	public static final int sg_scanner_pull_up_out = R.anim.sg_scanner_pull_up_out;

	public static final int sg_scanner_pull_down_out = R.anim.sg_scanner_pull_down_out;

	/**
	 * From here on the ids come from the support library's resources, merged into this package's
	 * R.
	 */
	public static final int abc_fade_in = R.anim.abc_fade_in;

	public static final int abc_fade_out = R.anim.abc_fade_out;

	public static final int abc_grow_fade_in_from_bottom = R.anim.abc_grow_fade_in_from_bottom;

	public static final int abc_popup_enter = R.anim.abc_popup_enter;

	public static final int abc_popup_exit = R.anim.abc_popup_exit;

	public static final int abc_shrink_fade_out_from_bottom = R.anim.abc_shrink_fade_out_from_bottom;

	public static final int abc_slide_in_bottom = R.anim.abc_slide_in_bottom;

	public static final int abc_slide_in_top = R.anim.abc_slide_in_top;

	public static final int abc_slide_out_bottom = R.anim.abc_slide_out_bottom;

	public static final int abc_slide_out_top = R.anim.abc_slide_out_top;

}
