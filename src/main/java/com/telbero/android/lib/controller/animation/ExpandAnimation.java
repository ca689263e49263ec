package com.telbero.android.lib.controller.animation;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

/**
 * Simple Expand Animation that works
 * by changing the {@link android.view.ViewGroup.LayoutParams#width}
 * of an instance of the {@link android.view.View} that gets passed as parameter to the constructor.
 * <br/>
 * Allows for the expanding AND compressing of the view by using the {@link ExpandAnimation#expanding} property.
 * <br/>
 * <br/>
 * <b>NOTE:</b> This animation works only with one view and that a distinct expanding percentage can be calculated out of its width:
 * (e.g. 45% 60 % etc. of the actual content)
 */
public class ExpandAnimation extends Animation {

    /**
     * Whether the view is going to be EXPANDING or COMPRESSING
     */
    public boolean expanding;
    /**
     * Both widths are in pixels and apply to layoutParams.width.
     */
    private int startWidth;
    private int endWidth;
    private int counter = 0;
    private View view;
    private ViewGroup.LayoutParams layoutParams;

    /**
     * @param view          - The view to be expanded
     * @param startWidth    - The start width of the view
     * @param endWidth      - The end width of the view
     * @param isExpanding   - Whether the view will be EXPANDING or COMPRESSING
     * @param transitionTime - The duration of the animation
     */
    public ExpandAnimation(View view, int startWidth, int endWidth,
                           boolean isExpanding, long transitionTime) {
        this(view, startWidth, endWidth, isExpanding, transitionTime, null);
    }

    public ExpandAnimation(View v, int startWidth, int endWidth, boolean expanding,
                           long duration, AnimationListener listener) {
        super();
        this.view = v;
        this.layoutParams = v.getLayoutParams();
        this.endWidth = endWidth;
        this.startWidth = startWidth;
        this.expanding = expanding;
        this.setDuration(duration);
        if (listener != null) {
            this.setAnimationListener(listener);
        }
        this.setInterpolator(new DecelerateInterpolator());

    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Layout params are fetched again every frame so a replaced params object on the view is
        // still the one changed.
        this.layoutParams = view.getLayoutParams();
        if (this.expanding) {
            Log.v("ExpandAnimation", "counter: " + counter++);
            Log.v("ExpandAnimation", "interpolatedTime: " + interpolatedTime);
            Log.v("ExpandAnimation", "startWidth: " + startWidth);
            Log.v("ExpandAnimation", "endWidth: " + endWidth);
            // Grows from start to end, e.g. 100 to 300 at time 0.5 gives 200, before the
            // decelerate curve reshapes the time.
            layoutParams.width = (int) (startWidth + (endWidth - startWidth)
                    * interpolatedTime);
            Log.v("ExpandAnimation", "layoutParams.width: " + layoutParams.width);
            Log.v("ExpandAnimation", "------------");
            view.requestLayout();
        } else {
            // Runs the same range backwards, e.g. 100 to 300 at time 0.25 gives 250, so
            // compressing starts from endWidth.
            layoutParams.width = (int) (startWidth + (endWidth - startWidth)
                    * (1 - interpolatedTime));
            view.requestLayout();
        }
    }

    @Override
    public void initialize(int width, int height, int parentWidth,
                           int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    /**
     * Returning true tells the framework the view's size changes while the animation runs.
     */
    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
