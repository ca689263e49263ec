package com.telbero.android.lib;

/**
 * Aliases of generated animation ids, so callers reference this one class rather than R directly.
 * Each value is read from R when the class loads, so it tracks whatever the resource build
 * assigns; the sg_ entries are the library's own.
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

}
